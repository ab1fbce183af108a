/*
 * Shows a full-screen panel with the player's quiz progress: questions answered out of the total,
 * plus the highest round count cleared, all read from the shared QuizDB helper. onCreate decodes
 * the background bitmap, reads the stats, builds the custom view and plays a sound unless the
 * "sound" preference (default true) is off. The options menu offers a reset that, once confirmed,
 * clears progress, the round count and the resume flag in the database, then pushes the new values
 * into the view so it redraws.
 */
package net.ixtalio.freeplayquiz.movie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import net.ixtalio.api.IxtalioTools;

/**
 * Displays a popup box with how far through the quiz they are, and how many questions
 * they've already got right.
 */
public class ProgressActivity extends Activity {

	private ProgressView mProgressView;
	// Some background graphics to hold the progress panel.
	public Bitmap 	mProgressBackgroundBitmap;
	private QuizDB quizDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get preferences for sound.
        SharedPreferences settings = getSharedPreferences("quiz_prefs", 0);
        boolean useSound = settings.getBoolean("sound", true);
		
        try {
        	mProgressBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_panel_bg);
    	} catch (Exception e) {
    	}
		
		// Relies on a QuizDB having already been constructed, since its constructor is what stores
		// itself in this static field.
		quizDb = QuizDB.dbHelper;
		int maxRound = quizDb.getMaximumRoundsCleared(); 
		mProgressView = new ProgressView(this, quizDb.getProgress(), quizDb.getTotalQuestions(), maxRound);
		setContentView(mProgressView);
		
        if (useSound) {
            GameRes.playSound(R.raw.end_quiz_win);
        }
	}
	
	/**
	 * Creates a menu option for resetting the quiz.
	 * 
	 * @param menu the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// onPrepareOptionsMenu runs every time the menu is shown, so the group is removed first;
		// otherwise a further reset item would be added on each opening.
		menu.removeGroup(0);
		MenuItem resetItem = menu.add(0, 0, 0, R.string.ui_quiz_reset_menu);
		resetItem.setIcon(android.R.drawable.ic_menu_revert);
        return true;
	}

	/**
	 * Handle the reset option.
	 * @param item Which menu item.
	 * @return True (consumed), or false (not consumed).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Matches the item id 0 given to menu.add in onPrepareOptionsMenu.
	        case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.ui_quiz_reset_title);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(R.string.ui_quiz_reset_text);
				builder.setPositiveButton(R.string.cmd_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						resetQuiz();
					}
				});
				// A null listener means "No" only dismisses the dialog.
				builder.setNegativeButton(R.string.cmd_no, null);
				builder.show();
				return true;
			default:
		    	return false;
	    }
	}

	private void resetQuiz()
	{
		// Clear the progress.
		quizDb.resetProgress();
		quizDb.setMaximumRoundsCleared(0);
		quizDb.setGameCanResume(false);
		// Redraw with empty progress.
		mProgressView.setProgress(quizDb.getProgress(), quizDb.getTotalQuestions(), 0);
		// Notify user.
		Toast t = Toast.makeText(this, R.string.ui_quiz_reset, Toast.LENGTH_SHORT);
		t.show();
	}
	
	/**
	 * Nested class renders progress stats onscreen.
	 */
	private class ProgressView extends View {
		
		private ProgressActivity parent;

		private int mProgress = 0;
		private int mTotalQuestions = 0;
		private int mMaximumRound = 0;
		private DisplayMetrics metrics;
		
		/**
		 * Cached display strings; l2 and l4 have the numbers formatted in when they are built, so
		 * they must be rebuilt whenever those numbers change.
		 */
		private String l1, l2, l3, l4;
		
		public ProgressView(ProgressActivity activity, int progress, int totalQuestions, int maxRound) {
			super(activity);
		    
			parent = activity;
			mProgress = progress;
			mTotalQuestions = totalQuestions;
			mMaximumRound = maxRound;
			
			metrics = new DisplayMetrics();
		    // The display density captured here is what dp2px scales by.
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    
		    // Build the header and progress lines.
		    l1 = getResources().getString(R.string.ui_quiz_progress_line1);
		    l2 = String.format(getResources().getString(R.string.ui_quiz_progress_line2), mProgress, mTotalQuestions);
		    l3 = getResources().getString(R.string.ui_quiz_progress_line3);
		    l4 = String.format(getResources().getString(R.string.ui_quiz_progress_line4), mMaximumRound);
		}
		
		public void setProgress(int progress, int totalQuestions, int maxRound) {
			mProgress = progress;
			mTotalQuestions = totalQuestions;
			mMaximumRound = maxRound;
		    l1 = getResources().getString(R.string.ui_quiz_progress_line1);
		    l2 = String.format(getResources().getString(R.string.ui_quiz_progress_line2), mProgress, mTotalQuestions);
		    l3 = getResources().getString(R.string.ui_quiz_progress_line3);
		    l4 = String.format(getResources().getString(R.string.ui_quiz_progress_line4), mMaximumRound);
			// Schedules onDraw so the rebuilt lines appear.
			invalidate();
		}

		/**
		 * Draw the progress panel and the progress text.
		 * 
		 * @param c Canvas
		 */
		@Override
		public void onDraw(Canvas c) {

			// Draw background.
			c.drawBitmap(
					mProgressBackgroundBitmap, 
					(c.getWidth() - mProgressBackgroundBitmap.getWidth()) / 2,
					(c.getHeight() - mProgressBackgroundBitmap.getHeight()) / 2,
					null);

			// Draw panel.
			c.drawBitmap(
					GameRes.mProgressPanelBitmap, 
					(c.getWidth() - GameRes.mProgressPanelBitmap.getWidth()) / 2,
					(c.getHeight() - GameRes.mProgressPanelBitmap.getHeight()) / 2,
					null);

			// Render string
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(dp2px(20));

			p.setTextAlign(Paint.Align.CENTER);
			int lineHeight = IxtalioTools.fontHeight(p); 
			// Centre of the text block, nudged up by a fiftieth of the canvas height.
			int middleY = getHeight() / 2 - c.getHeight() / 50; 
			// Leaves room for five rows (three lines, a blank row, then l4 at row 4); e.g.
			// lineHeight 30 and middleY 400 give 325, or 355 for the three-row case below.
			int textTop = middleY - lineHeight * 5 / 2;
			if (mMaximumRound <= 0) {
				// Just show three lines if rounds haven't been cleared.
				textTop = middleY - lineHeight * 3 / 2;
			}
			
			// Draw two offset strings to make an embossed effect.  
			int offset = dp2px(1);
			// At low densities dp2px(1) truncates to 0 (density 0.75 gives 0), which would hide
			// the shadow, so at least one pixel is used.
			if (offset == 0) {
				offset = 1;
			}
			// drawText positions by baseline, so the baseline distance is added to put the top of
			// the first line at textTop.
			textTop += IxtalioTools.fontBaseline(p);
			// Grey shadow pass, shifted down and right; the blue pass drawn afterwards sits on top
			// at the exact position.
			p.setColor(0xFF666666);
		    c.drawText(l1, c.getWidth() / 2 + offset, textTop + offset, p);
			c.drawText(l2, c.getWidth() / 2 + offset, textTop + lineHeight* 1 + offset, p);
			c.drawText(l3, c.getWidth() / 2 + offset, textTop + lineHeight* 2 + offset, p);
			// l4 uses a smaller size, but row spacing still comes from the 20dp lineHeight.
			p.setTextSize(dp2px(16));
			if (mMaximumRound > 0) {
				c.drawText(l4, c.getWidth() / 2 + offset, textTop + lineHeight* 4 + offset, p);
			}
			
			// Restores the 20dp size that the shadow pass changed to 16dp.
			p.setTextSize(dp2px(20));
			p.setColor(0xFF33CCFF);
		    c.drawText(l1, c.getWidth() / 2, textTop, p);
			c.drawText(l2, c.getWidth() / 2, textTop + lineHeight* 1, p);
			c.drawText(l3, c.getWidth() / 2, textTop + lineHeight* 2, p);
			p.setTextSize(dp2px(16));
			if (mMaximumRound > 0) {
				c.drawText(l4, c.getWidth() / 2, textTop + lineHeight* 4, p);
			}
		}
		
	    private int dp2px(int dp)
	    {
	    	// The cast truncates toward zero, e.g. 20dp at density 1.5 gives 30px.
	    	return (int)(dp * metrics.density);
	    }
	}
}
