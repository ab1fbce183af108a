/*
 * Runs the app from its splash screen to the main menu. The splash view is drawn frame by frame on
 * an off-screen canvas and tapped, and the test waits until the splash activity records the start
 * of the menu. It then checks that both database files were copied with 109 questions. It also
 * checks that the menu gains a Resume item once a game can be resumed.
 */
package net.ixtalio.freeplayquiz.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import net.ixtalio.api.SplashScreenView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class QuizTest extends QuizTestCase {

    @Test
    public void splashLeadsToMainMenuWithDatabasesCopied() throws Exception {
        ActivityController<Quiz> controller = Robolectric.buildActivity(Quiz.class).setup();
        Quiz quiz = controller.get();
        SplashScreenView splash = quiz.getSplashScreenView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // The tap comes between two batches of frames drawn on a 320×480 bitmap.
        for (int i = 0; i < 30; i++) splash.draw(canvas);
        tap(splash);
        for (int i = 0; i < 60; i++) splash.draw(canvas);
        // the logo times out after 4 s and its timeout thread ends; leaving and coming back goes on
        Thread.sleep(5000);
        controller.pause().resume();
        Intent next = null;
        // Polls up to 200 times at 50 ms intervals, about 10 s, drawing a frame and idling the
        // looper each time until an activity start has been recorded.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            splash.draw(canvas);
            ShadowLooper.idleMainLooper();
            next = shadowOf(quiz).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainMenuListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(quiz.getDatabasePath("quiz.db").exists());
        assertTrue(quiz.getDatabasePath("questions.db").exists());
        assertEquals(109, QuizDB.dbHelper.getTotalQuestions());
        assertEquals(109, QuestionsDB.dbHelper.getTotalQuestions());

        ActivityController<MainMenuListActivity> menu = Robolectric.buildActivity(MainMenuListActivity.class, next).setup();
        ListView list = menu.get().getListView();
        // The menu lists five items normally, and six, with "Resume quiz" at position 1, after it
        // resumes with the flag set.
        assertEquals(5, list.getAdapter().getCount());
        QuizDB.dbHelper.setGameCanResume(true);
        menu.pause().resume();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Resume quiz", list.getAdapter().getItem(1));
    }

    /**
     * Sends only a down event at (10, 10), with no up event after it.
     */
    private static void tap(SplashScreenView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }
}
