/*
 * Runs the app's main menu: a list whose items open a new game, resume a game, progress, settings,
 * help or the about dialog. onCreate loads the shared GameRes bitmaps and sounds, makes sure both
 * database helpers exist, reads whether a game can be resumed, and builds the list and its three
 * dialogs. Starting a new game goes through a confirmation dialog when a resumable game exists,
 * then the game type dialog, whose radio choice startNewGame reads before launching
 * QuestionActivity. onResume re-reads the resume status and swaps the menu titles; onDestroy
 * closes both database helpers and purges GameRes.
 */
package net.ixtalio.freeplayquiz.movie;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.ixtalio.api.IxtalioTools;

/**
 * This is the main menu activity for the quiz app.
 * Press BACK at the main menu to close the app. 
 */
public class MainMenuListActivity extends ListActivity {

	// UI
	private ListView mMainMenuListView;
	private View     mMainMenuView;
    private View     mGameTypeView;
    private RadioGroup  mGameTypeRadioGroup;
	// dialogs - about
	private AlertDialog mAlert = null;			// about
	/**
	 * Shown instead of the game type dialog when a resumable game exists; its Yes button chains to
	 * mGameTypeAlert.
	 */
	private AlertDialog mNewGameAlert = null;	// start new game when game in progress
	private AlertDialog mGameTypeAlert = null;  // get game type
	
	private QuizDB db;          // database
	
	private int  mGameType = 0; // 0=round; 1=continuous


	
    // menu list management
    private MainMenuListAdapter mainMenuListAdapter;
    private DisplayMetrics metrics;  

	/**
	 * Chooses both the menu title array and the click position mapping, so the two must always be
	 * updated together.
	 */
	private boolean mResumeAvailable = false;  // set to cached game-in-progress status
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
					
		super.onCreate(savedInstanceState);

        Log.d(getClass().getName(),"onCreate");
        
        metrics = new DisplayMetrics();
        // The density stored here is what the adapter's dp2px uses for list item padding.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // load shared bitmaps and sounds
        if (!GameRes.resourcesLoaded) GameRes.loadResources(this);

        /* new app load - check data is available - see QuizDB and QuestionsDB */
        if (QuizDB.dbHelper == null) 
        {
            Log.w(getClass().getName(),"Recreating QuizDB");
            // This assignment is provisional; db is read again from QuizDB.dbHelper right after
            // the QuestionsDB check.
            db = new QuizDB(this);
        } else db = QuizDB.dbHelper;
        
        /* recreate QuestionsDB if it is not available */
        if (QuestionsDB.dbHelper == null) 
        {
            Log.w(getClass().getName(),"Recreating QuestionsDB");
            // The created instance is not kept in a field; the code after this only works with the
            // static helpers.
            new QuestionsDB(this);            
        }
    
	    // reload - should be ready now
        db = QuizDB.dbHelper;
        // Cached once here and refreshed in onResume, so the menu built below already matches the
        // stored game state.
        mResumeAvailable = db.getGameCanResume();
        
		// load main menu ui
		mMainMenuView = getLayoutInflater().inflate(R.layout.main_menu_view, null);
		
		// load banner
		ImageView mTitleBar = (ImageView) mMainMenuView.findViewById(R.id.page_banner);
		if (mTitleBar!=null) mTitleBar.setImageBitmap(GameRes.mMainMenuTitleBitmap);

		// displays list menu
		mMainMenuListView = (ListView) mMainMenuView.findViewById(android.R.id.list);        
		mMainMenuListView.setDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_dark)); // setup list props
		mMainMenuView.setBackgroundDrawable(new BitmapDrawable(GameRes.mBackgroundBitmap));
		
		mainMenuListAdapter = new MainMenuListAdapter(this);
		// Called right after construction because the constructor always builds the no-resume
		// titles.
		mainMenuListAdapter.updateMenu(mResumeAvailable);
		setListAdapter(mainMenuListAdapter);

		// about dialog
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		mAlert = alertBuilder.create();

		// initialise start new game
        AlertDialog.Builder newGameBuilder = new AlertDialog.Builder(this);
        newGameBuilder.setTitle(R.string.ui_new_game_title);
        newGameBuilder.setMessage(R.string.ui_new_game_text);
        newGameBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        newGameBuilder.setPositiveButton(R.string.cmd_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirming the new game does not start it yet; the user must still pick a game
                // type.
                mGameTypeAlert.show();
            }
        });
        newGameBuilder.setNegativeButton(R.string.cmd_no, null);
        mNewGameAlert = newGameBuilder.create(); 
        
        // initialise game type select 
        mGameTypeView = 
            LayoutInflater.from(this)
                          .inflate(R.layout.game_type_view,
                                   null);        
        // Kept as a field because startNewGame reads the checked button when the dialog's OK is
        // pressed.
        mGameTypeRadioGroup = (RadioGroup)mGameTypeView.findViewById(R.id.game_type_radio_group);
        // create game type select dialog
        AlertDialog.Builder gameTypeBuilder = new AlertDialog.Builder(this);
        gameTypeBuilder.setTitle(R.string.ui_game_type_title);
        gameTypeBuilder.setView(mGameTypeView);
        gameTypeBuilder.setIcon(R.drawable.tick );
        gameTypeBuilder.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startNewGame();
            }
        });

        gameTypeBuilder.setNegativeButton(R.string.cmd_cancel, null);
        mGameTypeAlert = gameTypeBuilder.create(); 
	
		
		setContentView(mMainMenuView);
		
        // Pairs with onSaveInstanceState: if the about dialog was open when the activity was torn
        // down, it is shown again after recreation.
        if ((savedInstanceState != null)&&savedInstanceState.containsKey("about_alert"))
        {
            displayAbout();
        }
	}
     
   /**
    * Starts new game.
    */
   public void startNewGame()
   {
       // Default used when neither known radio button is checked, so the game is then continuous.
       int gameType = QuestionActivity.GAME_TYPE_CONTINUOUS;
     
        switch (mGameTypeRadioGroup.getCheckedRadioButtonId())
        {
            case R.id.game_type_round:
                gameType = QuestionActivity.GAME_TYPE_ROUNDS;
                break;
            case R.id.game_type_continuous:
                gameType = QuestionActivity.GAME_TYPE_CONTINUOUS;
                break;
        }

      
       Intent i = new Intent(this,QuestionActivity.class);
       // Only a new game carries a game type extra; resumeGame sends the action alone.
       i.putExtra(QuestionActivity.GAME_ACTION, QuestionActivity.GAME_NEW);
       i.putExtra(QuestionActivity.GAME_TYPE, gameType);
       startActivity(i);  
   }
   
   /**
    * Resume existing game.
    */
   public void resumeGame()
   {
       Intent i = new Intent(this,QuestionActivity.class);
       // load cached game params from db
       i.putExtra(QuestionActivity.GAME_ACTION, QuestionActivity.GAME_RESUME);
       startActivity(i);  
   }
   
   /**
    * Refreshes main list.
    */
   private void refreshMainList()
   {
       // Reloading the titles alone is not enough; notifyDataSetChanged makes the list redraw with
       // the new count.
       mainMenuListAdapter.updateMenu(mResumeAvailable);
       mainMenuListAdapter.notifyDataSetChanged(); 
   }
	
   /**
    * Method calls on list item selection
    */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		/* adjust if can't resume */
        if ((!mResumeAvailable)&&(position>=1)) position++;
		
		// Positions are first shifted to the full menu layout: 0 new, 1 resume, 2 progress, 3
		// settings, 4 help, 5 about. Without a resumable game, the resume row is not listed, so a
		// tap at visible row 1 becomes 2 and opens progress, and row 4 becomes 5 and shows about.
		if (position==0)
		{  
		    // New Quiz
		    if (mResumeAvailable) mNewGameAlert.show();     // check for in progress game
            else mGameTypeAlert.show();                      

		}
		else
		if (position==1)
		{
		    // Resume quiz
            resumeGame();
		}
		else
		if (position==2)
		{    // Progress
            Intent i = new Intent(this, ProgressActivity.class);
            startActivity(i);
		}
		else
		if (position==3)
		{
		    // Settings
	    	Intent i = new Intent(this, PrefsActivity.class);
			// The request code 123 is what onActivityResult checks to show the settings toast.
			startActivityForResult(i,123); // settings request code
		}
		else
        if (position==4)
		{
            // Instructions
        	Intent i = new Intent(this, HelpViewActivity.class);
			startActivity(i);
		}		
		else
		if (position==5)
		{
		    // About - display data
		    displayAbout();
		}
				
	}
	
	/**
	 * Displays about dialog.
	 */
	public void displayAbout()
	{
        // update about data
        mAlert.setTitle(R.string.about_title);
        String ver = getString(R.string.app_name)+"\n";
        // The about_version string is used as a format pattern with the version number as its
        // argument, followed by a blank line before the about text.
        ver += String.format(getResources().getString(R.string.about_version),IxtalioTools.getVersionNumber(this))+"\n\n";
        mAlert.setMessage(ver+getResources().getText(R.string.about_text));
        mAlert.setButton(getResources().getString(R.string.cmd_ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The button only needs to close the dialog, which the dialog does itself on
                    // click.
                    return;
                }
            });
        mAlert.setIcon(R.drawable.ixtalio_icon_white);
        mAlert.show();
	
	}
	
    @Override
    protected void onResume() {       
        super.onResume();

        Log.d(getClass().getName(),"onResume()");
        // Re-read on every resume so the list reflects the current stored status rather than the
        // value cached in onCreate.
        mResumeAvailable = db.getGameCanResume();
        refreshMainList();

        // set volume control stream
        try {
        	// Failures here are logged and ignored so that resuming the menu never stops on this
        	// call.
        	setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }catch (Exception ex)
        {
            Log.e(getClass().getName(),"Error setting volume control stream: "+ex.toString());    
        }
    }
	
    /**
     * Save instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // The dialog is dismissed before the state is saved and a flag is stored instead, so
            // onCreate can show it again.
            if (mAlert.isShowing()) {
                mAlert.dismiss();
                outState.putBoolean("about_alert", true);
            }
        }catch(Exception ex)
        {
            // not showing
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close databases
        if (QuizDB.dbHelper!=null) QuizDB.dbHelper.close();
        // Both helpers are closed only when they exist; GameRes.purgeResources then clears the
        // bitmaps and releases the sound manager, so the next onCreate loads them again.
        if (QuestionsDB.dbHelper!=null) QuestionsDB.dbHelper.close();
        
        // close any loaded resources
        GameRes.purgeResources();
    
    }
    
    /**
     * Capture results from return activities
     */
    protected void onActivityResult(int requestCode, 
    								int resultCode, 
    								Intent data)
    {
    	// The toast is shown for any result code, including when the user leaves settings without
    	// changing anything.
    	if (requestCode == 123) { 
    		// response from settings - show message
    		Toast t = Toast.makeText(this, R.string.ui_modified_settings, Toast.LENGTH_SHORT);
    		t.show();    		
    	}
    	super.onActivityResult(requestCode, resultCode, data); 
    }
    
    /**
     * Inner class for the main list adapter.
     */
    private class MainMenuListAdapter extends BaseAdapter {

        /**
         * The context is stored but the adapter reads string arrays through the enclosing
         * activity's getResources.
         */
        private Context mContext;
        private String[] mTitles;
        private LayoutInflater mInflater;

        public MainMenuListAdapter(Context context) {
            this.mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);           
            // Starts with the no-resume titles; the activity calls updateMenu again with the real
            // status right after.
            updateMenu(false);
        }
        
        /**
         * Updates menu items.
         * @param canResume True to include resume menu item
         */
        public void updateMenu(boolean canResume)
        {

            // update menu item titles
            if (canResume)
                mTitles = getResources().getStringArray(R.array.menu_items);
            else
            {
                // This array has no resume item, which is why onListItemClick shifts positions of
                // one and above.
                mTitles = getResources().getStringArray(R.array.menu_items_noresume);
            }
        
        }
        
        @Override
        public int getCount() {
            
            // The count follows whichever title array updateMenu loaded last.
            return mTitles .length;
        }

        @Override
        public Object getItem(int position) {
            return mTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
                 // Each call inflates a fresh TextView from the platform single-line item layout;
                 // convertView is not used.
                 tv = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            tv.setText( (mTitles[position])  );            
            // Padding is given in dp and converted: at density 1.5, 15dp gives 22px and 6dp gives
            // 9px.
            tv.setPadding(dp2px(15),dp2px(6),dp2px(15),dp2px(6)); // set padding on list items
            tv.setShadowLayer(1.2f,1.0f,1.0f,0x99000000); // dark text shadow
            
            return tv;
        }
        
        /**
         * Converts DP to pixels. 
         */      
        private int dp2px(int dp)
        {
            // The cast truncates, so 15 * 1.5 = 22.5 becomes 22.
            return (int)(dp * metrics.density);
        }
        

    }
    

}
