/*
 * Shows the help screen. It inflates the help layout, paints it with the background and help
 * banner bitmaps that GameRes.loadResources composes, and fills the text view with help.txt parsed
 * as HTML. Those GameRes bitmaps are still null until loadResources has run.
 */
package net.ixtalio.freeplayquiz.movie;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixtalio.api.IxtalioTools;

public class HelpViewActivity extends Activity {
    
    // layouts
    private View mHelpView;
    private TextView mHelpTextView;


     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Load intent extras
        getIntent().getExtras();
 
        mHelpView = getLayoutInflater().inflate(R.layout.help_view, null);
        mHelpView.setBackgroundDrawable(new BitmapDrawable(GameRes.mBackgroundBitmap));
        
        mHelpTextView = (TextView)mHelpView.findViewById(R.id.help_text);

        ImageView mTitleBar = (ImageView) mHelpView.findViewById(R.id.page_banner);
        // The banner view is optional in the layout, so the bitmap is only set when the view
        // exists.
        if (mTitleBar!=null) mTitleBar.setImageBitmap(GameRes.mHelpTitleBitmap); // set background on imageview
              
        // load help text
        CharSequence cs = Html.fromHtml(IxtalioTools.loadText(this,"help.txt").trim());
        // The text is trimmed before HTML parsing so leading or trailing blank lines in the file
        // do not show.
        mHelpTextView.setText(cs);
        
        setContentView(mHelpView);
    }

    

}
