/*
 * Gives the quiz tests a shared Robolectric setup and helpers that act as a user would. The
 * helpers open the menu, click list items and dialog buttons, and start a game. They find the
 * right or a wrong answer by looking up the question on screen in the questions database. Before
 * each test, the static database helpers are closed and cleared and the sound resources are
 * purged, and every media player created is recorded in mPlayers. Helpers that move between
 * screens read the intent the current activity recorded and build the next activity from it.
 */
package net.ixtalio.freeplayquiz.movie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Quiz does and drives its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizTestCase {

    /** The media players the app created, in the order of GameRes.mSoundResources. */
    protected final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

    @Before
    public void resetApp() {
        // The static helpers outlive a test, so they are closed and set to null here; tests rely
        // on startMenu's init call to set them again.
        GameRes.purgeResources();
        if (QuizDB.dbHelper != null) QuizDB.dbHelper.close();
        if (QuestionsDB.dbHelper != null) QuestionsDB.dbHelper.close();
        QuizDB.dbHelper = null;
        QuestionsDB.dbHelper = null;
        // decode the placeholder sounds as a device would
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Players are added as they are created, so the list follows creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    }

    /**
     * Writes straight to the app's preference file with commit, so the value is stored before the
     * next activity reads it.
     */
    protected static void setPref(String key, boolean value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefsActivity.PREFS_NAME, 0)
                .edit().putBoolean(key, value).commit();
    }

    /** Loads what the splash screen loads, then opens the main menu. */
    protected static ActivityController<MainMenuListActivity> startMenu() {
        // Only init is called on Quiz, without running its lifecycle, so the data is loaded
        // without the splash animation.
        Robolectric.buildActivity(Quiz.class).get().init();
        return Robolectric.buildActivity(MainMenuListActivity.class).setup();
    }

    protected static void clickItem(MainMenuListActivity menu, int position) {
        ListView list = menu.getListView();
        // Passes a null view and uses the position as the row id as well.
        list.performItemClick(null, position, position);
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickDialog(int whichButton) {
        latestAlert().getButton(whichButton).performClick();
        // Idling the main looper runs whatever the click posted, such as dismissing this dialog or
        // showing the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        // Fails if no activity or a different one was started; the new activity is built with the
        // same intent, so its extras arrive.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    protected static ActivityController<QuestionActivity> newGame(int gameTypeId) {
        return newGame(startMenu().get(), gameTypeId);
    }

    /** Chooses New quiz on the main menu and the given game type. */
    protected static ActivityController<QuestionActivity> newGame(MainMenuListActivity menu, int gameTypeId) {
        // Assumes no resumable game, where item 0 leads straight to the game type dialog; with
        // one, a confirmation would come first.
        clickItem(menu, 0);
        ((RadioButton) latestAlert().findViewById(gameTypeId)).setChecked(true);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return startNext(menu, QuestionActivity.class);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A column of the question on screen, looked up in the questions database. */
    protected static String questionColumn(Activity a, String column) {
        // Matches by question text with HTML stripped, checking ids from 1 up to the total and
        // closing each cursor before the next; the first match wins, and an unmatched text fails
        // the test.
        String question = text(a, R.id.question_text);
        for (int i = 1; i <= QuestionsDB.dbHelper.getTotalQuestions(); i++) {
            Cursor c = QuestionsDB.dbHelper.getQuestion(i);
            c.moveToFirst();
            String q = Html.fromHtml(c.getString(c.getColumnIndex("question"))).toString();
            String value = c.getString(c.getColumnIndex(column));
            c.close();
            if (q.equals(question)) {
                return value;
            }
        }
        throw new AssertionError("question not in the database: " + question);
    }

    protected static String rightAnswer(Activity a) {
        // The right answer comes from the answer1 column, stripped of HTML like the text on
        // screen.
        return Html.fromHtml(questionColumn(a, "answer1")).toString();
    }

    /** The shown answer button that is right, or one that is wrong. */
    protected static RadioButton answerButton(Activity a, boolean right) {
        String answer = rightAnswer(a);
        for (int id : new int[] {R.id.question_answer_1, R.id.question_answer_2, R.id.question_answer_3}) {
            RadioButton b = (RadioButton) a.findViewById(id);
            // Only visible buttons count, so answers hidden by jokers are skipped; for a wrong
            // answer, the first visible wrong button is returned.
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(answer) == right) {
                return b;
            }
        }
        throw new AssertionError("no such answer shown");
    }

    /** Picks the right or a wrong answer and presses Answer. */
    protected static void answer(Activity a, boolean right) {
        answerButton(a, right).performClick();
        // Selecting only marks the choice; the next-question button submits it.
        a.findViewById(R.id.next_question_button).performClick();
    }

    /** The options menu as the activity prepares it. */
    protected static Menu optionsMenu(Activity a) {
        // The fresh RoboMenu is empty until onPrepareOptionsMenu fills it, so it holds only the
        // items the activity offers at that moment.
        Menu menu = new RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    protected static void next(Activity a) {
        a.findViewById(R.id.next_question_button).performClick();
    }
}
