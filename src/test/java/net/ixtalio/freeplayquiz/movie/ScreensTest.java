/*
 * Tests the screens around the game. They cover the progress view and its reset, and a setting
 * changed on the preferences screen being read by the next game. They also cover the help and
 * about screens, the web search links with their disclaimer, and video links. The API helpers in
 * IxtalioTools are tested as well. The progress screen draws its own text, so drawnText renders
 * that view onto a canvas and reads back the strings it drew.
 */
package net.ixtalio.freeplayquiz.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.ixtalio.api.IxtalioTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends QuizTestCase {

    @Test
    public void progressShowsAnsweredQuestionsAndBestRoundAndResets() {
        MainMenuListActivity menu = startMenu().get();
        // Clearing questions 1 to 3 counts them as answered, so progress reads "3 of 109".
        for (int id = 1; id <= 3; id++) {
            QuizDB.dbHelper.clearQuestion(id);
        }
        QuizDB.dbHelper.setMaximumRoundsCleared(2);
        // With no game to resume, item 1 is the progress screen.
        clickItem(menu, 1);
        ProgressActivity p = startNext(menu, ProgressActivity.class).get();
        // The best-round line appears only while a round has been cleared, so it is gone after the
        // reset.
        assertEquals(Arrays.asList("You have answered", "3 of 109", "questions", "Best round cleared: 2"), drawnText(p));

        // Menu item 0 asks for confirmation, and accepting it clears both progress and best round.
        assertTrue(shadowOf(p).clickMenuItem(0));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Quiz reset", ShadowToast.getTextOfLatestToast());
        assertEquals(0, QuizDB.dbHelper.getProgress());
        assertEquals(0, QuizDB.dbHelper.getMaximumRoundsCleared());
        assertEquals(Arrays.asList("You have answered", "0 of 109", "questions"), drawnText(p));
    }

    @Test
    public void settingChangedOnTheSettingsScreenIsReadByTheNextGame() {
        MainMenuListActivity menu = startMenu().get();
        clickItem(menu, 2);
        // Item 2 opens the settings screen for a result.
        Intent i = shadowOf(menu).getNextStartedActivityForResult().intent;
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, i).setup().get();
        CheckBoxPreference showAnswers = (CheckBoxPreference) prefs.findPreference(PrefsActivity.PREF_SHOW_ANSWERS);
        assertTrue(showAnswers.isChecked());
        // Row 4 of the preference list is the show-answers checkbox, and clicking it turns the
        // setting off.
        prefs.getListView().performItemClick(null, 4, 4);
        assertFalse(showAnswers.isChecked());
        prefs.finish();
        // Handing the result back to the menu, even as cancelled, shows the modified-settings
        // toast.
        shadowOf(menu).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertEquals(menu.getString(R.string.ui_modified_settings), ShadowToast.getTextOfLatestToast());

        QuestionActivity a = newGame(menu, R.id.game_type_round).get();
        answer(a, true);
        // The next game reads the new value, so only the first answer text stays after answering.
        assertEquals(View.GONE, a.findViewById(R.id.question_answer_2_text).getVisibility());
    }

    @Test
    public void instructionsShowTheHelpText() {
        MainMenuListActivity menu = startMenu().get();
        clickItem(menu, 3);
        HelpViewActivity help = startNext(menu, HelpViewActivity.class).get();
        // The help asset begins with "<b>How to play", and the screen shows it with the markup
        // dropped.
        assertTrue(text(help, R.id.help_text).startsWith("How to play"));
    }

    @Test
    public void aboutShowsTheVersionAndStaysOpenAcrossRotation() {
        ActivityController<MainMenuListActivity> menu = startMenu();
        clickItem(menu.get(), 4);
        String message = shadowOf(latestAlert()).getMessage().toString();
        assertTrue(message.startsWith("Movie Quiz\nVersion 1.0\n\nA free trivia quiz"));
        // After recreate, a dialog with the same message is showing again.
        menu.recreate();
        assertTrue(latestAlert().isShowing());
        assertEquals(message, shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void webLinksSearchTheQuestionsKeywordsAfterTheDisclaimer() throws Exception {
        QuestionActivity a = newGame(R.id.game_type_round).get();
        answer(a, true);
        // The part of the keywords before ", [" is the YouTube search term, and the part between
        // the brackets is the wiki term; the expected URLs are built from them.
        String keywords = questionColumn(a, "keywords");
        a.findViewById(R.id.youtube_button).performClick();
        // Accepting the disclaimer opens the web screen.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        ActivityController<YouTubeActivity> web = startNext(a, YouTubeActivity.class);
        assertEquals("http://m.youtube.com/#/results?q=" + URLEncoder.encode(keywords.substring(0, keywords.indexOf(", [")), "UTF-8"),
                shadowOf((WebView) web.get().findViewById(R.id.youtube_webview)).getLastLoadedUrl());
        // Tapping the banner closes the web screen.
        web.get().findViewById(R.id.menu_banner).performClick();
        assertTrue(web.get().isFinishing());

        // the wiki menu item, ticking "don't show again"
        assertNotNull(optionsMenu(a).findItem(2));
        // Options item 2 runs the wiki search.
        shadowOf(a).clickMenuItem(2);
        ((CheckBox) latestAlert().findViewById(R.id.weblink_notagain_checkbox)).setChecked(true);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        web = startNext(a, YouTubeActivity.class);
        String wiki = keywords.substring(keywords.indexOf('[') + 1, keywords.indexOf(']'));
        WebView view = (WebView) web.get().findViewById(R.id.youtube_webview);
        assertEquals("http://en.m.wikipedia.org/wiki/?search=" + URLEncoder.encode(wiki, "UTF-8"), shadowOf(view).getLastLoadedUrl());
        // A back key down and up closes the web screen.
        web.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(web.get().isFinishing());

        // the disclaimer is skipped from now on
        ShadowDialog.reset();
        a.findViewById(R.id.youtube_button).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        startNext(a, YouTubeActivity.class);
    }

    @Test
    public void videoLinkGoesToAPlayerAppOrAToastWithoutOne() {
        QuestionActivity a = newGame(R.id.game_type_round).get();
        answer(a, true);
        a.findViewById(R.id.wiki_button).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        WebView view = (WebView) startNext(a, YouTubeActivity.class).get().findViewById(R.id.youtube_webview);
        // The WebView's context is the YouTube activity itself.
        YouTubeActivity web = (YouTubeActivity) view.getContext();
        // The client takes over a vnd.youtube link; with no app able to open it, a toast is shown
        // and no activity is started.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "vnd.youtube:abc"));
        assertEquals("No compatible playback applications found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());

        Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:abc"));
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "Player";
        // Once an app resolves the intent, the same link starts an activity that views that data.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(video, player);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "vnd.youtube:abc");
        assertEquals(video.getData(), shadowOf(web).getNextStartedActivity().getData());
    }

    @Test
    public void apiHelpersKeepFilesSplitStringsAndLoadAssets() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        IxtalioTools.saveByteArrayToFile(c, "state", new byte[] {1, 2, 3});
        // A saved array loads back unchanged; a missing file throws FileNotFoundException, and
        // saving null throws NullPointerException.
        assertArrayEquals(new byte[] {1, 2, 3}, IxtalioTools.loadByteArrayFromFile(c, "state"));
        assertThrows(FileNotFoundException.class, () -> IxtalioTools.loadByteArrayFromFile(c, "missing"));
        assertThrows(NullPointerException.class, () -> IxtalioTools.saveByteArrayToFile(c, "state", null));
        // Empty pieces between separators are kept, but a trailing empty piece is dropped: "a, "
        // split on ", " gives only "a".
        assertEquals(Arrays.asList("a", "b", "", "c"), IxtalioTools.splitString(",", "a,b,,c"));
        assertEquals(Arrays.asList("a"), IxtalioTools.splitString(", ", "a, "));
        assertTrue(IxtalioTools.loadText(c, "help.txt").startsWith("<b>How to play"));
        // A missing asset gives null rather than an exception.
        assertNull(IxtalioTools.loadText(c, "missing.txt"));
        Set<Integer> drawn = new LinkedHashSet<Integer>();
        // Over 200 draws, random(3) returns each of 0, 1 and 2 and nothing else.
        for (int i = 0; i < 200; i++) drawn.add(IxtalioTools.random(3));
        assertEquals(new LinkedHashSet<Integer>(Arrays.asList(0, 1, 2)), drawn);
    }

    /** The lines the progress screen draws, without the embossing's second copy. */
    private static List<String> drawnText(Activity a) {
        // The first child of the content view is the progress view, and drawing it records each
        // text call on the shadow canvas.
        View view = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // A LinkedHashSet drops the repeated lines from the embossing while keeping draw order.
        Set<String> lines = new LinkedHashSet<String>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            lines.add(shadow.getDrawnTextEvent(i).text);
        }
        return new ArrayList<String>(lines);
    }
}
