/*
 * Robolectric tests that drive GameActivity through whole games. They type the line on screen as
 * key events, advance the paused main looper in 10 ms steps to run animation frames and timer
 * ticks, and find the results dialog by its option row. AppData's static settings and line lists
 * are reset before each test, since they outlive each activity; a test that starts a second game
 * calls newGame itself. The tests cover scoring, the time limit, replay, sharing, challenge links
 * in both directions, free-text blocks and the bonus video.
 */
package com.bravetia.typinghero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.bravetia.typinghero.util.AppData;
import com.bravetia.typinghero.util.GameBoards;
import com.bravetia.typinghero.util.Util;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.RewardedVideoAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The ids GameActivity gives the results dialog's row of options and its challenge link;
     * results() relies on the first to know a results dialog is up.
     */
    private static final int ID_OPTIONS = 77777 + 10;
    private static final int ID_CHALLENGE = 77777 + 20;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newGame() {
        // The game's timer and moving line ask for frames without end: frames come only as the
        // test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Robolectric moves a view animation on by the frame delay at each frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
        // AsyncTask work runs right away on the calling thread, so whatever it produces is ready
        // when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // getNextWord keeps lines that are already loaded, and any challenge line number turns a
        // game into a challenge, so both lists start empty.
        AppData.AVAILABLE_TEXT_LINES.clear();
        AppData.LIST_CHALLANGE_LINE_NUMBERS.clear();
        // With no GameBoards, GAME.submitScore skips the leaderboard.
        AppData.gameBoards = null;
        AppData.GAME.SELECTED_DIFFICULTY = "MEDIUM";
        AppData.GAME.SELECTED_TEXTSPEED = "FAST";
        // Untimed by default, so no game ends on its own clock unless a test sets the timer.
        AppData.GAME.ISTIMERON = false;
        AppData.GAME.TIME_LIMIT = 85;
    }

    private GameActivity start(Intent intent) {
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private GameActivity start() {
        return start(new Intent(app, GameActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity game, String text) {
        // The virtual keyboard map turns the text into key-down and key-up events, with shift
        // where a character needs it, as a hardware keyboard sends them.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            game.dispatchKeyEvent(event);
        }
    }

    /** Types the line on screen and returns it. */
    private static String typeLine(Activity game) {
        String line = text(game, R.id.textWord);
        type(game, line);
        return line;
    }

    /** Moves the clock on in 10 ms steps, so the screen's frames and the timer's ticks run. */
    private static void idle(long millis) {
        // For example, idle(8200) takes 820 steps, and each step runs whatever became due in it.
        for (long at = 0; at < millis; at += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static List<String> lines(String asset) throws Exception {
        List<String> lines = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open(asset)));
        for (String line; (line = in.readLine()) != null; ) lines.add(line);
        return lines;
    }

    private static Dialog results() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other dialog, or one that is closed, counts as no results.
        return dialog != null && dialog.isShowing() && dialog.findViewById(ID_OPTIONS) != null ? dialog : null;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder("|");
        collectTexts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Index 0 is close, 1 is replay and 2 is share, as the tests below use them.
     */
    private static View option(Dialog dialog, int index) {
        return ((ViewGroup) dialog.findViewById(ID_OPTIONS)).getChildAt(index);
    }

    private static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps the real send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(message)) return true;
        return false;
    }

    @Test
    public void typedLinesScoreAndTheNextLineComes() throws Exception {
        GameActivity game = start();
        TextView word = game.findViewById(R.id.textWord);
        View area = (View) word.getParent();
        assertNotNull(game.findViewById(R.id.layoutMain).getBackground());
        // The word area is 45% of the screen height, integer-divided: a height of 1920 px gives
        // 86400 / 100 = 864.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels * 45 / 100, area.getLayoutParams().height);
        String line = text(game, R.id.textWord);
        assertTrue(lines("medium.txt").contains(line));
        assertEquals(8000, word.getAnimation().getDuration());

        char wrong = line.charAt(0) == 'x' ? 'z' : 'x';
        // A wrong key comes first, then the right first character: that character stays marked red
        // over [0, 1) and scores 1, so the mistake costs no points.
        type(game, wrong + line.substring(0, 1));
        ForegroundColorSpan[] typed = ((Spanned) word.getText()).getSpans(0, line.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, typed[0].getForegroundColor());
        assertEquals(1, ((Spanned) word.getText()).getSpanEnd(typed[0]));
        assertEquals("Score: 1", text(game, R.id.textScore).trim());

        type(game, line.substring(1).replace(" ", ""));
        int letters = line.replace(" ", "").length();
        assertEquals("Score: " + (letters + 5), text(game, R.id.textScore).trim());
        assertEquals("Lines: (1)", text(game, R.id.textFreeTextLines));
        assertTrue(lines("medium.txt").contains(text(game, R.id.textWord)));
        assertFalse(line.equals(text(game, R.id.textWord)));

        Animation moving = word.getAnimation();
        // 8200 ms passes FAST's 8000 ms, so the line's animation has been replaced by a new one,
        // and the untimed timer shows the elapsed time.
        idle(8200);
        assertNotSame(moving, word.getAnimation());
        assertTrue(text(game, R.id.textTimer).startsWith("Timer: 00:08:"));
    }

    @Test
    public void timeLimitEndsGameWithResults() {
        AppData.GAME.ISTIMERON = true;
        AppData.GAME.TIME_LIMIT = 45;
        // GameBoards is built on a bare Activity and given an account made from a sign-in reply,
        // so the game has a signed-in board to submit to.
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        AppData.gameBoards = new GameBoards(menu);
        AppData.gameBoards.setGoogleSignInAccount(Auth.GoogleSignInApi.getSignInResultFromIntent(
                new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, "player")).getSignInAccount());
        // The game adds its score to the stored total, so the results show 100 plus that score.
        Util.getSharedPreference(app).edit().putInt("OVERALLSCORE", 100).commit();
        GameActivity game = start();
        String line = typeLine(game);
        int score = line.replace(" ", "").length() + 5;

        // 44.9 s of the 45 s limit shows no results; 200 ms more passes the limit.
        idle(44_900);
        assertNull(results());
        idle(200);
        Dialog dialog = results();
        assertTrue(texts(dialog).contains("|Game Over|Difficulty:|Medium|Speed:|Fast|Time played:|00:45:0"));
        // Words counts the line's space-separated words; the overall score is the stored 100 plus
        // this game's score.
        assertTrue(texts(dialog).contains(" (m:s:ms)|Words:|" + line.split(" ").length + "|Score:|" + score + "|Overall score:|" + (100 + score) + "|"));
        assertTrue(logged("PlayGames", "submitScore leaderboard_medium " + score));
        assertTrue(logged("Ads", "interstitial shown"));
        // timeToString and stringToTime invert each other on this m:s:ms string.
        assertEquals("01:02:03", Util.timeToString(Util.stringToTime("01:02:03")));
    }

    @Test
    public void resultsReplayShareAndClose() throws Exception {
        Util.getSharedPreference(app).edit().putInt("OVERALLSCORE", 0).commit();
        GameActivity game = start();
        int first = typeLine(game).replace(" ", "").length() + 5;
        // Back ends the game early; the dialog then has no Game Over heading.
        game.onBackPressed();
        Dialog dialog = results();
        assertFalse(texts(dialog).contains("Game Over"));

        // Replay closes the dialog and starts over at score 0, while the overall score keeps
        // growing from the stored 0.
        option(dialog, 1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Score: 0", text(game, R.id.textScore));
        int second = typeLine(game).replace(" ", "").length() + 5;
        game.onBackPressed();
        assertTrue(texts(results()).contains("|Overall score:|" + (first + second) + "|"));

        idle(50);
        option(results(), 2).performClick();
        Intent share = sharedIntent(game);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(game.getString(R.string.sharingText)));
        File png = new File(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        assertEquals(Util.SHARING_FILE_NAME, png.getName());
        // Bytes 1 to 3 of the PNG signature spell PNG.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3));

        // Close finishes the game and opens the menu.
        option(results(), 0).performClick();
        assertTrue(game.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void challengeLinkPlaysTheSameLines() throws Exception {
        // HARD and FAST give the link's first two digits, 3 and 2.
        AppData.GAME.SELECTED_DIFFICULTY = "HARD";
        GameActivity game = start();
        HashSet<String> played = new HashSet<>(Arrays.asList(typeLine(game), typeLine(game)));
        game.onBackPressed();
        idle(50);
        results().findViewById(ID_CHALLENGE).performClick();
        String shared = sharedIntent(game).getStringExtra(Intent.EXTRA_TEXT);
        String link = shared.split("\n")[1];
        // 3202 is followed by six digits: HARD 3, FAST 2, a count of 02 and two 3-digit line
        // numbers, as prepareChallangeUrl writes them.
        assertTrue(link.matches(AppData.CHALLENGE_URL + "3202\\d{6}"));

        // Clears the first game's state, so the settings must come back from the link.
        newGame();
        GameActivity challenged = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals("HARD", AppData.GAME.SELECTED_DIFFICULTY);
        assertEquals("FAST", AppData.GAME.SELECTED_TEXTSPEED);
        assertFalse(AppData.GAME.ISTIMERON);
        HashSet<String> replayed = new HashSet<>(Arrays.asList(typeLine(challenged), typeLine(challenged)));
        // Compared as sets, since which lines are played is what must match.
        assertEquals(played, replayed);
        assertNotNull(results());
        // The second game shows its own banner.
        ViewGroup content = challenged.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void challengeNeedsAFinishedLineAndAWellFormedLink() {
        GameActivity game = start();
        game.onBackPressed();
        // Back before any line is finished leaves nothing to link, so Challenge shows
        // challengeError.
        results().findViewById(ID_CHALLENGE).performClick();
        assertEquals(game.getString(R.string.challengeError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Difficulty 2, speed 2 and a count of 03 call for three 3-digit numbers, but only 001 and
        // 002 follow, so the link is refused with urlError.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.CHALLENGE_URL + "2203001002")));
        assertEquals(game.getString(R.string.urlError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With no line to play, the untimed game ends at once.
        idle(20);
        assertNotNull(results());
    }

    @Test
    public void freeTextPlaysOneBlockInOrder() throws Exception {
        AppData.GAME.SELECTED_DIFFICULTY = "FREETEXT";
        AppData.GAME.SELECTED_TEXTSPEED = "SLOW";
        GameActivity game = start();
        List<String> file = lines("freetext.txt");
        // Free text plays one block of freetext.txt; the line shown first is the one right after a
        // ##### separator.
        int at = file.indexOf(text(game, R.id.textWord));
        assertEquals("#####", file.get(at - 1));
        // Walks the block's lines in file order until the next separator or the end of the file,
        // checking the counter out of 4 and that each typed line is the one shown.
        for (int i = 1; !"#####".equals(file.get(at)); at++, i++) {
            assertEquals("Text: (" + i + "/4)", text(game, R.id.textFreeTextLines));
            assertEquals(file.get(at), typeLine(game));
            if (at + 1 == file.size()) break;
        }
        Dialog dialog = results();
        // Free text offers no challenge link.
        assertNull(dialog.findViewById(ID_CHALLENGE));
        option(dialog, 0).performClick();
        // Closing a free-text game puts the difficulty back to EASY.
        assertEquals("EASY", AppData.GAME.SELECTED_DIFFICULTY);
    }

    @Test
    public void bonusVideoAddsItsRewardToOverallScore() {
        Util.getSharedPreference(app).edit().putInt("OVERALLSCORE", 40).commit();
        GameActivity game = start();
        game.onBackPressed();
        Dialog dialog = results();
        ViewGroup layout = (ViewGroup) dialog.findViewById(ID_OPTIONS).getParent();
        // The watch-video link is the view just before the option row.
        View link = layout.getChildAt(layout.indexOfChild(dialog.findViewById(ID_OPTIONS)) - 1);
        assertTrue(((TextView) link).getText().toString().contains(game.getString(R.string.watchvideoad)));
        link.performClick();
        // The stored 40 plus the video's reward amount, shown in the results and committed.
        int overall = 40 + RewardedVideoAd.REWARD_AMOUNT;
        assertTrue(texts(dialog).contains("|Overall score:|" + overall + "|"));
        assertEquals(overall, Util.getSharedPreference(app).getInt("OVERALLSCORE", 0));
    }
}
