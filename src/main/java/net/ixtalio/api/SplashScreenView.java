/*
 * Draws a sequence of up to three centred images: an optional grade image, the splash image, and a
 * logo with a text line. Each fades in from black and out to black through a black overlay whose
 * alpha changes every frame. A state counter walks the constants in order: processFrame moves the
 * fade states on each frame, while touchScreen moves the still states on user input or on the
 * activity's timeout. After the last fade-out, the parent's screenTimedOut is called.
 */
package net.ixtalio.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SplashScreenView extends View {
    private int mWidth;
    private int mHeight;
    private int mSplashScreenState = 0;
    private int mBgA = 255, mBgR = 0, mBgG = 0, mBgB = 0;
    /**
     * Alpha of the black overlay: 0xFF hides the image fully and 0 shows it fully. Starting at
     * 0xFF makes the first image fade in from black.
     */
    private int mFadeAlpha = 0xFF;
    private Bitmap mBitmap;
    private Bitmap mGradeBitmap;
    private Bitmap mIxtaLioBitmap;
	private SplashScreenActivity mParent;
    private Paint mTextPaint; 

    /**
     * The values follow display order; touchScreen's increment and paintCanvas's range tests rely
     * on it.
     */
    private static final int GRADE_FADE_IN = 0;
    private static final int GRADE = 1;
    private static final int GRADE_FADE_OUT = 2;
    private static final int SPLASH_FADE_IN = 3;
    private static final int SPLASH = 4;
    private static final int SPLASH_FADE_OUT = 5;
    private static final int IXTALIO_FADE_IN = 6;
    private static final int IXTALIO = 7;
    private static final int IXTALIO_FADE_OUT = 8;
    private static final int FINISHED = 9;
    
    private DisplayMetrics metrics;

    public SplashScreenView(SplashScreenActivity parent, int splashResource, int ixtalioResource) {
    	// Passing 0 skips the grade screens: the state starts at SPLASH_FADE_IN and no grade
    	// bitmap is loaded.
    	this(parent, splashResource, ixtalioResource, 0);     
    }
    
    public SplashScreenView(SplashScreenActivity parent, int splashResource, int ixtalioResource, int gradeResource) {
        super(parent);
        mParent = parent;
        
        setFocusableInTouchMode(true);
        setFocusable(true);
        
        Resources res = parent.getResources();
        mBitmap = BitmapFactory.decodeResource(res, splashResource);
        mIxtaLioBitmap = BitmapFactory.decodeResource(res, ixtalioResource);
        
        if(gradeResource != 0) {
        	mGradeBitmap = BitmapFactory.decodeResource(res, gradeResource);
        	mSplashScreenState = GRADE_FADE_IN;
        } else {
            mSplashScreenState = SPLASH_FADE_IN;        	
        }

        // Read before mTextPaint is sized so dp2px can use the screen density.
        metrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mTextPaint = new Paint();
        mTextPaint.setARGB(255, 255, 255, 255);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(dp2px(14));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBackgroundColour(int a, int r, int g, int b) {
    	mBgA = a;
    	mBgR = r;
    	mBgG = g;
    	mBgB = b;
    }

    // The grade screen only advances on timeout, not on user input
    public boolean touchScreen(boolean touchedByUser) {
       	// From a still state, the increment gives the matching fade-out. Alpha restarts at 0 for
       	// it, and the timer restarts so the next timeout counts from now. Touches during fades do
       	// nothing.
       	if( ((mSplashScreenState == GRADE) && !touchedByUser) || (mSplashScreenState == SPLASH) || (mSplashScreenState == IXTALIO) ) {
    		mSplashScreenState++;
    		mFadeAlpha = 0x00;
            mParent.resetTimeoutThreadTimer();
    	}
       	
       	return (mSplashScreenState >= IXTALIO);
    }
    
    @Override
    public void onDraw(Canvas c) {
        if ((getWidth() != mWidth) || (getHeight() != mHeight)) {
            // Canvas size changed
            mWidth = getWidth();
            mHeight = getHeight();
        }

        paintCanvas(c);
        processFrame();

        // Requests another draw at once, so processFrame runs once per frame and fades advance at
        // the frame rate.
        invalidate();
    }

    private void processFrame() {
    	if(mSplashScreenState == GRADE_FADE_IN) {
   			// Fades move 10 per frame: from 255 it takes 26 frames to reach -5. Fade-outs climb
   			// from 0 to 260 and are clamped to 255.
   			mFadeAlpha -= 10;
   			if(mFadeAlpha <= 0x00) {
   				mSplashScreenState = GRADE;
   			}
    	} else if (mSplashScreenState == GRADE_FADE_OUT) {
       		mFadeAlpha += 10;
       		if(mFadeAlpha >= 0xFF) {
       			mFadeAlpha = 0xFF;
       			mSplashScreenState = SPLASH_FADE_IN;
       		}
    	} else if (mSplashScreenState == SPLASH_FADE_IN) {
   			mFadeAlpha -= 10;
   			if(mFadeAlpha <= 0x00) {
   				mSplashScreenState = SPLASH;
   			}
    	} else if (mSplashScreenState == SPLASH_FADE_OUT) {
       		mFadeAlpha += 10;
       		if(mFadeAlpha >= 0xFF) {
       			mFadeAlpha = 0xFF;
       			mSplashScreenState = IXTALIO_FADE_IN;
       		}
    	} else if (mSplashScreenState == IXTALIO_FADE_IN) {
    		mFadeAlpha -= 10;
    		if(mFadeAlpha <= 0x00) {
   				mSplashScreenState = IXTALIO;    			
    		}
    	} else if (mSplashScreenState == IXTALIO_FADE_OUT) {
       		mFadeAlpha += 10;
       		if(mFadeAlpha >= 0xFF) {
       			mFadeAlpha = 0xFF;
       			mSplashScreenState = FINISHED;    		
       			// The parent stops its timer and calls screenCleared(false).
       			mParent.screenTimedOut();
       		}    		
    	}
    }
    
    private void paintCanvas(Canvas canvas) {
    	if(mSplashScreenState <= GRADE_FADE_OUT) {
    		canvas.drawARGB(mBgA, mBgR, mBgG, mBgB);
            // Shifting right by one halves the spare width and height to centre the image.
            canvas.drawBitmap(mGradeBitmap, (mWidth - mGradeBitmap.getWidth()) >> 1, (mHeight - mGradeBitmap.getHeight()) >> 1, null);
    	} else if(mSplashScreenState <= SPLASH_FADE_OUT) {
    		canvas.drawARGB(mBgA, mBgR, mBgG, mBgB);
            canvas.drawBitmap(mBitmap, (mWidth - mBitmap.getWidth()) >> 1, (mHeight - mBitmap.getHeight()) >> 1, null);
    	} else if(mSplashScreenState <= IXTALIO_FADE_OUT) {
    		// The logo screen always uses opaque black, not the colour from setBackgroundColour.
    		canvas.drawARGB(0xFF, 0, 0, 0);
            canvas.drawBitmap(mIxtaLioBitmap, (mWidth - mIxtaLioBitmap.getWidth()) >> 1, (mHeight - mIxtaLioBitmap.getHeight()) >> 1, null);
            
            canvas.drawText("Acme Games Ltd. - www.acmegames.example", mWidth >> 1, mHeight - dp2px(20), mTextPaint);
    	}
    	
    	// The overlay is drawn only outside the still states; a still state shows its image with
    	// no overlay, whatever mFadeAlpha holds.
    	if((mSplashScreenState != GRADE) && (mSplashScreenState != SPLASH) && (mSplashScreenState != IXTALIO)) {
        	if( mFadeAlpha > 0 ) {
        		canvas.drawARGB(mFadeAlpha, 0, 0, 0);
        	}
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	boolean keyHandled = true;
    	// Back goes to default handling; any other key counts as a user touch, which never
    	// advances the grade screen.
    	if(keyCode != KeyEvent.KEYCODE_BACK) {
	        touchScreen(true);
    	} else {
    		keyHandled = super.onKeyDown(keyCode, msg);
    	}
        return keyHandled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchScreen(true);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
    	boolean eventHandled = true;
    	
        Log.d(getClass().getName(), "MotionEvent:" + event.toString());
        // Only a trackball release advances the screen; other trackball events go to default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchScreen(true);
        } else {
        	eventHandled = super.onTrackballEvent(event);
        }
        return eventHandled;
    }

	private int dp2px(int dp) {
		if( metrics != null ) {
			return (int)(dp * metrics.density);
		} else return dp;
	}
}
