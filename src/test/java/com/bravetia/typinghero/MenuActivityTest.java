/*
 * Robolectric tests of MenuActivity's buttons. Each test launches the menu as a home screen does
 * and reads the effects from started intents, alert dialogs, saved preferences, logs and the
 * pixels the buttons draw. They cover the saved settings and their highlights, Play, the free-text
 * video path, sign-in before leaderboards, Info, Share, the back dialog and the reminder alarm
 * that reopens the menu. AVAILABLE_TEXT_LINES is cleared before each test because it is static and
 * one test checks that a difficulty change clears it.
 */
package com.bravetia.typinghero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravetia.typinghero.util.AppData;
import com.bravetia.typinghero.util.GameBoards;
import com.bravetia.typinghero.util.Util;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.RewardedVideoAd;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Every button the menu must show with a non-blank label.
     */
    private static final int[] BUTTONS = {R.id.btEasy, R.id.btMedium, R.id.btHard, R.id.btHarder, R.id.btFreeText,
            R.id.btSlow, R.id.btFast, R.id.btFaster, R.id.btTimer, R.id.btNoTimer, R.id.btNintyNineSec,
            R.id.btFortyFiveSec, R.id.btSixtyFiveSec, R.id.btEightyFiveSec, R.id.btPlay, R.id.btTops, R.id.btInfo,
            R.id.btShare};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStaticState() {
        AppData.AVAILABLE_TEXT_LINES.clear();
    }

    private ActivityController<MenuActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MenuActivity.class, intent).setup();
    }

    private Intent launcherIntent() {
        // The intent a home screen uses; the menu logs its source as Direct.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Read from what is drawn: the buttons' backgrounds come from one shared drawable. */
    private static boolean highlighted(Activity activity, int id) {
        View button = activity.findViewById(id);
        // createBitmap needs a laid-out button, since a zero width or height throws; the one pixel
        // sampled sits 4 px in from the left at half height.
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, button.getHeight() / 2) == activity.getColor(R.color.colorButtonSelectionBackground);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            // A message matches when it holds every part, in any order.
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }

    private static Intent lastStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Also the README's start command: it saves the launched menu as target/menu.png. */
    @Test
    public void launcherOpensMenuWithSavedChoices() throws Exception {
        // Saved choices the menu must show highlighted on start.
        Util.getSharedPreference(app).edit().putString("USERTYPINGLEVEL", "MEDIUM")
                .putString("TEXTSPEED", "FAST").putBoolean("ISTIMERON", true).commit();
        MenuActivity menu = launch(launcherIntent()).get();

        View screen = menu.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        for (int id : BUTTONS) {
            Button button = menu.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(button.getText().toString().trim().isEmpty());
        }
        // The saved MEDIUM, FAST and timer on, with the 85-second limit, are highlighted; their
        // neighbours and Play are not.
        for (int id : new int[]{R.id.btMedium, R.id.btFast, R.id.btTimer, R.id.btEightyFiveSec}) {
            assertTrue(highlighted(menu, id));
        }
        for (int id : new int[]{R.id.btEasy, R.id.btSlow, R.id.btNoTimer, R.id.btNintyNineSec, R.id.btPlay}) {
            assertFalse(highlighted(menu, id));
        }

        // A second start: one alarm still, buttons no setting colours keep their own colour, and
        // the new menu shows its own banner.
        MenuActivity second = launch(launcherIntent()).get();
        assertFalse(highlighted(second, R.id.btPlay));
        // Two launches leave one scheduled alarm, not two.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertTrue(logged("FirebaseAnalytics", "AppOpenSource", "Direct"));
        // The first menu asked for sign-in on start, with GameBoards' request code.
        assertEquals(GameBoards.RC_SIGN_IN, shadowOf(menu).getNextStartedActivityForResult().requestCode);
        // The second permission the menu requests is external storage writing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(menu).getLastRequestedPermission().requestedPermissions[1]);
        ViewGroup content = second.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        // The last child added to the content view is the new menu's banner, and it is shown.
        assertTrue(banner instanceof AdView && banner.isShown());
    }

    @Test
    public void settingsMoveTheirHighlight() {
        ActivityController<MenuActivity> controller = launch(launcherIntent());
        MenuActivity menu = controller.get();
        // A stale line from the previous level, which a difficulty change must clear so the next
        // game reads the new level's file.
        AppData.AVAILABLE_TEXT_LINES.add("a line of the old level");

        tap(menu, R.id.btHarder);
        assertTrue(highlighted(menu, R.id.btHarder));
        assertFalse(highlighted(menu, R.id.btEasy));
        assertTrue(AppData.AVAILABLE_TEXT_LINES.isEmpty());
        tap(menu, R.id.btFaster);
        assertTrue(highlighted(menu, R.id.btFaster));
        assertFalse(highlighted(menu, R.id.btSlow));
        tap(menu, R.id.btFortyFiveSec);
        assertTrue(highlighted(menu, R.id.btFortyFiveSec));
        assertFalse(highlighted(menu, R.id.btEightyFiveSec));
        tap(menu, R.id.btNoTimer);
        assertTrue(highlighted(menu, R.id.btNoTimer));
        assertFalse(highlighted(menu, R.id.btTimer));
        // With no timer the limit buttons are hidden but, as INVISIBLE, keep their space.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.layoutTimeLimits).getVisibility());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        int width = menu.getResources().getDisplayMetrics().widthPixels;
        // In landscape each difficulty button may take half the width less 60 px; a width of 800
        // gives 340.
        assertEquals(width / 2 - 60, ((Button) controller.get().findViewById(R.id.btEasy)).getMaxWidth());
    }

    @Test
    public void playSavesSettingsAndOpensGame() {
        MenuActivity menu = launch(launcherIntent()).get();
        tap(menu, R.id.btHard);
        tap(menu, R.id.btFast);
        tap(menu, R.id.btNoTimer);
        tap(menu, R.id.btPlay);

        // Play saves difficulty, speed and timer under the keys AppData.saveUserGameData uses.
        SharedPreferences preferences = Util.getSharedPreference(app);
        assertEquals("HARD", preferences.getString("USERTYPINGLEVEL", null));
        assertEquals("FAST", preferences.getString("TEXTSPEED", null));
        assertFalse(preferences.getBoolean("ISTIMERON", true));
        Intent game = lastStarted(menu);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void freeTextNeedsNetworkAndAWatchedVideo() {
        MenuActivity menu = launch(launcherIntent()).get();
        ShadowConnectivityManager connectivity = shadowOf(menu.getSystemService(ConnectivityManager.class));
        // With no active network, Free Text stops at the no-network alert.
        connectivity.setDefaultNetworkActive(false);
        tap(menu, R.id.btFreeText);
        assertEquals(menu.getString(R.string.nonetwork), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        connectivity.setDefaultNetworkActive(true);
        // closesEarly makes the next video close without its reward, so the menu reports
        // freeTextErrorMsg; it is reset before the next tap.
        RewardedVideoAd.closesEarly = true;
        tap(menu, R.id.btFreeText);
        RewardedVideoAd.closesEarly = false;
        assertEquals(menu.getString(R.string.freeTextErrorMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The closed video's reload has not finished yet, so this tap gets pleasewait.
        tap(menu, R.id.btFreeText);
        assertEquals(menu.getString(R.string.pleasewait), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Running the main looper lets the reload finish; the next video plays through and opens a
        // free-text game that is slow and untimed.
        shadowOf(Looper.getMainLooper()).idle();
        tap(menu, R.id.btFreeText);
        assertEquals(GameActivity.class.getName(), lastStarted(menu).getComponent().getClassName());
        assertEquals("FREETEXT", AppData.GAME.SELECTED_DIFFICULTY);
        assertEquals("SLOW", AppData.GAME.SELECTED_TEXTSPEED);
        assertFalse(AppData.GAME.ISTIMERON);
    }

    @Test
    public void topsSignsInFirstThenOpensLeaderboards() {
        MenuActivity menu = launch(launcherIntent()).get();
        ShadowActivity shadow = shadowOf(menu);
        while (shadow.getNextStartedActivityForResult() != null) ;

        // The menu's own sign-in request from start was drained above, so the next request comes
        // from Tops.
        tap(menu, R.id.btTops);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(GameBoards.RC_SIGN_IN, signIn.requestCode);
        // A RESULT_OK reply carrying an account id reaches the menu's onActivityResult, after
        // which Tops opens the boards.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, "player"));
        tap(menu, R.id.btTops);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadow.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void infoShowsTheInfoPage() throws Exception {
        MenuActivity menu = launch(launcherIntent()).get();
        tap(menu, R.id.btInfo);
        Intent info = lastStarted(menu);
        // The Info intent is built into the web page screen to check what that screen loads.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, info).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/info.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset fails if info.html is not packaged.
        page.getAssets().open("info.html").close();
    }

    @Test
    public void shareOffersTheStoreLink() {
        MenuActivity menu = launch(launcherIntent()).get();
        tap(menu, R.id.btShare);
        Intent chooser = lastStarted(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is sharingText, a space, then the store path ending in the package name.
        assertEquals(menu.getString(R.string.sharingText) + " " + menu.getString(R.string.appSharingPath) + app.getPackageName(), text);
    }

    @Test
    public void backOffersRateShareOtherAppsAndExit() {
        MenuActivity menu = launch(launcherIntent()).get();
        menu.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's options row; from the clicks below, 1 rates, 2 shares, 3 opens the sonuappz
        // string as a link and 4 exits.
        LinearLayout options = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

        options.getChildAt(1).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), lastStarted(menu).getDataString());
        // With no app-store app, Rate opens the store's web page.
        shadowOf(app).checkActivities(true);
        String storePage = menu.getString(R.string.appSharingPath) + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), browser);
        options.getChildAt(1).performClick();
        assertEquals(storePage, lastStarted(menu).getDataString());
        // Turned off again so the later intents need no resolver.
        shadowOf(app).checkActivities(false);
        options.getChildAt(2).performClick();
        assertEquals(Intent.ACTION_CHOOSER, lastStarted(menu).getAction());
        options.getChildAt(3).performClick();
        assertEquals(menu.getString(R.string.sonuappz), lastStarted(menu).getDataString());
        options.getChildAt(4).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void reminderNotificationOpensMenu() {
        launch(launcherIntent());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Firing the menu's alarm sends its broadcast to NotificationReceiver; idling the looper
        // delivers it.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The tap intent is read out of the notification's PendingIntent.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), tapped.getComponent().getClassName());
        launch(tapped);
        // The extra the reminder adds makes the menu log Ntfn as its open source.
        assertTrue(logged("FirebaseAnalytics", "AppOpenSource", "Ntfn"));
    }
}
