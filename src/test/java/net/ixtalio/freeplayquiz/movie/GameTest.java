/*
 * Plays the quiz through its screens as a user would. Each test reaches a game through the
 * QuizTestCase helpers and answers by clicking a visible right or wrong answer button. It then
 * checks the labels, icons, stored progress, jokers and sounds that follow. Stored state is read
 * through the static QuizDB.dbHelper, which the base class closes and clears before every test.
 * Sound checks pair each entry of GameRes.mSoundResources with the media player at the same index
 * in mPlayers.
 */
package net.ixtalio.freeplayquiz.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends QuizTestCase {

    @Test
    public void newQuizConfirmsWhenAGameCanBeResumedThenAsksTheType() {
        ActivityController<MainMenuListActivity> c = startMenu();
        // The flag is set after the menu has been built, so the pause and resume cycle lets the
        // menu read it again before the first item is clicked.
        QuizDB.dbHelper.setGameCanResume(true);
        c.pause().resume();
        clickItem(c.get(), 0);
        // With a resumable game, item 0 first shows a confirmation message; accepting it opens the
        // game type dialog, where round is the preselected choice.
        assertEquals(c.get().getString(R.string.ui_new_game_text), shadowOf(latestAlert()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(((RadioButton) latestAlert().findViewById(R.id.game_type_round)).isChecked());
        ((RadioButton) latestAlert().findViewById(R.id.game_type_continuous)).setChecked(true);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        // The chosen action and type reach QuestionActivity as int extras; the -1 default makes a
        // missing extra fail the comparison.
        assertEquals(QuestionActivity.GAME_NEW, i.getIntExtra(QuestionActivity.GAME_ACTION, -1));
        assertEquals(QuestionActivity.GAME_TYPE_CONTINUOUS, i.getIntExtra(QuestionActivity.GAME_TYPE, -1));
    }

    @Test
    public void answeringShowsRightOrWrong() {
        QuestionActivity a = newGame(R.id.game_type_round).get();
        assertEquals("Question 1 of 10", text(a, R.id.question_number));
        // A round has ten questions, and Next stays disabled until an answer has been picked.
        assertFalse(a.findViewById(R.id.next_question_button).isEnabled());
        answer(a, true);
        // After answering, the question number label shows the verdict, and the score counts right
        // answers out of the round's ten.
        assertEquals("Correct!", text(a, R.id.question_number));
        assertEquals("Score: 1 of 10", text(a, R.id.quiz_progress));
        String right = rightAnswer(a);
        // With show-answers on, all three answer texts are visible, and each carries a tick if it
        // matches the right answer and a cross otherwise.
        for (int id : ANSWER_TEXTS) {
            TextView t = (TextView) a.findViewById(id);
            assertEquals(View.VISIBLE, t.getVisibility());
            assertEquals(t.getText().toString().equals(right) ? R.drawable.tick : R.drawable.cross, icon(t));
        }
        // The same button that submitted the answer now moves on to question 2.
        next(a);
        assertEquals("Question 2 of 10", text(a, R.id.question_number));
        answer(a, false);
        assertEquals("Wrong!", text(a, R.id.question_number));
        // A wrong answer leaves the score at 1.
        assertEquals("Score: 1 of 10", text(a, R.id.quiz_progress));
    }

    @Test
    public void questionImageIsShownFromTheAssets() {
        MainMenuListActivity menu = startMenu().get();
        // Questions 2 up to the total are cleared in the progress database before the game starts,
        // and the test expects the first question shown to be the one whose image column is
        // jaws.png.
        for (int id = 2; id <= QuizDB.dbHelper.getTotalQuestions(); id++) {
            QuizDB.dbHelper.clearQuestion(id);
        }
        QuestionActivity a = newGame(menu, R.id.game_type_round).get();
        assertEquals("jaws.png", questionColumn(a, "image"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.question_image).getVisibility());
        answer(a, true);
        next(a);
        // The question that follows has no image, so the image view is removed from the layout
        // rather than left empty.
        assertEquals(View.GONE, a.findViewById(R.id.question_image).getVisibility());
    }

    @Test
    public void roundWonWithHalfRightGoesOnWithOneMoreJoker() {
        QuestionActivity a = newGame(R.id.game_type_round).get();
        for (int i = 0; i < 10; i++) {
            // Indexes 0, 2, 4, 6 and 8 are answered right, giving 5 of 10, which counts as a win:
            // progress becomes 5 and one round is recorded as cleared.
            answer(a, i % 2 == 0);
            next(a);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.round_clear_layout).getVisibility());
        assertEquals("5 of 10", text(a, R.id.round_clear_score));
        assertEquals(a.getString(R.string.in_game_round_win), text(a, R.id.round_clear_text));
        assertEquals(5, QuizDB.dbHelper.getProgress());
        assertEquals(1, QuizDB.dbHelper.getMaximumRoundsCleared());
        a.findViewById(R.id.next_round_button).performClick();
        assertEquals("Round 2", text(a, R.id.question_round_number));
        assertEquals("Question 1 of 10", text(a, R.id.question_number));
        // Menu item 0 uses a joker, and the toast gives the count left after the use, so 2 here
        // means 3 were on hand after winning one round.
        shadowOf(a).clickMenuItem(0);
        assertEquals("2 jokers left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roundLostFinishesTheGame() {
        ActivityController<QuestionActivity> c = newGame(R.id.game_type_round);
        QuestionActivity a = c.get();
        for (int i = 0; i < 10; i++) {
            // The first four answers are right and the last six wrong; 4 of 10 is a loss, and the
            // round button becomes Finish game.
            answer(a, i < 4);
            next(a);
        }
        assertEquals("4 of 10", text(a, R.id.round_clear_score));
        assertEquals(a.getString(R.string.in_game_round_lose), text(a, R.id.round_clear_text));
        assertEquals(a.getString(R.string.cmd_finish_game), text(a, R.id.next_round_button));
        a.findViewById(R.id.next_round_button).performClick();
        assertTrue(a.isFinishing());
        // The pause comes after the finish click so the checks see what is stored once the
        // activity leaves the foreground: no resumable game, and progress and best round back at
        // 0.
        c.pause();
        assertFalse(QuizDB.dbHelper.getGameCanResume());
        assertEquals(0, QuizDB.dbHelper.getProgress());
        assertEquals(0, QuizDB.dbHelper.getMaximumRoundsCleared());
    }

    @Test
    public void continuousGameMarksARightAnswerAtOnce() {
        QuestionActivity a = newGame(R.id.game_type_continuous).get();
        assertEquals("Question 1", text(a, R.id.question_number));
        // Continuous games show a plain question count with no round label.
        assertEquals(View.GONE, a.findViewById(R.id.question_round_number).getVisibility());
        answer(a, true);
        assertEquals(1, QuizDB.dbHelper.getProgress());
        // Progress rises to 1 as soon as the right answer is given, out of the 109 questions in
        // the database.
        assertEquals("Answered: 1 of 109", text(a, R.id.quiz_progress));
        next(a);
        answer(a, false);
        assertEquals(1, QuizDB.dbHelper.getProgress());
        // A continuous game offers no joker item in its options menu.
        assertNull(optionsMenu(a).findItem(0));
    }

    @Test
    public void jokersHideWrongAnswersTwiceAQuestion() {
        QuestionActivity a = newGame(R.id.game_type_round).get();
        // Two rounds won with every answer right, each followed by starting the next round, build
        // up the jokers spent below.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 10; i++) {
                answer(a, true);
                next(a);
            }
            a.findViewById(R.id.next_round_button).performClick();
        }
        shadowOf(a).clickMenuItem(0);
        // The first use leaves 3, so four were on hand after two won rounds.
        assertEquals("3 jokers left", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(0);
        assertEquals("2 jokers left", ShadowToast.getTextOfLatestToast());
        answer(a, true);
        next(a);
        // Two jokers went on the first question; the right answer is read before the next pair, so
        // it belongs to the question those two act on.
        String right = rightAnswer(a);
        shadowOf(a).clickMenuItem(0);
        assertEquals("1 joker left", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(0);
        assertEquals("No jokers left", ShadowToast.getTextOfLatestToast());
        // Two uses on one question leave exactly one of the three answer buttons visible, and it
        // holds the right answer; with no jokers left, the joker item is gone from the menu.
        int shown = 0;
        for (int id : new int[] {R.id.question_answer_1, R.id.question_answer_2, R.id.question_answer_3}) {
            RadioButton b = (RadioButton) a.findViewById(id);
            if (b.getVisibility() == View.VISIBLE) {
                shown++;
                assertEquals(right, b.getText().toString());
            }
        }
        assertEquals(1, shown);
        assertNull(optionsMenu(a).findItem(0));
    }

    @Test
    public void countdownAnswersTheQuestionWhenItRunsOut() throws Exception {
        // With the countdown on, the picked answer is submitted when time runs out. The loop waits
        // up to 150 × 100 ms, about 15 s of real time, idling the main looper each step so posted
        // timer callbacks run, and stops early once "Correct!" shows.
        setPref(PrefsActivity.PREF_COUNTDOWN, true);
        QuestionActivity a = newGame(R.id.game_type_round).get();
        answerButton(a, true).performClick();
        for (int i = 0; i < 150 && !text(a, R.id.question_number).equals("Correct!"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Correct!", text(a, R.id.question_number));
    }

    @Test
    public void showAnswersOffShowsOnlyTheChosenAnswer() {
        // With show-answers off, only the first answer text is used: it shows the chosen answer
        // with a cross, and the other two are removed.
        setPref(PrefsActivity.PREF_SHOW_ANSWERS, false);
        QuestionActivity a = newGame(R.id.game_type_round).get();
        String chosen = answerButton(a, false).getText().toString();
        answer(a, false);
        TextView shown = (TextView) a.findViewById(R.id.question_answer_1_text);
        assertEquals(chosen, shown.getText().toString());
        assertEquals(R.drawable.cross, icon(shown));
        assertEquals(View.GONE, a.findViewById(R.id.question_answer_2_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.question_answer_3_text).getVisibility());
    }

    @Test
    public void soundsPlayWhenTheSettingIsOn() {
        QuestionActivity a = newGame(R.id.game_type_round).get();
        // start_quiz plays when the game opens, and correct plays after a right answer.
        assertTrue(playing(R.raw.start_quiz));
        answer(a, true);
        assertTrue(playing(R.raw.correct));
        // as on a device, a player started in the wrong state goes to its error state
        for (MediaPlayer p : mPlayers) shadowOf(p).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Once stopped, the same player must start again: playSound reports true and the player is
        // playing, even with state errors emulated.
        GameRes.stopSound(R.raw.correct);
        assertTrue(GameRes.playSound(R.raw.correct));
        assertTrue(playing(R.raw.correct));
        next(a);
        // Using a joker plays its own sound.
        shadowOf(a).clickMenuItem(0);
        assertTrue(playing(R.raw.joker));
        answer(a, false);
        assertTrue(playing(R.raw.incorrect));
    }

    @Test
    public void soundsStaySilentWhenTheSettingIsOff() {
        // Turning the sound preference off before the game starts keeps every player silent.
        setPref(PrefsActivity.PREF_SOUND, false);
        QuestionActivity a = newGame(R.id.game_type_round).get();
        answer(a, true);
        assertFalse(playing(R.raw.start_quiz));
        assertFalse(playing(R.raw.correct));
    }

    @Test
    public void leavingSavesTheGameAndResumeRestoresIt() {
        ActivityController<QuestionActivity> c = newGame(R.id.game_type_round);
        answer(c.get(), true);
        next(c.get());
        String question = text(c.get(), R.id.question_text);
        // The wrong answer is only selected, not submitted, so the test also checks that the
        // pending selection is saved.
        answerButton(c.get(), false).performClick();
        // Tearing the activity down stores the game, so the resume flag is set afterwards.
        c.pause().stop().destroy();
        assertTrue(QuizDB.dbHelper.getGameCanResume());

        ActivityController<MainMenuListActivity> menu = Robolectric.buildActivity(MainMenuListActivity.class).setup();
        // With a resumable game, the menu lists six items instead of five, and item 1 resumes.
        assertEquals(6, menu.get().getListView().getAdapter().getCount());
        clickItem(menu.get(), 1);
        c = startNext(menu.get(), QuestionActivity.class);
        assertEquals(question, text(c.get(), R.id.question_text));
        assertEquals("Question 2 of 10", text(c.get(), R.id.question_number));
        assertEquals("Score: 1 of 10", text(c.get(), R.id.quiz_progress));
        assertTrue(answerButton(c.get(), false).isChecked());

        // recreate puts the activity through a configuration change; the question and the
        // selection must survive that as well.
        c.recreate();
        assertEquals(question, text(c.get(), R.id.question_text));
        assertTrue(answerButton(c.get(), false).isChecked());
    }

    @Test
    public void questionsDatabaseCopyIsReplacedOnlyWhenOlder() {
        Context context = RuntimeEnvironment.getApplication();
        // The first createDatabase copies the bundled questions, and rows above id 10 are then
        // deleted straight from the copy, leaving 10.
        new QuestionsDB(context).createDatabase();
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(context.getDatabasePath("questions.db").getPath(), null, 0);
        copy.execSQL("DELETE FROM Question WHERE _id > 10");
        copy.close();
        SharedPreferences prefs = context.getSharedPreferences(PrefsActivity.PREFS_NAME, 0);

        // A second createDatabase with the stored version unchanged keeps the trimmed copy, so 10
        // questions remain.
        QuestionsDB db = new QuestionsDB(context);
        db.createDatabase();
        assertEquals(10, db.getTotalQuestions());
        db.close();

        // Setting the stored version to "11" makes the next createDatabase replace the copy: all
        // 109 questions return, and the version reads "12" afterwards.
        prefs.edit().putString("DatabaseVersion", "11").commit();
        db = new QuestionsDB(context);
        db.createDatabase();
        assertEquals(109, db.getTotalQuestions());
        assertEquals("12", prefs.getString("DatabaseVersion", null));
        db.close();
    }

    /**
     * Answer text views that show the result after answering, each with a tick or cross as its
     * left drawable.
     */
    private static final int[] ANSWER_TEXTS = {R.id.question_answer_1_text, R.id.question_answer_2_text, R.id.question_answer_3_text};

    /**
     * Gives the resource id the left compound drawable was created from, which tells tick from
     * cross.
     */
    private static int icon(TextView t) {
        return shadowOf(t.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Finds the player for a sound by its index in GameRes.mSoundResources, since mPlayers is
     * filled in that order; a sound missing from the table counts as not playing.
     */
    private boolean playing(int sound) {
        for (int i = 0; i < GameRes.mSoundResources.length; i++) {
            if (GameRes.mSoundResources[i] == sound) {
                return mPlayers.get(i).isPlaying();
            }
        }
        return false;
    }
}
