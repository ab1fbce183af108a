package net.ixtalio.freeplayquiz.movie;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.ixtalio.api.SplashScreenActivity;

/**
 * Opens the quiz. Initialises the database.
 */
public class Quiz extends SplashScreenActivity {
	
	private boolean cleared = false;
	
	private QuizDB quizDb = null;
	private QuestionsDB questionsDb = null;
	
	// The thread that initialise the images and resources for the game.
	private LoadingThread loadingThread = null;
	private boolean waitingForLoadingThread = false;
	private boolean initialised = false;

	/**
	 * Called when the activity is first created. 
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        waitingForLoadingThread = false;
        initialised = false;

        // Create a thread to initialise everything in the background.
        loadingThread = new LoadingThread();
        loadingThread.start();
    }

    /**
     * Initialise the game.
     */
    public void init() {
		// Load resources in the background with a loading thread.
	    GameRes.loadResources(this);
	    
        // Constructing QuizDB sets QuizDB.dbHelper, which other screens read.
        quizDb = new QuizDB(this);
	    try {
			quizDb.createDatabase();
    	} catch (Exception e) {
    		// Invalid database.
    		Log.e(getClass().getName(), e.toString());
    	}

        questionsDb = new QuestionsDB(this);
        try {
        	questionsDb.createDatabase();
    	} catch (Exception e) {
    		// Invalid database.
    		Log.e(getClass().getName(), e.toString());
    	}
        
		// Set last, so the menu opens only after both databases have been prepared or have failed.
		initialised = true;
    }

    /**
     * Invoked when the screen is clear - transfer to main menu.
     * 
     * @param fromLoadingThread Whether we're called from the post handler of the 
     * loading thread, or from the main UI thread.
     */
    @Override
    public void screenCleared(boolean fromLoadingThread) {
    	
    	// Called from the loading thread after init and from the UI thread when the splash clears;
    	// whichever arrives last opens the main menu, and cleared stops a second launch.
    	if (fromLoadingThread) {
        	if (waitingForLoadingThread && !cleared) {
        		Intent i = new Intent(this, MainMenuListActivity.class);
        		startActivity(i);
        		finish();
        		cleared = true;
        	}
    	} else {
	   		if (!initialised) {
	   			// Loading is unfinished, so only record that the screen is waiting; the loading
	   			// thread opens the menu when it is done.
	   			waitingForLoadingThread = true;
	   		} else {
	   			if (!cleared) {
	   				Intent i = new Intent(this, MainMenuListActivity.class);
	   				startActivity(i);
	   				finish();
	   				cleared = true;
	   			}
	   		}
    	}
    }
    
    /**
     * Thread to load the images in the background.
     *
     */
    private class LoadingThread extends Thread {
    	public LoadingThread() {
    	}
		
		/**
		 * Load the resources in this method.
		 */
		@Override
		public void run() {
			Quiz.this.init();
			Quiz.this.screenCleared(true);
		}
    }
}
