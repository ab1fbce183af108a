/*
 * Shows a SplashScreenView and runs a background timer thread that advances the view after each
 * 4000 ms without input, so the sequence plays through on its own. Activity pause and resume
 * freeze and shift the timer, and destroying the activity ends the thread. When the view finishes
 * its last fade it calls screenTimedOut, which stops the timer and hands control to the subclass
 * through screenCleared(false).
 */
package net.ixtalio.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import net.ixtalio.freeplayquiz.movie.R;

public abstract class SplashScreenActivity extends Activity {
    private SplashScreenView mSplashScreen;
    private TimeoutThread mTimeoutThread;

    public abstract void screenCleared(boolean touch);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Both window settings come before setContentView, as requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(), "onCreate()");
        mSplashScreen = new SplashScreenView(this, R.drawable.splash, R.drawable.ixtalio_splash);
        setContentView(mSplashScreen);

        mTimeoutThread = new TimeoutThread(this);
    }
    // This is called from the SplashScreenView
    public void resetTimeoutThreadTimer()
    {
    	mTimeoutThread.resetTimer();
    }

    public SplashScreenView getSplashScreenView()
    {
    	return mSplashScreen;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        mTimeoutThread.pauseTimeout();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
		// A Thread can be started only once, so the first resume starts it and later resumes only
		// unpause it.
		if(mTimeoutThread.getState() == Thread.State.NEW)
		{
		   mTimeoutThread.start();
		} else {
	        mTimeoutThread.resumeTimeout();
		}
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mTimeoutThread.terminateTimeout();
    }
    
    public void screenTimedOut() {
        mTimeoutThread.terminateTimeout();
        screenCleared(false);
    }

    private class TimeoutThread extends Thread {
        private long mTimeoutDuration = 4000;
        private volatile long mStartTime = 0, mPauseTime = 0;

        private SplashScreenActivity mParent;
        volatile boolean mTimedOut = false, mPaused = false;
        
        public TimeoutThread(SplashScreenActivity parent) {
            mParent = parent;
        }
        
        public void run() {
        	mStartTime = System.currentTimeMillis();
        	mTimedOut = false;
        	mPaused = false;
        	
            while (!mTimedOut){

            	if(!mPaused) {
        			// touchScreen runs on this background thread. It returns true once the view is
        			// at its logo screen or beyond, which ends the loop, and the timer restarts
        			// either way.
        			if( (System.currentTimeMillis() - mStartTime) > mTimeoutDuration ) {
       					if(mParent.mSplashScreen.touchScreen(false)) {
           					mTimedOut = true;
       					}
      					mStartTime = System.currentTimeMillis();
      					continue;
        			}
            	}
            	
                try {
                    Thread.sleep(250);
                } catch (Exception e) {}
            }
        }
        
        public void resetTimer() {
			mStartTime = System.currentTimeMillis();				
        }
        
        public void terminateTimeout() {
        	mTimedOut = true;
            Log.d(getClass().getName(), "Terminating Timeout");
        }

        public void pauseTimeout() {
        	mPaused = true;
            mPauseTime = System.currentTimeMillis();
            Log.d(getClass().getName(), "Pausing Timeout");
        }

        public void resumeTimeout() {
            // Shifts the start by the paused span. With 3000 ms elapsed and a 1000 ms pause, the
            // start moves 1000 ms later, so 1000 ms still remain before the next timeout.
            mStartTime += System.currentTimeMillis() - mPauseTime;
        	mPaused = false;
            Log.d(getClass().getName(), "Resuming Timeout");
        }        
    }

}
