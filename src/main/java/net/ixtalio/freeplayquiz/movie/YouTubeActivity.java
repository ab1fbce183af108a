/*
 * Shows a YouTube or Wikipedia mobile page in an embedded WebView. The site is chosen by an int
 * extra, which searches for a keyword extra or opens the site's start page when the keywords are
 * missing or empty. onCreate builds the URL and wires a WebViewClient that re-shows the shared
 * progress dialog as each page starts and dismisses it on finish or error, and that hands
 * vnd.youtube: links to another app. The dialog and WebView fields are set in onCreate and used by
 * every helper afterwards. Cancelling the dialog, tapping the banner, or pressing back with no
 * page history closes the activity.
 */
package net.ixtalio.freeplayquiz.movie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.List;

public class YouTubeActivity extends Activity {
	
	/**
	 * Intent extra names a caller sets: a search string and one of the SEARCH_ constants below.
	 */
	public static final String KEY_KEYWORDS = "keywords"; 
	public static final String KEY_SEARCH_TYPE = "searchtype"; 
	
	public static final int SEARCH_YOUTUBE = 0;
	public static final int SEARCH_WIKI = 1;
	
	private String mSearchUrl = "";
	private String mSearchKeywords = "";
	private int mSearchType = SEARCH_YOUTUBE;
	
	private WebView mYoutubeWebView = null;
	private ProgressDialog mLoadingDialog = null;
	private ImageView mBannerImageView = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_webview);
         
        // Get and parse any keywords
        mSearchKeywords = getIntent().getStringExtra(KEY_KEYWORDS);
        // Falls back to YouTube when the caller sets no type; a type matching neither constant
        // leaves mSearchUrl at its initial value, which is then loaded.
        mSearchType = getIntent().getIntExtra(KEY_SEARCH_TYPE, SEARCH_YOUTUBE);
        
    	// getStringExtra returns null when the extra is absent, so both null and empty keywords
    	// lead to the start page.
    	if(mSearchKeywords != null && mSearchKeywords.length() > 0 ) {
        	// Navigate to the search page
        	switch(mSearchType) {
	    		case SEARCH_YOUTUBE: {
	    			// URLEncoder form-encodes the query, so "star wars" becomes "star+wars" in the
	    			// URL.
	    			mSearchUrl = "http://m.youtube.com/#/results?q=" 
	    				+ URLEncoder.encode(mSearchKeywords);		
	    		} break;
	    		
	    		case SEARCH_WIKI: {
	    			mSearchUrl = "http://en.m.wikipedia.org/wiki/?search=" 
    				+ URLEncoder.encode(mSearchKeywords);
	    		} break;
        	}	    	
    	} else {
    		// Navigate to the start page
    		switch(mSearchType) {
	    		case SEARCH_YOUTUBE: {
	    			mSearchUrl = "http://m.youtube.com/#/home";		
	    		} break;
	    		
	    		case SEARCH_WIKI: {
	    			mSearchUrl = "http://www.wikipedia.org";
	    		} break;
    		}	    		
    	}
    	
    	// Find banner image view
    	mBannerImageView = (ImageView) findViewById(R.id.menu_banner);
    	// The banner doubles as a close button.
    	mBannerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();				
			}
		});
    	
        // Get the webview control
        mYoutubeWebView = (WebView) findViewById(R.id.youtube_webview);
        mYoutubeWebView.getSettings().setJavaScriptEnabled(true);
        mYoutubeWebView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		// Any load error dismisses the spinner and shows the code and description in a
        		// toast instead.
        		displayError( errorCode, description, failingUrl );
    	    }
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		Log.d( getClass().getName(), "onPageStarted(" + url + ")" );
        		// Fires for every navigation inside the WebView, so the same dialog is shown again
        		// for each new page, not just the first.
        		showProgress();
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
        		Log.d( getClass().getName(), "onPageFinished(" + url + ")" );
        		hideProgress();
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Log.d( getClass().getName(), "shouldOverrideUrlLoading(" + url + ")" );
        		// Returning false lets the WebView load the URL itself; only vnd.youtube: links
        		// are taken over and return true, so the WebView does not try to load that scheme.
        		boolean urlOverriden = false;
        		
        		// Hand YouTube video links to an external player
        		if(url.startsWith( "vnd.youtube:" )) {
        			startVideo( url );
        			urlOverriden = true;
        			
        		}
        		
        		return urlOverriden;
        	}
    	});

        // Create the progress dialog
        mLoadingDialog = new ProgressDialog( this );
        mLoadingDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        mLoadingDialog.setMessage( "Please wait ..." );
        // Shown before loadUrl so the spinner covers the first page load.
        mLoadingDialog.show();
        mLoadingDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelLoading();
			}
		} );
        // Makes the back key cancel the dialog, which runs the cancel listener above.
        mLoadingDialog.setCancelable(true);
        
        // Search for the URL
        mYoutubeWebView.loadUrl( mSearchUrl );        
    }
    
    /**
     * Play the video with the given video URI
     * @param videoID
     */
    private void startVideo( String videoID ) {
    	// The action string is the value of Intent.ACTION_VIEW.
    	Intent i = new Intent( "android.intent.action.VIEW", Uri.parse( videoID ) );
        // Checking for a matching activity first means startActivity is only called when some app
        // can handle the vnd.youtube: URI.
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        
        if(appList.size() == 0) {
        	// No applications found to handle the intent
        	Toast.makeText(this, "No compatible playback applications found",
        			Toast.LENGTH_LONG).show();
        	Log.e( getClass().getName(), "No compatible applications found to handle vnd.youtube: " + videoID );
        } else{
        	// Start the video        	
        	startActivity( i );
        }
    }
       
    /**
     * Hide the progress bar
     */
    public void hideProgress() {
    	try {
        	mLoadingDialog.dismiss();
        } catch( Exception e ) {
        	Log.e( getClass().getName(), "Unable to show progress: " + e.toString() );
        }    	
    }
    
    /**
     * Show the progress bar
     */
    public void showProgress() {
    	try {
        	mLoadingDialog.show();
        } catch( Exception e ) {
        	Log.e( getClass().getName(), "Unable to show progress: " + e.toString() );
        }    	
    }
    
    /**
     * Display a given error
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    public void displayError( int errorCode, String description, String failingUrl ) {
    	try {
    		mLoadingDialog.dismiss();
    		Toast.makeText(this, "Error: " + errorCode + "\n" + description,
        			Toast.LENGTH_LONG).show();
    	} catch( Exception e ) {
        	Log.e( getClass().getName(), "Unable to show progress: " + e.toString() );
        }
    }
    
    /**
     * Dismiss loading window
     */
    public void cancelLoading() {
    	// Stops the current load; the activity stays open on the previous page if there is one,
    	// otherwise it closes. Exceptions are swallowed.
    	try {
    		mLoadingDialog.dismiss();
    		mYoutubeWebView.stopLoading();
    		// Close the activity if there is no where to go to
    		if(!mYoutubeWebView.canGoBack()) { 
    			closeActivity();
    		}
    	} catch( Exception e ) {
    		
    	}
    }
    
    /**
     * Dismiss loading window, stop loading and close the activity
     */
    public void closeActivity() {
    	try {
    		mLoadingDialog.dismiss();
    		mYoutubeWebView.stopLoading();
    	} catch( Exception e ) {
    		
    	}
    	// Called outside the try so the activity finishes even if dismissing or stopping throws.
    	finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back steps through the WebView's history first; only when there is no history does the
        // default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mYoutubeWebView.canGoBack()) {
        	mYoutubeWebView.goBack();
        	handled = true;
        }
            
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
  
        return handled;
    }
    
    @Override
    protected void onDestroy ( ) {
    	// Dismisses the dialog and releases the WebView when the activity goes away, ignoring any
    	// exception from either.
    	super.onDestroy();
    	
    	try {
    		mLoadingDialog.dismiss();
    		mYoutubeWebView.stopLoading();
    		mYoutubeWebView.destroy();
    	} catch( Exception e ) {
    		
    	}
    }    
}
