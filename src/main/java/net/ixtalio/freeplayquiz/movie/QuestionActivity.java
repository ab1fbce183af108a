/*
 * Runs one quiz game on a single screen, in either a ten-question rounds mode or a continuous mode
 * that takes questions in sets of a hundred, while keeping the whole game state in fields. Control
 * moves between three display states: nextQuestion picks a question and shuffles its answers,
 * displayQuestion shows it, answerQuestion scores the choice, displayAnswer shows the result, and
 * displayRoundScore closes a rounds-mode round, which nextRound either continues or ends. An
 * optional ten-second countdown runs on a background thread that this activity itself runs, and it
 * posts bar updates and a forced answer to the UI thread. The state is flattened by toByteArray
 * and rebuilt by fromByteArray, both for the instance Bundle and for a file that a later
 * GAME_RESUME launch reads back.
 */
package net.ixtalio.freeplayquiz.movie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import net.ixtalio.api.IxtalioTools;

/**
 * The QuestionActivity displays an individual question, while also managing the game state.
 * The game state drives the layout of the user interface, and will be saved automatically by the OS
 * while the application is dormant and when the device changes orientation. The game state is flattened
 * to a byte[] and saved in a Bundle instance.
 */
public class QuestionActivity extends Activity implements Runnable {
	
	public static final boolean DEBUG = false;

    /**
     * The name of the game state file.
     */
    public static final String GAMESTATE_FILENAME = "gamestate";
    
    /**
     * The name of the Intent extra used for the game action. See GAME_NEW and GAME_RESUME.
     */
    public static final String GAME_ACTION = "gameAction";

    /**
     * Intent extra for the game action. The calling activity should provide an extra containing the type of game.
     * See GAME_TYPE_ROUNDS and GAME_TYPE_CONTINUOUS.
     */
    public static final String GAME_TYPE = "gameType";
    
    /**
     * Intent extra game action. Tells the Activity that it should resume from a saved game state.
     */
    public static final int GAME_RESUME = 0;
    
    /**
     * Intent extra game action. Tells the Activity that it must start a new game.
     */
    public static final int GAME_NEW = 1;
    
    /**
     * Intent extra game type. Indicates that the rounds game should be played.
     */
    public static final int GAME_TYPE_ROUNDS = 0;
    
    /**
     * Intent extra game type. Indicates that the unlimited game should be played.
     */
    public static final int GAME_TYPE_CONTINUOUS = 1;
    
    /**
     * Title of the preference that controls whether the user will be warned that, if the weblinks are used, the
     * question will be sent to YouTube or to Wikipedia.
     */
    public static final String WEBLINKS_WARNING_PREF = "show_weblinks_warning";
        
    /**
     * These values are stored in mDisplayState and written as plain ints into the saved state.
     * Changing them would make older saved states restore into the wrong screen.
     */
    public static final int DISPLAY_QUESTION = 0;
    public static final int DISPLAY_ANSWER = 1;
    public static final int DISPLAY_ROUND_SCORE = 2;
    
	private TextView mQuestionNumTextView;
	private TextView mQuestionRoundNumTextView;
	private TextView mQuestionTextView;
	private TextView mQuizProgressTextView;
	private TextView mAnswer1TextView;
	private TextView mAnswer2TextView;
	private TextView mAnswer3TextView;
	private TextView mRoundScoreResultTextView;
	private TextView mRoundScoreTextView;
	
    private RadioGroup mAnswersRadioGroup;
    private RadioButton mAnswer1RadioButton;
    private RadioButton mAnswer2RadioButton;
    private RadioButton mAnswer3RadioButton;
    private LinearLayout mRoundLayout;
    private LinearLayout mQuestionLayout;
    private ImageButton mWikiButton;
    private ImageButton mYoutubeButton;
    private ImageView mQuestionTitleImageView;
    private ImageView mQuestionImageView;
    private Button mNextQuestionButton;
	private Button mNextRoundButton;
    private ScrollView mQuestionScrollView;
    private View mQuestionView;

    private View mWeblinkWarningView;
    private CheckBox mWeblinkWarningNotAgainCheckbox;
    private AlertDialog mWeblinkAlert;

	/**
	 * The quiz database
	 */
	private QuizDB db;
	
	/**
	 * Questions and answers database
	 */
	private QuestionsDB questionsDb;
	
	/**
	 * Text and answers of the current question, refilled from the questions database by
	 * getQuestion each time a question or answer screen is drawn. mAnswer1 is always the correct
	 * answer, because answerQuestion compares the chosen position only with mAnswer1Position.
	 */
	private String mQuestionText;
	
    private String mAnswer1;
    private String mAnswer2;
    private String mAnswer3;
	private String mWikiSearchString;
	private String mYoutubeSearchString;

	/**
	 * Settings read from the "quiz_prefs" preferences in onCreate. The countdown and show-answers
	 * flags are read only for a new game, and are otherwise taken from the saved state.
	 */
	private boolean mUseSound = true;
	private boolean mUseVibration = true;
    private boolean mShowWebLinks = true;
    private String mQuestionBitmapFilename = "";
    private Bitmap mQuestionBitmap = null;
    
    private boolean mUseCountdown = false;
    private boolean mShowAnswers = true;

    /**
     * Ordered array of question IDs.
     */
	private int[] mOrderedQuestions;

	/**
	 * Current ID. Contains the ID of the question being currently asked.
	 */
	private int mQuestionNumber = 0;

	/**
	 * Currently selected answer. 0 = None, 1 = Answer 1, 2 = Answer 2, 3 = Answer 3.
	 */
	private int mCheckedAnswer = 0;
	
	/**
	 * The position of answer 1 in the list of answers. 1 = first in list, 2 = second in list, 3 = third in list
	 */
    private int mAnswer1Position;

    /**
	 * The position of answer 2 in the list of answers. 1 = first in list, 2 = second in list, 3 = third in list
	 */
    private int mAnswer2Position;

    /**
	 * The position of answer 3 in the list of answers. 1 = first in list, 2 = second in list, 3 = third in list
	 */
    private int mAnswer3Position;

	/**
	 * mCountdown counts tenths of a second since mCountdownStart and runs from 0 to 100, which is
	 * ten seconds. mCountdownStart is a wall-clock time in milliseconds. mCountdownPause holds the
	 * time the countdown was interrupted, with 0 meaning it is running or was never paused.
	 */
	private int mCountdown = 0;
	private long mCountdownStart = 0;
	private long mCountdownPause = 0;

	/**
	 * mQuestionIndex is the next unused slot in mOrderedQuestions. mQuestionsAnswered counts
	 * answers in the current round and drives the "question N of M" label.
	 */
	private int mQuestionIndex = 0;
	private int mQuestionsAnswered = 0;

	/**
	 * The current view. 0 = DISPLAY_QUESTION: Display question and possible answers;
	 * 1 = DISPLAY_ANSWER: Display correct answer;
	 * 2 = DISPLAY_ROUND_SCORE: Display final score for rounds game
	 */
	private int mDisplayState = DISPLAY_QUESTION;

	/**
	 * A round has mRoundLength questions, 10 in rounds mode and 100 in continuous mode. A round is
	 * passed with at least half of them right, so 5 of 10. mMaximumRound mirrors the highest round
	 * cleared that is stored in the database.
	 */
	private boolean mQuestionAnsweredCorrectly = false;
	private int mRoundLength = 10;
	private int mGameType = GAME_TYPE_ROUNDS;
	private int mRoundNumber = 0;
	private int mMaximumRound = 0;

    /**
     * The number of jokers currently available.
     */
	private int mJokersAvailable = 0;
	
    /**
     * The first joker position. Can be used when {@link #mNumJokersUsed} &gt;=1.
     */
	private int mJokerPosition1 = 0;
	
    /**
     * The second joker position. Can be used when {@link #mNumJokersUsed} ==2
     */
	private int mJokerPosition2 = 0;
	
    /**
     * The number of jokers used for the current question.
     */
	private int mNumJokersUsed = 0;
	
	/**
	 * Stores the question IDs for each question that was answered correctly in the current round.
	 */
	private Vector<Integer> mCorrectRoundQuestionIds;

	/**
	 * Timer for question time limit.
	 */
	private Thread mCountdownThread = null;

	/**
	 * Set to true when the countdown thread is terminated. Signals the thread to stop the countdown.
	 */
	private volatile boolean mCountdownThreadTerminated = false;

	/**
	 * Off-screen bitmap that the countdown bar is drawn into. It is allocated on first use with
	 * the size of the countdown title image.
	 */
	private Bitmap mProgress;
	/**
	 * Pixels of bar per countdown tenth: the bar width divided by 100. With a 200 px wide bar, the
	 * ratio is 2.0 and a count of 37 shows 74 px of bar.
	 */
	private float mProgressRatio = 1.0f;

    private boolean mShowWeblinksWarningAgain = true;
    /**
     * Which link the warning dialog should open once confirmed: YouTube, Wikipedia, or -1 before
     * any link has been chosen.
     */
    private int mWeblinkOpen = -1; 

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Mode 0 opens the preference file privately to this app. The same file name is used again
		// in disableWeblinksWarning.
		SharedPreferences settings = getSharedPreferences("quiz_prefs", 0);
        mUseSound = settings.getBoolean("sound", true);
        mUseVibration = settings.getBoolean("vibration", true);
        mShowWebLinks = settings.getBoolean("weblinks", true);        
        mShowWeblinksWarningAgain = settings.getBoolean(WEBLINKS_WARNING_PREF, true);        
	    // If the bar width is not usable, the exception is swallowed and the ratio stays at 1.0,
	    // one pixel per tenth of a second.
	    try { mProgressRatio = GameRes.mCountdownBarW / 100.0f; } catch (Exception e) {}

		// The two database helpers are shared static instances, so they must already have been
		// created before this activity starts.
		db = QuizDB.dbHelper;
		questionsDb = QuestionsDB.dbHelper;
		
	    // Read once here and then kept in memory. nextQuestion writes a new value back only when a
	    // round beyond it has been passed.
	    mMaximumRound = db.getMaximumRoundsCleared();
	    
	    mQuestionView = getLayoutInflater().inflate(R.layout.question_view, null);
	    mQuestionView.setBackgroundDrawable(new BitmapDrawable(GameRes.mBackgroundBitmap));
	    
	    mQuestionScrollView = (ScrollView)mQuestionView.findViewById(R.id.question_scroll_view);
	    mQuestionLayout = (LinearLayout)mQuestionView.findViewById(R.id.question_layout);
	    mRoundLayout = (LinearLayout)mQuestionView.findViewById(R.id.round_clear_layout);
	    mAnswersRadioGroup = (RadioGroup)mQuestionView.findViewById(R.id.question_answers);
	    mAnswer1RadioButton = (RadioButton)mQuestionView.findViewById(R.id.question_answer_1);
	    mAnswer2RadioButton = (RadioButton)mQuestionView.findViewById(R.id.question_answer_2);
	    mAnswer3RadioButton = (RadioButton)mQuestionView.findViewById(R.id.question_answer_3);
	    mQuestionTitleImageView = (ImageView)mQuestionView.findViewById(R.id.page_banner);
	    mNextQuestionButton = (Button)mQuestionView.findViewById(R.id.next_question_button);
	    mYoutubeButton = (ImageButton)mQuestionView.findViewById(R.id.youtube_button);
	    mWikiButton = (ImageButton)mQuestionView.findViewById(R.id.wiki_button);
	    mQuestionNumTextView = (TextView)mQuestionView.findViewById(R.id.question_number);
	    mQuestionTextView = (TextView)mQuestionView.findViewById(R.id.question_text);
	    mQuizProgressTextView = (TextView)mQuestionView.findViewById(R.id.quiz_progress);
	    mAnswer1TextView = (TextView)mQuestionView.findViewById(R.id.question_answer_1_text);
	    mAnswer2TextView = (TextView)mQuestionView.findViewById(R.id.question_answer_2_text);
	    mAnswer3TextView = (TextView)mQuestionView.findViewById(R.id.question_answer_3_text);
	    mQuestionRoundNumTextView = (TextView)mQuestionView.findViewById(R.id.question_round_number);
	    mRoundScoreResultTextView = (TextView)mQuestionView.findViewById(R.id.round_clear_score);
	    mRoundScoreTextView = (TextView)mQuestionView.findViewById(R.id.round_clear_text);
	    mNextRoundButton = (Button)mQuestionView.findViewById(R.id.next_round_button);
	    mQuestionImageView = (ImageView)mQuestionView.findViewById(R.id.question_image);
	    
		// startCountdown later replaces this title image with the progress bitmap whenever a
		// countdown is running.
		if (mUseCountdown) {
			mQuestionTitleImageView.setImageBitmap(GameRes.mQuestionCountdownTitleBitmap);
		} else {
			mQuestionTitleImageView.setImageBitmap(GameRes.mMainMenuTitleBitmap);
		}
		
        // Weblinks disclaimer popup
	    mWeblinkWarningView = LayoutInflater.from(this).inflate(R.layout.weblink_disclaimer_view, null);
	    // The warning dialog is built once and reused. Its "not again" checkbox is read only when
	    // OK is pressed.
	    mWeblinkWarningNotAgainCheckbox = (CheckBox)mWeblinkWarningView.findViewById(R.id.weblink_notagain_checkbox);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.ui_weblinks_title);
        alert.setView(mWeblinkWarningView);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        // OK opens whichever link was chosen before the dialog appeared, passing false so the
        // warning is not shown a second time.
        alert.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if (mWeblinkWarningNotAgainCheckbox.isChecked()) {
            		disableWeblinksWarning();        		
            	} 
            	if (mWeblinkOpen == YouTubeActivity.SEARCH_YOUTUBE) {
            		openYouTube(false);
            	} else {
            		openWiki(false);
            	}
            }});
        alert.setNegativeButton(R.string.cmd_cancel, null);
        mWeblinkAlert = alert.create();
	    	    
        // The answer button stays disabled until a radio button is checked. clearCheck in
        // displayQuestion fires this listener with -1, which disables it again.
        mAnswersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() != -1) {
					mNextQuestionButton.setEnabled(true);
					mNextQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_answer_question, 0, 0, 0);
				} else {
					mNextQuestionButton.setEnabled(false);
					mNextQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_answer_question_off, 0, 0, 0);					
				}
			}
		});
	
	    // One button serves two purposes. It submits the answer while a question is shown, and it
	    // moves to the next question while an answer is shown.
	    mNextQuestionButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if (mDisplayState == DISPLAY_QUESTION) {
	        		answerQuestion();
	        	} else {
	        		nextQuestion();
	        	}
	        }
	    });

	    mNextRoundButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	nextRound();
	        }
	    });
	    
		// When the OS recreates the activity, nothing is set up here. onRestoreInstanceState
		// rebuilds the screen from the Bundle after onCreate returns.
		if (savedInstanceState == null) {
			int gameAction = GAME_NEW;
	        Bundle extras = getIntent().getExtras();
	        if(extras != null) {
	        	// Without extras the action stays GAME_NEW. An extras bundle that lacks this key
	        	// yields 0, which means GAME_RESUME.
	        	gameAction = extras.getInt(GAME_ACTION);     	
	        }
	        if (gameAction == GAME_NEW) {
	        	try {
	        		Log.d(getClass().getName(), "New Game");
	        		// Countdown and show-answers settings are fixed for the life of a game. A
	        		// resumed game takes them from the saved bytes instead.
	        		mUseCountdown = settings.getBoolean("countdown", false);
	        		mShowAnswers = settings.getBoolean("show_answers", true);
	        		if (extras != null) {
	        			mGameType = extras.getInt(GAME_TYPE);
	        		}
	        		// A rounds game starts with two jokers, and nextRound adds one per passed
	        		// round. Continuous games get no jokers.
	        		if (mGameType == GAME_TYPE_ROUNDS) {
	        			mRoundNumber = 0;
	        			mJokersAvailable = 2;	        			
	        		} else {
	        			mJokersAvailable = 0;	        			
	        		}
					// newGame must run before nextQuestion, because nextQuestion indexes the
					// mOrderedQuestions array that newGame fills.
					newGame();
					nextQuestion();
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        } else if (gameAction == GAME_RESUME) {
	        	try {
	        		Log.d(getClass().getName(), "Resuming Game");
	        		// The file is the one written in onPause. A resumed question continues its
	        		// countdown from the saved pause time instead of starting again at zero.
	        		fromByteArray(IxtalioTools.loadByteArrayFromFile(this, GAMESTATE_FILENAME));
	        		if (mDisplayState == DISPLAY_QUESTION) {
	        			displayQuestion();
	        			startCountdown(true);
	        		} else if (mDisplayState == DISPLAY_ANSWER) {
	        			displayAnswer();
	        		} else if (mDisplayState == DISPLAY_ROUND_SCORE) {
	        			displayRoundScore();
	        		}        			        		
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
	
	    // Makes the hardware volume keys change the music stream, which is the stream the game's
	    // sounds are assumed to use.
	    try {
	    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    } catch (Exception e) {
	    	Log.e(getClass().getName(), "Error setting volume control stream: " + e.toString());
	    }
	    
	    // The view is attached only after all state is set up, so the first frame already shows
	    // the correct screen.
	    setContentView(mQuestionView);
	}

	/**
	 * Resets the per-game counters and draws the first set of question IDs. The ID count may be
	 * below mRoundLength if the database returns fewer unanswered questions.
	 */
	private void newGame() {
		if (mGameType == GAME_TYPE_CONTINUOUS) {
			mRoundLength = 100;	
		} else {
			mRoundLength = 10;
		}
		mQuestionsAnswered = 0;
		mQuestionIndex = 0;    
		// The correct-answer list starts empty for the game, and nextRound empties it again after
		// each passed round.
		mOrderedQuestions = db.getRandomUnansweredQuestionIds(mRoundLength);	
		mCorrectRoundQuestionIds = new Vector<Integer>();
        if (mUseSound) {
        	GameRes.playSound(R.raw.start_quiz);
        }
    }
    
    /**
     * Reads the choice from the radio buttons rather than from mCheckedAnswer, so a countdown
     * timeout also scores whatever is currently selected. No selection leaves 0, which never
     * equals a position from 1 to 3 and so counts as wrong.
     */
    public void answerQuestion() {
    	mCheckedAnswer = 0;
		if (mAnswer1RadioButton.isChecked()) {
			mCheckedAnswer = 1;
		} else if (mAnswer2RadioButton.isChecked()) {
			mCheckedAnswer = 2;
		} else if (mAnswer3RadioButton.isChecked()) {
			mCheckedAnswer = 3;
		}
		if (mCheckedAnswer == mAnswer1Position) {
	        mQuestionAnsweredCorrectly = true;
			// In rounds mode, correct IDs are only remembered, and nextQuestion clears them in the
			// database only if the round is passed. In continuous mode, each correct question is
			// cleared at once.
			if (mGameType == GAME_TYPE_ROUNDS) {
				mCorrectRoundQuestionIds.addElement(new Integer(mQuestionNumber));				
			} else {
				db.clearQuestion(mQuestionNumber);
			}						
	        if (mUseSound) {
	        	GameRes.playSound(R.raw.correct);
	        }
		} else {
	        mQuestionAnsweredCorrectly = false;
	        if (mUseSound) {
	        	GameRes.playSound(R.raw.incorrect);
	        }
		}
        // Both counters advance whether the answer was right or wrong. mQuestionIndex reaching the
        // set length is what nextQuestion uses to detect the end of a round.
        mQuestionsAnswered++;
        mQuestionIndex++;
        // Stopping the countdown before displayAnswer keeps the timer thread from forcing a second
        // answer.
        stopCountdown();
		displayAnswer();    	
    }
    
	/**
	 * Advances to the next question, or closes a round when the current ID set is used up. Either
	 * way it picks the next question and shuffles its answers now, so that nextRound can display
	 * it straight away after the score screen.
	 */
	public void nextQuestion() {
        // The index is past the end only after answerQuestion has consumed the last ID. For a
        // rounds game with a length of 10, this happens after the tenth answer.
        boolean roundComplete = false;
        /* Randomize question order */
        if (mQuestionIndex >= mOrderedQuestions.length) {
        	if (mGameType == GAME_TYPE_ROUNDS) {
                // Add correct answers from round to cleared forever list
                roundComplete = true;
        		int correctAnswers = mCorrectRoundQuestionIds.size();
        		// Pass rule: integer half of the round length. A round of 10 needs 5 correct, and
        		// only then are its correct questions cleared and the record round updated.
        		if (correctAnswers >= mRoundLength / 2) {
        			for (int i = 0; i < mCorrectRoundQuestionIds.size(); i++) {
        				db.clearQuestion(mCorrectRoundQuestionIds.elementAt(i).intValue());				
        			}
        			// mRoundNumber counts from 0, so passing the first round records 1 as the
        			// maximum rounds cleared.
        			if (mRoundNumber + 1 > mMaximumRound) {
        				mMaximumRound = mRoundNumber + 1;
        				db.setMaximumRoundsCleared(mMaximumRound);
        			}
        		}        		
        	}
        	Log.d(getClass().getName(), "Questions exhausted, getting new set of " + mRoundLength + " questions.");
        	// A fresh set is drawn in both modes. In continuous mode this simply continues the
        	// game with a new batch of questions.
        	mQuestionIndex = 0;
    		mOrderedQuestions = db.getRandomUnansweredQuestionIds(mRoundLength);
        }
		// Resets the per-question state. mCheckedAnswer, the correctness flag and the joker count
		// must not carry over from the previous question.
		mQuestionNumber = mOrderedQuestions[mQuestionIndex];
		mCheckedAnswer = 0;
    	mQuestionAnsweredCorrectly = false;
    	mNumJokersUsed = 0;
		// Puts the correct answer at a random position from 1 to 3, and a coin flip j decides the
		// order of the other two. Example: position 2 with j = 1 puts answer 2 at position 3 and
		// answer 3 at position 1.
		mAnswer1Position = (int)(Math.random() * 3) + 1;
		int j = (int)(Math.random() * 2);
		if (mAnswer1Position == 1) {
			mAnswer2Position = j == 0 ? 2 : 3;
			mAnswer3Position = j == 0 ? 3 : 2;
		} else if (mAnswer1Position == 2) {
			mAnswer2Position = j == 0 ? 1 : 3;
			mAnswer3Position = j == 0 ? 3 : 1;
		} else if (mAnswer1Position == 3) {
			mAnswer2Position = j == 0 ? 1 : 2;
			mAnswer3Position = j == 0 ? 2 : 1;
		}
		// The two joker positions are exactly the two positions not holding the correct answer, in
		// a random order. A joker therefore only ever removes a wrong answer.
		j = (int)(Math.random() * 2);
		if (mAnswer1Position == 1) {
			mJokerPosition1 = j == 0 ? 2 : 3;
			mJokerPosition2 = j == 0 ? 3 : 2;
		} else if (mAnswer1Position == 2) {
			mJokerPosition1 = j == 0 ? 1 : 3;
			mJokerPosition2 = j == 0 ? 3 : 1;
		} else if (mAnswer1Position == 3) {
			mJokerPosition1 = j == 0 ? 1 : 2;
			mJokerPosition2 = j == 0 ? 2 : 1;
		}
        // Display round score if round complete, or 
        // Next question if question complete
        if (roundComplete) {
    		// The same pass threshold as above picks the win or lose sound, before the round score
    		// screen is shown.
    		int correctAnswers = mCorrectRoundQuestionIds.size();
    		if (correctAnswers >= mRoundLength / 2) {
		        if (mUseSound) {
		        	GameRes.playSound(R.raw.end_quiz_win);
		        }
    		} else {
		        if (mUseSound) {
		        	GameRes.playSound(R.raw.end_quiz_lose);
		        }
    		}
        displayRoundScore();
        } else {
			displayQuestion();
    	    startCountdown(false);
        }		
	}
	
	/**
	 * Called from the round score button. A failed round ends the activity, and a passed one
	 * begins the next round with one extra joker.
	 */
	public void nextRound() {
		int correctAnswers = mCorrectRoundQuestionIds.size();
		if (correctAnswers < mRoundLength / 2) {
			finish();
		} else {
			// mQuestionIndex is not reset here, because nextQuestion already reset it to 0 when it
			// drew the new set and took the first question.
			mRoundNumber++;
			mJokersAvailable++;
			mQuestionsAnswered = 0;
			mCorrectRoundQuestionIds.removeAllElements();
	        if (mUseSound) {
	        	GameRes.playSound(R.raw.start_quiz);
	        }
        	// Shows the question that nextQuestion chose while the round was closing, and starts a
        	// fresh countdown for it.
        	displayQuestion();
        	startCountdown(false);			
		}
	}
	
	/**
	 * Loads the question row into fields and derives the two search strings. Any exception is
	 * swallowed, so on failure the fields keep what was read before it, and the cursor is closed
	 * in every case.
	 */
	private void getQuestion(int questionNumber) {
        Cursor questionCursor = null;

		try {
	        questionCursor = questionsDb.getQuestion(questionNumber);
	        startManagingCursor(questionCursor);
	        
	        // Only the first row is read, so the ID is expected to match exactly one question.
	        questionCursor.moveToFirst();
	        mQuestionText = questionCursor.getString(questionCursor.getColumnIndex("question"));
	        mAnswer1 = questionCursor.getString(questionCursor.getColumnIndex("answer1"));
	        mAnswer2 = questionCursor.getString(questionCursor.getColumnIndex("answer2"));
	        mAnswer3 = questionCursor.getString(questionCursor.getColumnIndex("answer3"));
	        if (questionCursor.getColumnIndex("image") != -1) {
	        	mQuestionBitmapFilename = questionCursor.getString(questionCursor.getColumnIndex("image"));            	
	        } else {
	        	mQuestionBitmapFilename = "";
	        }
	        // Both search strings are reset first, so a question without a keywords column leaves
	        // both links disabled.
	        mWikiSearchString = "";
	        mYoutubeSearchString = "";
	        if (questionCursor.getColumnIndex("keywords") != -1) {
	        	// Keywords are comma separated. A keyword in square brackets becomes the Wikipedia
	        	// search, with the last bracketed one winning, and the rest are joined with ", "
	        	// for YouTube. Example: "alien, [Alien (film)], scott" gives the Wikipedia search
	        	// "Alien (film)" and the YouTube search "alien, scott".
	        	String[] keywords = questionCursor.getString(questionCursor.getColumnIndex("keywords")).split(",");
	        	for (int i = 0; i < keywords.length; i++) {
	        		String kw = keywords[i].trim();
	        		if (kw.startsWith("[") && kw.endsWith("]")) {
	        			//  Found a Wikipedia keyword...
	        			mWikiSearchString = kw.substring(1, kw.length() - 1);
	        		} else {
	        			if (mYoutubeSearchString.length() > 0) {
	        				mYoutubeSearchString += ", ";
	        			}
	        			mYoutubeSearchString += kw;
	        		}
	        	}
	        	// Without a bracketed keyword, the first raw entry is used for Wikipedia, before
	        	// trimming.
	        	if (mWikiSearchString.length() == 0 && keywords.length > 0) {
	        		// No Wikipedia keyword found, use first generic keyword instead.
	        		mWikiSearchString = keywords[0];
	        	}
	        }
		} catch (Exception e) {
			// Keep whatever was read before the failure
		} finally {
			// The cursor is closed here even though it was also handed to startManagingCursor.
			if (questionCursor != null) {
				questionCursor.close();
			}
		}
		
		// Every newly loaded question starts scrolled to the top.
		mQuestionScrollView.scrollTo(0, 0);

	}
	
	/**
	 * Rebuilds the question screen purely from fields, so it serves a new question and a restored
	 * state alike. After a restore, the saved selection and any jokers already used are applied
	 * again.
	 */
	private void displayQuestion() {
        mDisplayState = DISPLAY_QUESTION;

        mRoundLayout.setVisibility(View.GONE);
		mQuestionLayout.setVisibility(View.VISIBLE);

	    // Rounds mode shows correct answers out of the round length plus the round number.
	    // Continuous mode shows overall progress from the database and hides the round label.
	    if (mGameType == GAME_TYPE_ROUNDS) {
			String progress = String.format(getResources().getString(R.string.in_game_progress_rounds), mCorrectRoundQuestionIds.size(), mRoundLength);
			mQuizProgressTextView.setText(progress);
			String questionNumber = String.format(getResources().getString(R.string.in_game_question_number_rounds), mQuestionsAnswered + 1, mRoundLength);
			mQuestionNumTextView.setText(questionNumber);
			String roundNumber = String.format(getResources().getString(R.string.in_game_question_round_number), mRoundNumber + 1);
			mQuestionRoundNumTextView.setText(roundNumber);
			mQuestionRoundNumTextView.setVisibility(View.VISIBLE);
	    } else {
			String progress = String.format(getResources().getString(R.string.in_game_progress), db.getProgress(), db.getTotalQuestions());
			mQuizProgressTextView.setText(progress);
			String questionNumber = String.format(getResources().getString(R.string.in_game_question_number), mQuestionsAnswered + 1);
			mQuestionNumTextView.setText(questionNumber);
	    	mQuestionRoundNumTextView.setVisibility(View.GONE);	    	
	    }

	    // Get the current question from the database
	    getQuestion(mQuestionNumber);

	    // Link buttons are hidden while a question is open. displayAnswer decides whether they
	    // appear.
	    mYoutubeButton.setVisibility(View.GONE);
	    mWikiButton.setVisibility(View.GONE);
	    
        mQuestionTextView.setText(Html.fromHtml(mQuestionText));

	    mNextQuestionButton.setText(R.string.cmd_answer_question);

		mAnswer1RadioButton.setVisibility(View.VISIBLE);
		mAnswer2RadioButton.setVisibility(View.VISIBLE);
		mAnswer3RadioButton.setVisibility(View.VISIBLE);
		mAnswer1TextView.setVisibility(View.GONE);
		mAnswer2TextView.setVisibility(View.GONE);
		mAnswer3TextView.setVisibility(View.GONE);

		// Clearing the check fires the change listener, which disables the answer button.
		mAnswersRadioGroup.clearCheck();

		// Each answer's position selects which of the three radio buttons shows its text. Because
		// the three positions are a permutation of 1 to 3, every button gets exactly one answer.
		if (mAnswer1Position == 1) {
        	mAnswer1RadioButton.setText(Html.fromHtml(mAnswer1));
		} else if (mAnswer1Position == 2) {
        	mAnswer2RadioButton.setText(Html.fromHtml(mAnswer1));
		} else { 
        	mAnswer3RadioButton.setText(Html.fromHtml(mAnswer1));
		}
		if (mAnswer2Position == 1) {
        	mAnswer1RadioButton.setText(Html.fromHtml(mAnswer2));
		} else if (mAnswer2Position == 2) {
        	mAnswer2RadioButton.setText(Html.fromHtml(mAnswer2));
		} else { 
        	mAnswer3RadioButton.setText(Html.fromHtml(mAnswer2));
		}
		if (mAnswer3Position == 1) {
        	mAnswer1RadioButton.setText(Html.fromHtml(mAnswer3));
		} else if (mAnswer3Position == 2) {
        	mAnswer2RadioButton.setText(Html.fromHtml(mAnswer3));
		} else { 
        	mAnswer3RadioButton.setText(Html.fromHtml(mAnswer3));
		}
        // The button is disabled before the saved choice is re-checked below. That re-check fires
        // the listener and enables it again, so this order lets a restored selection stay
        // submittable.
        mNextQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_answer_question_off, 0, 0, 0);
    	mNextQuestionButton.setEnabled(false);

		// mCheckedAnswer is 0 for a fresh question, because nextQuestion clears it. It is only
		// non-zero after fromByteArray restored a selection.
		if (mCheckedAnswer == 1) {
			mAnswer1RadioButton.setChecked(true);				
		} else if (mCheckedAnswer == 2) {
			mAnswer2RadioButton.setChecked(true);				
		} else if (mCheckedAnswer == 3) {
			mAnswer3RadioButton.setChecked(true);				
		}

		// Jokers used earlier on this question are applied again, unchecking a hidden button so
		// that a removed answer cannot stay selected.
		if (mNumJokersUsed > 0) {
			if (mJokerPosition1 == 1) {
				mAnswer1RadioButton.setVisibility(View.GONE);
				mAnswer1RadioButton.setChecked(false);
			} else if (mJokerPosition1 == 2) {
				mAnswer2RadioButton.setVisibility(View.GONE);
				mAnswer2RadioButton.setChecked(false);
			} else if (mJokerPosition1 == 3) {
				mAnswer3RadioButton.setVisibility(View.GONE);
				mAnswer3RadioButton.setChecked(false);
			}				
		}
		if (mNumJokersUsed == 2) {
			if (mJokerPosition2 == 1) {
				mAnswer1RadioButton.setVisibility(View.GONE);
				mAnswer1RadioButton.setChecked(false);
			} else if (mJokerPosition2 == 2) {
				mAnswer2RadioButton.setVisibility(View.GONE);
				mAnswer2RadioButton.setChecked(false);
			} else if (mJokerPosition2 == 3) {
				mAnswer3RadioButton.setVisibility(View.GONE);
				mAnswer3RadioButton.setChecked(false);
			}				
		}	
		// true forces the image to be decoded again, because the question may have changed since
		// the last draw.
		updateQuestionImage(true);
		mQuestionView.invalidate();
	}

	/**
	 * Shows whether the answer was right, with the correct answer ticked and the player's choice
	 * in bold. It also shows link buttons built from the question's keywords.
	 */
	public void displayAnswer() {
        mDisplayState = DISPLAY_ANSWER;
       
        mRoundLayout.setVisibility(View.GONE);
		mQuestionLayout.setVisibility(View.VISIBLE);

	    if (mGameType == GAME_TYPE_ROUNDS) {
			String progress = String.format(getResources().getString(R.string.in_game_progress_rounds), mCorrectRoundQuestionIds.size(), mRoundLength);
			mQuizProgressTextView.setText(progress);
			String roundNumber = String.format(getResources().getString(R.string.in_game_question_round_number), mRoundNumber + 1);
			mQuestionRoundNumTextView.setText(roundNumber);
	    	mQuestionRoundNumTextView.setVisibility(View.VISIBLE);
	    } else {
			String progress = String.format(getResources().getString(R.string.in_game_progress), db.getProgress(), db.getTotalQuestions());
			mQuizProgressTextView.setText(progress);
	    	mQuestionRoundNumTextView.setVisibility(View.GONE);
	    }

	    // Get the current question from the database
	    getQuestion(mQuestionNumber);
        
        // The correct or wrong text replaces the question-number label for this screen.
        if (mQuestionAnsweredCorrectly) {
        	mQuestionNumTextView.setText(R.string.in_game_question_correct);
        } else {
        	mQuestionNumTextView.setText(R.string.in_game_question_wrong);        	
        }

        mQuestionTextView.setText(Html.fromHtml(mQuestionText));
	    
		// The answer text views replace the radio buttons. All of them start with a cross, and the
		// tick is added only for the correct position.
		mAnswer1RadioButton.setVisibility(View.GONE);
		mAnswer2RadioButton.setVisibility(View.GONE);
		mAnswer3RadioButton.setVisibility(View.GONE);
		mAnswer1TextView.setVisibility(View.VISIBLE);
		mAnswer2TextView.setVisibility(View.VISIBLE);
		mAnswer3TextView.setVisibility(View.VISIBLE);
        // mCheckedAnswer is a screen position, so the bold style follows the position the player
        // chose, not an answer index.
        mAnswer1TextView.setTextAppearance(this, mCheckedAnswer == 1 ? R.style.bold_style : R.style.plain_style);
        mAnswer2TextView.setTextAppearance(this, mCheckedAnswer == 2 ? R.style.bold_style : R.style.plain_style);
        mAnswer3TextView.setTextAppearance(this, mCheckedAnswer == 3 ? R.style.bold_style : R.style.plain_style);
		mAnswer1TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
		mAnswer2TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
		mAnswer3TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);

		// With show-answers off, only the first text view is used. It shows the text of the chosen
		// answer, ticked only if it was correct, and it is hidden when nothing was chosen.
		if (!mShowAnswers) {
			mAnswer2TextView.setVisibility(View.GONE);
			mAnswer3TextView.setVisibility(View.GONE);
			if (mCheckedAnswer == 0) {
				mAnswer1TextView.setVisibility(View.GONE);						
			} else if (mCheckedAnswer > 0) {
				if (mAnswer1Position == mCheckedAnswer) {
	            	mAnswer1TextView.setText(Html.fromHtml(mAnswer1));
		        } else if (mAnswer2Position == mCheckedAnswer) {
	            	mAnswer1TextView.setText(Html.fromHtml(mAnswer2));
		        } else if (mAnswer3Position == mCheckedAnswer) {
	            	mAnswer1TextView.setText(Html.fromHtml(mAnswer3));
		        }
				if (mAnswer1Position == mCheckedAnswer) {
					mAnswer1TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
				}
				mAnswer1TextView.setTextAppearance(this, R.style.bold_style);
			}
		} else {
			// Show-answers on: each answer goes to the text view at its shuffled position, and the
			// correct one gets the tick. This mirrors the placement in displayQuestion.
			if (mAnswer1Position == 1) {
            	mAnswer1TextView.setText(Html.fromHtml(mAnswer1));
	            mAnswer1TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);					
	        } else if (mAnswer1Position == 2) {
            	mAnswer2TextView.setText(Html.fromHtml(mAnswer1));
	            mAnswer2TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);					
	        } else { 
            	mAnswer3TextView.setText(Html.fromHtml(mAnswer1));
	            mAnswer3TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);					
	        }
	        if (mAnswer2Position == 1) {
            	mAnswer1TextView.setText(Html.fromHtml(mAnswer2));
	        } else if (mAnswer2Position == 2) {
            	mAnswer2TextView.setText(Html.fromHtml(mAnswer2));
	        } else { 
            	mAnswer3TextView.setText(Html.fromHtml(mAnswer2));
	        }
	        if (mAnswer3Position == 1) {
            	mAnswer1TextView.setText(Html.fromHtml(mAnswer3));
	        } else if (mAnswer3Position == 2) {
            	mAnswer2TextView.setText(Html.fromHtml(mAnswer3));
	        } else { 
            	mAnswer3TextView.setText(Html.fromHtml(mAnswer3));
	        }
		}

		// With links enabled, both buttons are always visible, and a button whose search string is
		// empty is shown disabled with its off image.
		if (mShowWebLinks) {
			if (mWikiSearchString.length() > 0) {
				mWikiButton.setEnabled(true);
	            mWikiButton.setImageResource(R.drawable.btn_icon_wiki_large);
				mWikiButton.setVisibility(View.VISIBLE);
		        // The click opens the link through the warning dialog unless the player has turned
		        // the warning off.
		        mWikiButton.setOnClickListener(new View.OnClickListener() {
		     			public void onClick(View v) {
		     				openWiki(mShowWeblinksWarningAgain);
		     			}        	    
		        });        
			} else {
				mWikiButton.setEnabled(false);
	            mWikiButton.setImageResource(R.drawable.btn_icon_wiki_large_off);
				mWikiButton.setVisibility(View.VISIBLE);
			}
			
			if (mYoutubeSearchString.length() > 0) {
				mYoutubeButton.setEnabled(true);
				mYoutubeButton.setImageResource(R.drawable.btn_icon_youtube_large);
				mYoutubeButton.setVisibility(View.VISIBLE);
		        mYoutubeButton.setOnClickListener(new View.OnClickListener() {
		     			public void onClick(View v) {
		     				openYouTube(mShowWeblinksWarningAgain);
		     			}        	    
		        });        
			} else {
				mYoutubeButton.setEnabled(false);
				mYoutubeButton.setImageResource(R.drawable.btn_icon_youtube_large_off);
				mYoutubeButton.setVisibility(View.VISIBLE);
			}
        } else {
        	mYoutubeButton.setVisibility(View.GONE);
        	mWikiButton.setVisibility(View.GONE);        	
        }

        // From here the shared button moves to the next question instead of submitting an answer.
        mNextQuestionButton.setText(R.string.cmd_next_question);
        mNextQuestionButton.setEnabled(true);
        mNextQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_next_question, 0, 0, 0);

		// Answers removed by jokers stay hidden on the result screen as well.
		if (mNumJokersUsed > 0) {
			if (mJokerPosition1 == 1) {
				mAnswer1TextView.setVisibility(View.GONE);
			} else if (mJokerPosition1 == 2) {
				mAnswer2TextView.setVisibility(View.GONE);
			} else if (mJokerPosition1 == 3) {
				mAnswer3TextView.setVisibility(View.GONE);
			}				
		}
		if (mNumJokersUsed == 2) {
			if (mJokerPosition2 == 1) {
				mAnswer1TextView.setVisibility(View.GONE);
			} else if (mJokerPosition2 == 2) {
				mAnswer2TextView.setVisibility(View.GONE);
			} else if (mJokerPosition2 == 3) {
				mAnswer3TextView.setVisibility(View.GONE);
			}				
		}	
		
		// false reuses the bitmap already decoded for the question screen.
		updateQuestionImage(false);
		mQuestionView.invalidate();
	}
	
	public void bloop() {
		Toast.makeText(QuestionActivity.this, "Bloop", Toast.LENGTH_SHORT).show();		
	}

	/**
	 * Decodes the question's image from the app assets, scaled to screen density. When the density
	 * is exactly 1.5, it instead copies the image with a one-pixel black border. An empty file
	 * name, a decode that returns null or an IOException all hide the image view.
	 */
	public void updateQuestionImage(boolean forceReload) {
		try {
			// Decoding happens only when there is an image and either none is loaded or a reload
			// is forced.
			if (mQuestionBitmapFilename.length() > 0 && (mQuestionBitmap == null || forceReload)) { 
	            DisplayMetrics metrics = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(metrics);
	            // Images are treated as sized for density 1.5. On a density of 2.0 the scale is
	            // 2.0 / 1.5, about 1.33, so a 300 px wide image becomes 400 px.
	            if (metrics.density != 1.5) {
	            	// Scale question image to the screen density
	                float scale = metrics.density / 1.5f;
	    	        // The stream is closed right after decoding. A missing asset raises the
	    	        // IOException that is caught below.
	    	        InputStream is = getAssets().open("question_images/" + mQuestionBitmapFilename);
	    	        Bitmap tmpBitmap = BitmapFactory.decodeStream(is);
	    	        is.close();
	    	        if (tmpBitmap != null) {
		                float newWidth = tmpBitmap.getWidth() * scale;
		                float newHeight = tmpBitmap.getHeight() * scale;
		                mQuestionBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int)newWidth, (int)newHeight, true);	    	        
	    	        } else {
		                mQuestionBitmap = null;	    	        	
	    	        }
	            } else {
	            	// No need to scale image, just draw a border around it
	    	        InputStream is = getAssets().open("question_images/" + mQuestionBitmapFilename);
	    	        Bitmap img = BitmapFactory.decodeStream(is);
	    	        is.close();
	    	        if (img != null) {
		            	// A mutable ARGB copy is needed to draw on, because a bitmap decoded from
		            	// a stream cannot be used as a Canvas target here.
		            	mQuestionBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
		    	        Paint paint = new Paint();
		                paint.setColor(0xff000000);
		                paint.setStyle(Paint.Style.STROKE);
		            	Canvas canvas = new Canvas(mQuestionBitmap);
		            	canvas.drawBitmap(img, 0.0f, 0.0f, null);
		            	// The stroke rectangle ends at width minus 1 and height minus 1, so the
		            	// border falls on the last pixel row and column instead of outside the
		            	// bitmap.
		            	canvas.drawRect(0.0f, 0.0f, canvas.getWidth() - 1, canvas.getHeight() - 1, paint);
	    	        } else {
		                mQuestionBitmap = null;
	    	        }
	            }
	            Log.d(getClass().getName(), "Loaded question image " + mQuestionBitmapFilename);
			} else if (mQuestionBitmapFilename.length() == 0) {
				mQuestionBitmap = null;
			}
		} catch (IOException e) {
			mQuestionBitmap = null;
		}
		if (mQuestionBitmap != null) {
	        mQuestionImageView.setVisibility(View.VISIBLE);
	        mQuestionImageView.setImageBitmap(mQuestionBitmap);
		} else {
			mQuestionImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the end-of-round screen. The next-round button becomes a finish button when fewer than
	 * half the answers were right, matching the check in nextRound.
	 */
	public void displayRoundScore() {
        mDisplayState = DISPLAY_ROUND_SCORE;

        mQuestionLayout.setVisibility(View.GONE);
        mRoundLayout.setVisibility(View.VISIBLE);
	    
        int correctAnswers = mCorrectRoundQuestionIds.size();
        String score = String.format(getResources().getString(R.string.in_game_round_score), correctAnswers, mRoundLength);
        mRoundScoreResultTextView.setText(score);
        
		// Same pass threshold as in nextQuestion and nextRound. The button's label, icon and
		// gravity change, but its click always goes to nextRound.
		if (correctAnswers >= mRoundLength / 2) {
            mRoundScoreTextView.setText(R.string.in_game_round_win);  
            mNextRoundButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    mNextRoundButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_next_question, 0, 0, 0);
		    mNextRoundButton.setVisibility(View.VISIBLE);
		    mNextRoundButton.setText(R.string.cmd_next_round);
	    } else {
            mRoundScoreTextView.setText(R.string.in_game_round_lose);
            mNextRoundButton.setGravity(Gravity.CENTER);
		    mNextRoundButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    mNextRoundButton.setVisibility(View.VISIBLE);
		    mNextRoundButton.setText(R.string.cmd_finish_game);
		}
	    mQuestionView.invalidate();
	}

	/**
	 * Uses a joker only while a question is open, a joker is left, and fewer than two have been
	 * used on this question. The first joker hides mJokerPosition1 and the second hides
	 * mJokerPosition2, so both wrong answers can be removed.
	 */
	public void useJoker() {
		 if (mDisplayState == DISPLAY_QUESTION && mJokersAvailable > 0 && mNumJokersUsed < 2) {
			mJokersAvailable--;
			mNumJokersUsed++;
	        if (mUseSound) {
	        	GameRes.playSound(R.raw.joker);
	        }
			// mNumJokersUsed was already incremented, so a value of 1 here means this is the first
			// joker on the question.
			if (mNumJokersUsed == 1) {
				if (mJokerPosition1 == 1) {
					mAnswer1RadioButton.setVisibility(View.GONE);
					mAnswer1RadioButton.setChecked(false);
				} else if (mJokerPosition1 == 2) {
					mAnswer2RadioButton.setVisibility(View.GONE);
					mAnswer2RadioButton.setChecked(false);
				} else if (mJokerPosition1 == 3) {
					mAnswer3RadioButton.setVisibility(View.GONE);
					mAnswer3RadioButton.setChecked(false);
				}				
			} else if (mNumJokersUsed == 2) {
				if (mJokerPosition2 == 1) {
					mAnswer1RadioButton.setVisibility(View.GONE);
					mAnswer1RadioButton.setChecked(false);
				} else if (mJokerPosition2 == 2) {
					mAnswer2RadioButton.setVisibility(View.GONE);
					mAnswer2RadioButton.setChecked(false);
				} else if (mJokerPosition2 == 3) {
					mAnswer3RadioButton.setVisibility(View.GONE);
					mAnswer3RadioButton.setChecked(false);
				}				
			}
			// The toast reports the jokers still left: one message for none, one for a single
			// joker and one for two or more.
			String message = getResources().getString(R.string.in_game_joker_used_none);
			if (mJokersAvailable == 1) {
				message = String.format(getResources().getString(R.string.in_game_joker_used_single), mJokersAvailable);
			} else if (mJokersAvailable >= 2) {
				message = String.format(getResources().getString(R.string.in_game_joker_used_plural), mJokersAvailable);
			}
			Toast t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			t.show();
			mQuestionView.invalidate();
		 }		 
	 }
	
	/**
	 * Called each time the menu opens. Group 0 is removed and rebuilt, so the menu always matches
	 * the current state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Item IDs 0, 1 and 2 are joker, YouTube and Wikipedia, and they must match the cases in
		// onOptionsItemSelected.
		menu.removeGroup(0);

		if (mDisplayState == DISPLAY_QUESTION && mNumJokersUsed < 2 && mJokersAvailable > 0) {
			menu.add(0, 0, 0, R.string.in_game_use_joker_menu).setIcon(R.drawable.joker_icon);
		} 
		if (mDisplayState == DISPLAY_ANSWER) {
			if (mYoutubeSearchString.length() > 0) {
				menu.add(0, 1, 1, R.string.in_game_youtube_menu).setIcon(R.drawable.youtube_icon);
			}
			if (mWikiSearchString.length() > 0) {
				menu.add(0, 2, 2, R.string.in_game_wiki_menu).setIcon(R.drawable.wiki2_icon);
			}							
		}
		return true;
	}
	
	/* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case delegates to the same methods as the on-screen buttons, so the joker guard and
        // the link warning apply here too.
        switch (item.getItemId()) {
        case 0:
        	useJoker();
        	return true;
        case 1:
        	openYouTube(mShowWeblinksWarningAgain);
        	return true;
        case 2:
        	openWiki(mShowWeblinksWarningAgain);
        	return true;
        }
        return false;
    }
    
    /**
     * Runs after onCreate when the activity is recreated. It is the only path that restores the
     * Bundle state, because onCreate skips setup when a saved state exists.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	Log.d(getClass().getName(), "onRestoreInstance()");
    	if (savedInstanceState != null) {
    		restoreState(savedInstanceState);
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	Log.d(getClass().getName(), "onSaveInstance()");
    	saveState(outState);
    }
    
	/**
	 * Stores the flattened state under "state_data" and marks the action as resume. A null Bundle
	 * is returned unchanged.
	 */
	public Bundle saveState(Bundle outState) {
		if (outState != null) {
			outState.putByteArray("state_data", toByteArray());
			outState.putInt(GAME_ACTION, QuestionActivity.GAME_RESUME);
			Log.d(getClass().getName(), "saveState() successful");
		}
		return outState;
	}	

	/**
	 * Restores the fields and then redraws whichever screen was active. An open question resumes
	 * its countdown from the saved pause time.
	 */
	public void restoreState(Bundle inState) {
		if (inState != null) {
			fromByteArray(inState.getByteArray("state_data"));
			Log.d(getClass().getName(), "restoreState() successful");
			   if (mDisplayState == DISPLAY_QUESTION) {
					displayQuestion();
		      		startCountdown(true);
			   } else if (mDisplayState == DISPLAY_ANSWER) {
			   		displayAnswer();
			   } else if (mDisplayState == DISPLAY_ROUND_SCORE) {
			   		displayRoundScore();			   				   	
			   }
		}    		
    }

	/**
	 * Writes the state in a fixed order that fromByteArray reads back field for field. Any added
	 * or reordered field must change both methods together. Any exception is logged and null is
	 * returned.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);

		try {
			os.writeBoolean(mUseCountdown);
			os.writeBoolean(mShowAnswers);
			os.writeInt(mGameType);
			os.writeInt(mRoundLength);
			os.writeInt(mCountdown);
			os.writeLong(mCountdownStart);
			// The current time is stored in the slot that fromByteArray reads as mCountdownPause,
			// so a restore measures the pause from the moment of saving.
			os.writeLong(System.currentTimeMillis());
			os.writeInt(mQuestionNumber);
			// The choice is taken from the radio buttons, not from mCheckedAnswer, so an answer
			// selected but not yet submitted is saved too.
			int checkedAnswer = 0;
			if (mAnswer1RadioButton.isChecked()) {
				checkedAnswer = 1;
			} else if (mAnswer2RadioButton.isChecked()) {
				checkedAnswer = 2;
			} else if (mAnswer3RadioButton.isChecked()) {
				checkedAnswer = 3;
			}
			os.writeInt(checkedAnswer);
			os.writeInt(mAnswer1Position);
			os.writeInt(mAnswer2Position);
			os.writeInt(mAnswer3Position);
			os.writeInt(mQuestionsAnswered);
			os.writeInt(mDisplayState);
			os.writeBoolean(mQuestionAnsweredCorrectly);
			os.writeInt(mQuestionIndex);
			os.writeInt(mRoundNumber);
			os.writeInt(mMaximumRound);
			os.writeInt(mJokersAvailable);
			os.writeInt(mJokerPosition1);
			os.writeInt(mJokerPosition2);
			os.writeInt(mNumJokersUsed);
			// Arrays and lists are written with a count prefix. A null correct-answer list is
			// saved as an empty list.
			os.writeInt(mOrderedQuestions.length);
			for (int i = 0; i < mOrderedQuestions.length; i++) {
				os.writeInt(mOrderedQuestions[i]);				
			}
			if (mCorrectRoundQuestionIds == null) {
				os.writeInt(0);							
			} else {
				os.writeInt(mCorrectRoundQuestionIds.size());				
				for (int i = 0; i < mCorrectRoundQuestionIds.size(); i++) {
					os.writeInt(mCorrectRoundQuestionIds.elementAt(i).intValue());				
				}			
			}
			return baos.toByteArray();
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
		}
		return null;				
	}

	/**
	 * Restores the fields in the order toByteArray wrote them. Null input changes nothing. If the
	 * bytes end early, the fields read before the failure keep their new values, the rest keep
	 * their old ones, and the error is only logged.
	 */
	public void fromByteArray(byte[] bytes) {
		if (bytes != null) {
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
	
			try {
				mUseCountdown = is.readBoolean();
				mShowAnswers = is.readBoolean();
				mGameType = is.readInt();
				mRoundLength = is.readInt();
				mCountdown = is.readInt();
				mCountdownStart = is.readLong();
				mCountdownPause = is.readLong();
				mQuestionNumber = is.readInt();
				mCheckedAnswer = is.readInt();
				mAnswer1Position = is.readInt();
				mAnswer2Position = is.readInt();
				mAnswer3Position = is.readInt();
				mQuestionsAnswered = is.readInt();
				mDisplayState = is.readInt();
				mQuestionAnsweredCorrectly = is.readBoolean();
				mQuestionIndex = is.readInt();
				mRoundNumber = is.readInt();
				mMaximumRound = is.readInt();
				mJokersAvailable = is.readInt();
				mJokerPosition1 = is.readInt();
				mJokerPosition2 = is.readInt();
				mNumJokersUsed = is.readInt();			
				// The count prefix sizes the array before reading. A count of 0 gives an empty
				// array.
				int numQuestions = is.readInt(); 
				mOrderedQuestions = new int[numQuestions];
				for (int i = 0; i < numQuestions; i++) {
					mOrderedQuestions[i] = is.readInt();				
				}
				numQuestions = is.readInt();
				mCorrectRoundQuestionIds = new Vector<Integer>();
				for (int i = 0; i < numQuestions; i++) {
					mCorrectRoundQuestionIds.addElement(new Integer(is.readInt()));				
				}
			} catch (Exception e) {
				Log.e(getClass().getName(), e.toString());
			}
		}
	}
	
    /**
     * Stops the countdown thread by flag without waiting for it, saves the state to the game file,
     * and records when the pause began. It also tells the database whether the game can be resumed
     * later.
     */
    @Override
    protected void onPause() {	
       	super.onPause();
    	Log.d(getClass().getName(), "onPause()");
       	try {
       		// Only sets the flag. The thread exits within about 100 ms, on its next loop check.
       		mCountdownThreadTerminated = true;
    	    if (mUseSound) {
    	    	GameRes.pauseSounds();
    	    }
       		IxtalioTools.saveByteArrayToFile(this, GAMESTATE_FILENAME, toByteArray());
   	    	// The pause time is recorded only if none is set yet, so a pause that already holds a
   	    	// restored time is not pushed later.
   	    	if (mCountdownPause == 0) {
   	    		mCountdownPause = System.currentTimeMillis();
   	    	}
    	    // A game whose failed round score is showing cannot be resumed. Every other state,
    	    // including a passed round, is marked resumable.
    	    if (mDisplayState == DISPLAY_ROUND_SCORE && mCorrectRoundQuestionIds.size() < mRoundLength / 2) {
   				db.setGameCanResume(false);
   			} else {
   				db.setGameCanResume(true);
   			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onDestroy() {	
       	super.onDestroy();
	}

    /**
     * Restarts the countdown only for an open question whose thread was stopped and whose pause
     * time was recorded. startCountdown(true) then shifts the start time by the pause length.
     */
    @Override
	protected void onResume() {
		super.onResume();
    	Log.d(getClass().getName(), "onResume()");
    	if (mDisplayState == DISPLAY_QUESTION) {
	    	if (mCountdownThreadTerminated && mUseCountdown && mCountdownPause > 0) {
	    		startCountdown(true); // Restart countdown thread
	    	}   		
    	}
    }

	/**
	 * Countdown loop on a background thread. About every 100 ms it recomputes the elapsed tenths
	 * from the wall clock and posts a bar update to the UI thread, and at 100 it stops and posts a
	 * forced answer.
	 */
	public void run() {
		while (!mCountdownThreadTerminated) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {				
			}
			// Computed from the wall clock, not by counting loops, so a slow or late wake-up does
			// not slow the timer. Example: 4,250 ms after the start gives 42.
			mCountdown = (int)(((System.currentTimeMillis() - mCountdownStart) / 100));
			runOnUiThread(new Runnable() {
				public void run() {
					updateCountdown(mCountdown);
				}
			});		        	
			// At ten seconds the loop ends itself. The forced answer is posted only to the UI
			// thread, where answerQuestion and the display state are safe to touch.
			if (mCountdown >= 100) {
				mCountdownThreadTerminated = true;
				
				runOnUiThread(new Runnable() {
					public void run() {
						// the player may have answered it already
						if (mDisplayState == DISPLAY_QUESTION) {
							answerQuestion();
						}
					}
				});									        	
			}
		}
	}

	/**
	 * Ends a running countdown thread and waits for it to exit before stopping the countdown
	 * sound. It does nothing when the countdown is off or no thread is alive.
	 */
	public void stopCountdown() {
		if (mUseCountdown && mCountdownThread != null && mCountdownThread.isAlive()) {
			mCountdownThreadTerminated = true;
			try {
				// Waiting on the thread ensures that only one countdown thread exists before
				// startCountdown creates a new one.
				mCountdownThread.join();
		        if (mUseSound) {       	 
		        	GameRes.stopSound(R.raw.countdown);
		        }      	 
			} catch (Exception e) {
				Log.e(getClass().getName(), e.toString());
			}
		}
	}

	/**
	 * Starts the countdown thread, either from zero or resumed after a pause. It calls
	 * stopCountdown first, so an older thread cannot keep running next to the new one.
	 */
	public void startCountdown(boolean resumeCountdown) {
		if (mUseCountdown) {
			// The flag must be cleared after stopCountdown has set it, or the new thread would
			// exit at once.
			stopCountdown();
			mCountdownThreadTerminated = false;
			if (!resumeCountdown) {
		   		if (mUseSound) {
		   	 		GameRes.playSoundFromStart(R.raw.countdown);
		   		}		
				mCountdown = 0;
				mCountdownPause = 0;
				mCountdownStart = System.currentTimeMillis();
			} else {
				// Moves the start time forward by the length of the pause, so the paused time does
				// not count. Example: a start of 1,000 ms, a pause at 5,000 ms and a resume at
				// 9,000 ms give a new start of 5,000 ms, so 4,000 ms count as elapsed and the
				// sound resumes at 4,000 ms.
				mCountdownStart = mCountdownStart + (System.currentTimeMillis() - mCountdownPause);
				long elapsed = System.currentTimeMillis() - mCountdownStart;
		   		if (mUseSound) {
		   	 		GameRes.playSoundFromPosition(R.raw.countdown, (int)elapsed);	   			
		   		}				
				mCountdownPause = 0;
			}
       	 	// Draws the bar at once with the current count, before the first thread tick.
       	 	updateCountdown(mCountdown);
			mCountdownThread = new Thread(this);
			mCountdownThread.start();
		}
	}

	/**
	 * Draws the countdown title, then the part of the bar for countdownValue, clipped to
	 * mProgressRatio times the value. At 100 the whole bar is drawn, and at 0 or below no bar is
	 * drawn.
	 */
	public void updateCountdown(int countdownValue) {
        // The bitmap is created once and redrawn on every tick. It is cleared to transparent first
        // so no pixels from the previous frame remain.
        if (mProgress == null) {
        	mProgress = Bitmap.createBitmap(GameRes.mQuestionCountdownTitleBitmap.getWidth(), GameRes.mQuestionCountdownTitleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(mProgress);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    	canvas.drawBitmap(GameRes.mQuestionCountdownTitleBitmap, 0, 0, null);
    	if (countdownValue == 100) {
    		canvas.drawBitmap(GameRes.mCountdownBarBitmap, GameRes.mCountdownBarX, GameRes.mCountdownBarY, null);
    	} else if (countdownValue > 0) {
        	canvas.save();
        	// The clip width grows with the count. With a ratio of 2.0 and a value of 50, the bar
        	// shows up to 100 px past its left edge.
        	canvas.clipRect(GameRes.mCountdownBarX, GameRes.mCountdownBarY, GameRes.mCountdownBarX + mProgressRatio * countdownValue, GameRes.mCountdownBarY + GameRes.mCountdownBarH);
        	canvas.drawBitmap(GameRes.mCountdownBarBitmap, GameRes.mCountdownBarX, GameRes.mCountdownBarY, null);
        	canvas.restore();
    	}
       	mQuestionTitleImageView.setImageBitmap(mProgress);
       	mQuestionView.invalidate();
	}	
	
	/**
	 * With the warning on, it only remembers the target and shows the dialog, whose OK calls back
	 * here with false. Otherwise it starts the search activity with the YouTube keywords.
	 */
	public void openYouTube(boolean showWarning) {
		if (showWarning) {
	       	mWeblinkOpen = YouTubeActivity.SEARCH_YOUTUBE; 
	       	mWeblinkAlert.show();
		} else {
	   		Intent i = new Intent(this, YouTubeActivity.class);    			
			i.putExtra(YouTubeActivity.KEY_SEARCH_TYPE, YouTubeActivity.SEARCH_YOUTUBE);
			i.putExtra(YouTubeActivity.KEY_KEYWORDS, mYoutubeSearchString);
	        startActivity(i);
		}
	}

	/**
	 * Same flow as openYouTube, but with the Wikipedia search type and search string.
	 */
	public void openWiki(boolean showWarning) {
		if (showWarning) {
	       	mWeblinkOpen = YouTubeActivity.SEARCH_WIKI; 
	       	mWeblinkAlert.show();
		} else {
	   		Intent i = new Intent(this, YouTubeActivity.class);    			
			i.putExtra(YouTubeActivity.KEY_SEARCH_TYPE, YouTubeActivity.SEARCH_WIKI);
			i.putExtra(YouTubeActivity.KEY_KEYWORDS, mWikiSearchString);
	        startActivity(i);
		}
	}

	/**
	 * Turns the warning off for this activity at once, and saves that choice in the preferences
	 * that onCreate reads. A failure while saving is ignored, so the in-memory flag stays off.
	 */
	public void disableWeblinksWarning() {
		try {
        	mShowWeblinksWarningAgain = false;
			SharedPreferences settings = getSharedPreferences("quiz_prefs", 0);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean(WEBLINKS_WARNING_PREF, false);
	        editor.commit();
		} catch (Exception e) {
			
		}
	}
}
