package net.ixtalio.freeplayquiz.movie;

import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * Manages the database of questions.
 */
public class QuestionsDB extends SQLiteOpenHelper {
	
	// DB
	private static String DB_PATH = "/data/data/net.ixtalio.quiz.generic/databases/";
	
	/**
	 * Raising this makes createDatabase recopy the asset over any installed copy whose version
	 * saved in preferences is lower; onUpgrade is empty, so nothing else uses it for migration.
	 */
	private static final int DATABASE_VERSION = 12;
	private static final String DATABASE_NAME = "questions.db";
	private static final String DATABASE_SRC_NAME = "questions.db";
	
	private static final String QUESTION_TABLE_NAME = "Question";
	
	public static QuestionsDB dbHelper = null;

	private SQLiteDatabase db = null;
	private Context mContext = null;
	
	private int mTotalQuestions = -1;
	
	/**
	 * Constructor.
	 * @param context Context.
	 */
	public QuestionsDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		dbHelper = this;
        // Replaces the static default with this context's full file path, which the existence
        // check, the copy and every open use.
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
	}
	
	/**
	 * The tables come from the copied asset; nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Creates an empty database on the system and rewrites it with your own database
	 * if DB hasn't been copied yet, or if the stored version is older than
	 * the source one in the APK. 
	 */
	public void createDatabase() {
		boolean dbExist = checkDataBase();
		// Zero when nothing was saved or the saved text is not a number, so a first install always
		// counts as older.
		int dbVersion = getDatabaseVersion();
		
		if (!dbExist) {
			//By calling this method and empty database will be created into the default
			// system path of your application so we are gonna be able to overwrite that
			// database with our database.
			Log.d(getClass().getName(), "Questions database doesn't exist, copying default ...");
			// Makes the helper create the database file and its folder first, so the
			// FileOutputStream in copyDataBase can open the path.
			this.getReadableDatabase();
	    	try { 
	    		copyDataBase();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		// This is an Error, not an Exception, so the catch (Exception) in Quiz.init does
	    		// not intercept it.
	    		throw new Error("Error copying database: " + e.toString());
	    	}
		} else if (dbVersion < DATABASE_VERSION) {
			// Overwrite the old one with the default.
			Log.d(getClass().getName(), "Questions database version " + dbVersion + " < " + DATABASE_VERSION + ", overwriting ...");
			this.getReadableDatabase();
	    	try { 
	    		copyDataBase();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		throw new Error("Error copying database: " + e.toString());
	    	}
		} else {
			Log.d(getClass().getName(), "Questions database up-to-date (v" + dbVersion + ")");
		}
	}
 
	/**
	 * Check if a database exists in the /data/data/~/databases/ folder.
	 * @return True if database exists already, false if it doesn't.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try{
			// Any SQLiteException, whether the file is missing or unreadable, counts as not
			// existing.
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
	 * Obtain the version number of the copied DB, as stored in the shared preferences.
	 */
	private int getDatabaseVersion() {
		int ret = 0;
        try {
        	SharedPreferences settings = mContext.getSharedPreferences("quiz_prefs", 0);
        	String str = settings.getString("DatabaseVersion", "0");
        	ret = Integer.parseInt(str);
        } catch (Exception e) {
        	// Return 0.
        }
        return ret;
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

		// Update the database version field in Shared Preferences.
		SharedPreferences settings = mContext.getSharedPreferences("quiz_prefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Saved only after the copy finishes; if copying throws, the old version stays and the
		// copy is tried again on the next start.
		editor.putString("DatabaseVersion", Integer.toString(DATABASE_VERSION));
		editor.commit();
	}
 
	public void openDataBase() throws SQLException {		
		// Open the database
		db = SQLiteDatabase.openDatabase(
				DB_PATH,
				null,
				SQLiteDatabase.OPEN_READONLY);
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
			// Opens lazily, read-only, on first use or after close().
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
		
		// Null when the SQL fails; callers must check it and close any cursor they get.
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
	 * Return the data about the question in the specified position.
	 * 
	 * @param questionNumber Which question to get.
	 * @return Cursor with details.
	 */
	public Cursor getQuestion(int questionNumber) {
		// The cursor is empty if no row has that _id, or null on SQL error.
		Cursor c = performQuery("SELECT * FROM " + QUESTION_TABLE_NAME + " WHERE _id=" + questionNumber);
		return c;
	}
	
	/**
	 * Get the number of questions in the database - cached in this method.
	 * 
	 * @return Number of questions.
	 */
	public int getTotalQuestions() {
		// -1 marks "not yet counted"; once set, the count is never refreshed for this object.
		if (mTotalQuestions == -1) {
			Cursor c = performQuery("SELECT COUNT(*) FROM " + QUESTION_TABLE_NAME);
			// If the query fails, 0 is cached and returned from then on.
			mTotalQuestions = 0;
			if (c != null) {
				c.moveToFirst();
				mTotalQuestions = c.getInt(0);
				c.close();
			}
		}
		return mTotalQuestions;
	}
	
	@Override
	public synchronized void close() 
	{
		// super.close() closes only the helper's own connection; the one opened by openDataBase is
		// closed separately below.
		super.close();
		// Close the database
		if (db != null && db.isOpen()) {
			Log.d(getClass().getName(), "Closing database");
			db.close();
		}
	}
}
