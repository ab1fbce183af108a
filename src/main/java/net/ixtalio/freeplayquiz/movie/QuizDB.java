package net.ixtalio.freeplayquiz.movie;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Manages the database of which questions are answered, required for the persistent
 * storage of the quiz.
 */
public class QuizDB extends SQLiteOpenHelper {
	// DB
	private static String DB_PATH = "/data/data/net.ixtalio.quiz.generic/databases/quiz.db";
	
	/**
	 * onUpgrade is empty and createDatabase ignores this value, so raising it changes neither
	 * schema nor data.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "quiz.db";
	private static final String DATABASE_SRC_NAME = "quiz.db";
	
	private static final String QUESTION_STATE_TABLE_NAME = "QuestionState";
	private static final String QUIZ_STATS_TABLE_NAME = "QuizStats";
	
	/**
	 * Keys stored in the name column of QuizStats, one row per key.
	 */
	private static final String QUIZ_STATS_GAME_RESUME = "canresume";
	private static final String QUIZ_STATS_MAX_ROUND = "maxrounds";

	/**
	 * Values stored in QuestionState.state.
	 */
	public static final int UNANSWERED = 0;
	public static final int ANSWERED = 1;
	
	public static QuizDB dbHelper = null;

	private SQLiteDatabase db = null;
	private Context mContext = null;
	
	private static final String CREATE_TABLE_QUESTION_STATE = 
		"CREATE TABLE IF NOT EXISTS " +
		QUESTION_STATE_TABLE_NAME +
		"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		"state INTEGER DEFAULT 0);";
	
	/**
	 * IF NOT EXISTS leaves a table already present in the copied asset untouched.
	 */
	private static final String CREATE_TABLE_QUIZ_STATS = 
		"CREATE TABLE IF NOT EXISTS " +
		QUIZ_STATS_TABLE_NAME +
		"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		"name TEXT NOT NULL, " +
		"value INTEGER DEFAULT 0);";
	
	private int mTotalQuestions = -1;
	
	/**
	 * Constructor.
	 * @param context Context.
	 */
	public QuizDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		dbHelper = this;
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Creates an empty database on the system and rewrites it with your own database
	 * if it's not already there. 
	 */
	public void createDatabase() {
		// Only a missing file triggers the copy; an existing one, holding the player's progress,
		// is never overwritten.
		boolean dbExist = checkDataBase();
		
		if (!dbExist) {
			//By calling this method and empty database will be created into the default
			// system path of your application so we are gonna be able to overwrite that
			// database with our database.
			Log.d(getClass().getName(), "Database doesn't exist, copying default ...");
			this.getReadableDatabase();
	    	try { 
	    		copyDataBase();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		throw new Error("Error copying database: " + e.toString());
	    	}
	    	// Create the stats table.
	    	openDataBase();
	    	// Run directly rather than through performUpdate, so a failure throws instead of only
	    	// being logged.
	    	db.execSQL(CREATE_TABLE_QUIZ_STATS);
		}
	}
 
	/**
	 * Check if a database exists in the /data/data/~/databases/ folder.
	 * @return True if database exists already, false if it doesn't.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);	
		}catch(SQLiteException e){
			// Database doesn't exist.
		}
 
		if (checkDB != null){		
			checkDB.close();
		}
 
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database
	 * in the system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 */
	private void copyDataBase() throws IOException {
		//Open your local db as the input stream.
		InputStream myInput = mContext.getAssets().open(DATABASE_SRC_NAME);
 
		// Path to the just created empty db.
		String outFileName = DB_PATH;
 
		// Open the empty db as the output stream.
		OutputStream myOutput = new FileOutputStream(outFileName);
 
		// Transfer bytes from the input file to the output file.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer, 0, buffer.length))>0){
			myOutput.write(buffer, 0,length);
		}
 
		// Close the streams.
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
 
	/**
	 * Read-write, since progress and stats are written through this connection.
	 */
	public void openDataBase() throws SQLException {		
		// Open the database
		db = SQLiteDatabase.openDatabase(
				DB_PATH,
				null,
				SQLiteDatabase.OPEN_READWRITE);
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Perform a query on the database.
	 * 
	 * @param query SQL query string.
	 * @return Cursor with results.
	 */
	private Cursor performQuery(String query) {
		Cursor c = null;
		
		try {
			if (db == null || !db.isOpen()) {
				openDataBase();
				Log.d(getClass().getName(), "Opening database");
			}
			Log.d(getClass().getName(), "SQL Query: " + query);
			c = db.rawQuery(query, null);
		} 
		catch (SQLException e) {
			Log.e(getClass().getName(), "SQL Error (" + query + "): " + e.toString());
		}
		
		// Null when the SQL fails; every caller checks before reading.
		return c;
	}

	/**
	 * Perform an update on the database.
	 * 
	 * @param query SQL query string.
	 */
	private void performUpdate(String query) {
		
		try {
			if (db == null || !db.isOpen()) {
				openDataBase();
				Log.d(getClass().getName(), "Opening database");
			}
			Log.d(getClass().getName(), "SQL Update: " + query);
			db.execSQL(query);
		} 
		catch (SQLException e) {
			Log.e(getClass().getName(), "SQL Error (" + query + "): " + e.toString());
		}
	}

	
	/**
	 * Get the number of questions in the database - cached in this method.
	 * 
	 * @return Number of questions.
	 */
	public int getTotalQuestions() {
		// One QuestionState row per question, so its row count is the total; cached after the
		// first call, with 0 cached on failure.
		if (mTotalQuestions == -1) {
			Cursor c = performQuery("SELECT COUNT(*) FROM " + QUESTION_STATE_TABLE_NAME);
			mTotalQuestions = 0;
			if (c != null) {
				c.moveToFirst();
				mTotalQuestions = c.getInt(0);
				c.close();
			}
		}
		return mTotalQuestions;
	}

	/**
	 * Get the number of questions answered so far.
	 * 
	 * @return Number of questions.
	 */
	public int getProgress() {
		// Only rows with state ANSWERED count; 0 if the query fails.
		Cursor c = performQuery("SELECT COUNT(*) FROM " + QUESTION_STATE_TABLE_NAME + " WHERE state=" + ANSWERED);
		int rowCount = 0;
		if (c != null) {
			c.moveToFirst();
			rowCount = c.getInt(0);
			c.close();
		}
		return rowCount;
	}

	/**
	 * Clear the whole quiz.
	 */
	public void resetProgress() {
		// No WHERE clause, so every question returns to UNANSWERED; rows stay, so the total is
		// unchanged.
		performUpdate("UPDATE " + QUESTION_STATE_TABLE_NAME + " SET state=" + UNANSWERED);
	}
	
	/**
	 * Mark a question as answered.
	 * 
	 * @param questionNumber Which question we got right.
	 */
	public void clearQuestion(int questionNumber) {
		// Does nothing if no row has that _id.
		performUpdate("UPDATE " + QUESTION_STATE_TABLE_NAME + " SET state=" + ANSWERED + " WHERE _id=" + questionNumber);
	}
	
	/**
	 * Set whether the game is valid for resuming.  
	 * 
	 * @param value Whether the game is resumable (true), or not (false).
	 */
	public void setGameCanResume(boolean value) {
		setQuizStat(QUIZ_STATS_GAME_RESUME, (value ? 1 : 0));
	}

	/**
	 * Get whether the game is valid for resuming.  
	 * 
	 * @return Whether the game is resumable (true), or not (false).
	 */
	public boolean getGameCanResume() {
		int v = getQuizStat(QUIZ_STATS_GAME_RESUME);
		// Anything other than 1, including a missing row read as 0, means not resumable.
		return (v == 1);
	}

	/**
	 * Set the maximum number of rounds cleared.  
	 * 
	 * @param value The number of rounds.
	 */
	public void setMaximumRoundsCleared(int value) {
		setQuizStat(QUIZ_STATS_MAX_ROUND, value);
	}

	/**
	 * Get the maximum number of rounds cleared.  
	 * 
	 * @return The number of rounds.
	 */
	public int getMaximumRoundsCleared() {
		return getQuizStat(QUIZ_STATS_MAX_ROUND);
	}

	/**
	 * Returns 0 when the row is missing or the query fails, so unset stats read as 0.
	 */
	private int getQuizStat(String name) {
		Cursor c = performQuery("SELECT value FROM " + 
				QUIZ_STATS_TABLE_NAME + 
				" WHERE name='" + name + "'");
		int val = 0;
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				val = c.getInt(0);
			}
			c.close();
		}
		return val;
	}

	/**
	 * Updates the row if the name exists, otherwise inserts, keeping one row per name as long as
	 * stats are only written here. A null cursor from a failed query also takes the insert path.
	 */
	private void setQuizStat(String name, int value) {
		Cursor c = performQuery("SELECT * FROM " + 
				QUIZ_STATS_TABLE_NAME + 
				" WHERE name='" + name + "'");
		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				performUpdate("UPDATE " + QUIZ_STATS_TABLE_NAME + 
						" SET value=" + value + 
						" WHERE name='" + name + "'");
			} else {
				c.close();
				// The value goes in as quoted text, e.g. '1'; with the INTEGER column declared in
				// CREATE_TABLE_QUIZ_STATS, SQLite stores it as the number 1.
				performUpdate("INSERT INTO " + QUIZ_STATS_TABLE_NAME +
						" (name, value) VALUES ('" +
						name + "','" +
						value + "')");
			}
		} else {
			performUpdate("INSERT INTO " + QUIZ_STATS_TABLE_NAME +
					" (name, value) VALUES ('" +
					name + "','" +
					value + "')");
		}
	}
	
	/**
	 * Get an array of random question IDs - the selected questions first tries to get
	 * unanswered questions first. If there are not enough unanswered questions, then
	 * additional questions will be answered questions.
	 * 
	 * @param numQuestions Number of unique questions IDs required.
	 * @return Array of unique question IDs.
	 */
	public int[] getRandomUnansweredQuestionIds(int numQuestions) {
		// Choose questions.
		int[] unanswered = new int[numQuestions];

		// Returns exactly numQuestions entries: unanswered ids in random order, then answered
		// ones. E.g. 10 asked with 7 unanswered fills slots 0-6 from unanswered and 7-9 from
		// answered. Zero gives an empty array; a negative count throws when the array is created.
		int extraQuestionsRequired = 0;
		
		// Create arrays of unanswered questions.
		Vector<Integer> unansweredSorted = new Vector<Integer>();
		Cursor c = performQuery("SELECT _id FROM " + QUESTION_STATE_TABLE_NAME + 
				" WHERE state=" + UNANSWERED);

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while(!c.isAfterLast()) {
					unansweredSorted.addElement(new Integer(c.getInt(0)));
					c.moveToNext();
				}
			}
			c.close();
		}
		
		// Get the unanswered questions.
		for (int i = 0; i < numQuestions; i++) {
			if (unansweredSorted.size() > 0) {
				// Math.random() is below 1, so r runs from 0 to size-1; removing the picked id
				// prevents repeats.
				int r = (int)(Math.random() * unansweredSorted.size());
				unanswered[i] = unansweredSorted.elementAt(r).intValue();
				unansweredSorted.removeElementAt(r);
			} else {
				// Remaining slots, e.g. 10 asked and 7 filled gives 3.
				extraQuestionsRequired = numQuestions - i;
				break;
			}
		}
		
		// Get any additional questions from the list of answered ones, if required.
		if (extraQuestionsRequired > 0) {
			c = performQuery("SELECT _id FROM " + QUESTION_STATE_TABLE_NAME + 
					" WHERE state=" + ANSWERED);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while(!c.isAfterLast()) {
						// The first loop has emptied the vector, so it now holds only answered
						// ids.
						unansweredSorted.addElement(new Integer(c.getInt(0)));
						c.moveToNext();
					}
				}
				c.close();
			}
			// Continues from the first unfilled slot.
			for (int i = numQuestions - extraQuestionsRequired; i < numQuestions; i++) {
				if (unansweredSorted.size() > 0) {
					int r = (int)(Math.random() * unansweredSorted.size());
					unanswered[i] = unansweredSorted.elementAt(r).intValue();
					unansweredSorted.removeElementAt(r);
				} else {
					// We've run out of questions.
					Log.e(getClass().getName(), "Oh dear, seems we've got into some kind of problem");
					// Any slots still unfilled stay 0.
					break;
				}
			}
		}
		return unanswered;
	}
	
	@Override
	public synchronized void close() 
	{
		// super.close() closes only the helper's own connection; the one opened by openDataBase is
		// closed below.
		super.close();
		// Close the database
		if (db != null && db.isOpen()) {
			Log.d(getClass().getName(), "Closing database");
			db.close();
		}
	}
}
