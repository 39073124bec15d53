/*
 * Drives the start-up entry points a Unity game calls on the two plugin facades. Each test starts
 * with a fresh host activity and an init that must report success. It then calls one entry point
 * and checks the result through up to three channels: the message sent back to the game, the
 * requests the local server recorded, and Robolectric shadows or the log. Work the SDK posts to
 * the main looper only runs when a test idles it. Tests that change server or SDK state put it
 * back in a finally block.
 */
package jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.branelin.BranelinUnityPlugin;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.sdk.commond.task.CmdFetchIPv4Info;
import com.branelin.sdk.R;
import com.mopub.MopubUnityPlugin;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.ConfigRoutes;
import server.SdkServerStandIn;
import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start-up jobs as a Unity game runs them: init, then the app facts, language, role, exit,
 * permissions, notices, lifecycle and serve state, through MopubUnityPlugin / BranelinUnityPlugin.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Set anew before every test by startGame and used by the shadows that read dialogs, fragments
     * and started intents.
     */
    private Activity game;

    @Before
    public void startGame() throws Exception {
        // Every test depends on a successful init, so a failure here stops the test before its own
        // checks run.
        game = UnityHost.start();
        MopubUnityPlugin.init("1.0.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
    }

    /** The requests to the path so far, waiting (up to 10 s) until there are at least count. */
    private static List<SdkServerStandIn.Request> requests(String path, int count) throws InterruptedException {
        // Rebuilt from the full received list on each pass, so a request is never counted twice.
        // On timeout the shorter list is returned, and a caller's get then fails the test.
        List<SdkServerStandIn.Request> found = new ArrayList<>();
        for (long until = System.currentTimeMillis() + 10000; System.currentTimeMillis() < until; Thread.sleep(10)) {
            // Idling the main looper lets posted SDK work run, which is what sends the requests;
            // the real sleep gives other threads time as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            found.clear();
            for (SdkServerStandIn.Request request : UnityHost.server().received) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
            if (found.size() >= count) {
                break;
            }
        }
        return found;
    }

    @Test
    public void initSendsTheGameAndAppliesTheServerAnswer() throws Exception {
        // The first init request must carry the configured game, distributor and this package name
        // as form fields.
        SdkServerStandIn.Request init = requests("/config/init", 1).get(0);
        assertEquals("1", init.field("game_id"));
        assertEquals("CHN_ANDROID", init.field("distributor"));
        assertEquals(game.getPackageName(), init.field("package_name"));
        // The cp params and the region "US" come from the server's init answer, which shows that
        // the answer was applied.
        assertEquals("1", new JSONObject(MopubUnityPlugin.getCpParams()).getString("game_id"));
        assertEquals("US", MopubUnityPlugin.getRegion());
        BranelinUnityPlugin.init("1.0.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
    }

    @Test
    public void showDebugLogSwitchesTheSdkLog() {
        // Only getPuid runs while the debug log is on, so its log tag must appear and getRegion's
        // tag must not.
        MopubUnityPlugin.showDebugLog(true);
        MopubUnityPlugin.getPuid();
        MopubUnityPlugin.showDebugLog(false);
        MopubUnityPlugin.getRegion();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString().contains("Plugin-getPuid"));
        assertFalse(log.toString().contains("Plugin-getRegion"));
        // Turning the SDK log on does not make the app count as a debug app.
        assertFalse(MopubUnityPlugin.isDebugApp());
    }

    @Test
    public void appFactsDescribeThisDeviceAndConfig() throws Exception {
        JSONObject device = new JSONObject(MopubUnityPlugin.getDeviceInfo());
        assertEquals(MopubUnityPlugin.getPuid(), device.getString("puid"));
        assertEquals(game.getPackageName(), device.getString("pn"));
        // The address is the loopback one because the server runs on this machine.
        assertEquals("127.0.0.1", device.getString("ip"));
        assertEquals("CHN_ANDROID", BranelinUnityPlugin.getAppDistributor());
        assertEquals("1", MopubUnityPlugin.getCgi());
        assertEquals("local", new JSONObject(MopubUnityPlugin.getSDKInfoByJson()).getString("publisher"));
        // The timestamp is milliseconds since the epoch and must lie within a minute of the test's
        // clock.
        assertTrue(Math.abs(Long.parseLong(MopubUnityPlugin.getTimeStamp()) - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void appSignDigestsAreOfThePackageSignature() throws Exception {
        // A five-byte certificate becomes the package's only signature, so both digests can be
        // computed here and compared.
        byte[] cert = {1, 2, 3, 4, 5};
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        info.signatures = new Signature[]{new Signature(cert)};
        // The plugin's digest may be colon-separated and upper-case; removing the colons and
        // lowercasing lets it match plain hex.
        assertEquals(hex(MessageDigest.getInstance("MD5").digest(cert)), MopubUnityPlugin.getAppSignMD5().replace(":", "").toLowerCase());
        assertEquals(hex(MessageDigest.getInstance("SHA-256").digest(cert)), MopubUnityPlugin.getAppSignSHA256().replace(":", "").toLowerCase());
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte gives two lower-case digits of the unsigned value: 10 becomes "0a"
            // and -1 becomes "ff".
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    @Test
    public void setLanguageIsKeptForTheNextActivityContext() {
        MopubUnityPlugin.setLanguage("ja");
        // setLanguage does its work on the main looper, so it must be idled before the stored
        // language is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ja-JP", PreferencesUtil.getString(game, "refresh_language"));
        // A newly attached base context must use the stored language, here Locale.JAPAN from
        // "ja-JP".
        Context next = LifeCycleBridge.onActivityAttachBaseContext(RuntimeEnvironment.getApplication());
        assertEquals(Locale.JAPAN, next.getResources().getConfiguration().getLocales().get(0));
        // Puts the language back to English so the Japanese choice does not carry over.
        MopubUnityPlugin.setLanguage("en");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onRoleLoadedUploadsTheCharacter() throws Exception {
        MopubUnityPlugin.onRoleLoaded("r-7", "Aiko", "12", "s1", "Server One", "ch3", 900, 40);
        BranelinUnityPlugin.onRoleLoaded("r-8", "Ben", "3", "s2", "Server Two", "ch1", 10, 1);
        // The test waits for both uploads and joins them because their order of arrival is not
        // fixed.
        List<SdkServerStandIn.Request> uploads = requests("/character/upload", 2);
        String sent = uploads.get(0).field("characterInfo") + uploads.get(1).field("characterInfo");
        assertTrue(sent, sent.contains("\"characterId\":\"r-7\"") && sent.contains("\"serverName\":\"Server One\""));
        assertTrue(sent, sent.contains("\"characterId\":\"r-8\"") && sent.contains("\"serverId\":\"s2\""));
    }

    @Test
    public void exitGameFinishesTheActivity() {
        MopubUnityPlugin.exitGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    /**
     * The first ask is granted through the dialog and system request. The second is denied and
     * must end with a cancel message.
     */
    @Test
    public void requestPermissionFinishesWhenGrantedAndCancelsWhenDenied() throws Exception {
        PermissionPurposeBean[] camera = {new PermissionPurposeBean("Scan codes", Manifest.permission.CAMERA)};
        MopubUnityPlugin.requestPermission(camera);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("requestPermissionFinish(success)", UnityHost.await("requestPermission"));

        Thread.sleep(1100); // a second ask within a second is taken for a double click
        // Without this the grant from the first ask would still stand and the second request would
        // not be refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MopubUnityPlugin.requestPermission(camera);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("requestPermissionCancel(success)", UnityHost.await("requestPermission"));
    }

    /** The player allows the purpose dialog, then answers the system request for the camera. */
    private void answerPermission(int result) {
        // The first idle shows the purpose dialog; the second, after clicking allow, adds the
        // fragment that shows the hint and handles the result.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment delegate = game.getFragmentManager().findFragmentByTag("delegateFragment");
        TextView hint = delegate.getView().findViewById(R.id.tv_hint_content);
        // The hint must end with the purpose text that was passed with the permission.
        assertTrue(hint.getText().toString(), hint.getText().toString().endsWith("Scan codes"));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is applied before the result is delivered, so a check of the real
            // permission state agrees with the reported result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The result is handed straight to the fragment, because no system permission screen runs
        // under Robolectric.
        delegate.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{result});
    }

    @Test
    public void openNoticeDialogShowsTheServerNotice() {
        MopubUnityPlugin.openNoticeDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != null && notice.isShowing());
        // The title "Game 1" comes from the server's notice for the configured game.
        assertEquals("Game 1", shadowOf((AlertDialog) notice).getTitle().toString());
    }

    @Test
    public void notificationsAreReadAndTheirSettingsOpen() {
        assertTrue(MopubUnityPlugin.isUserNotificationEnable());
        MopubUnityPlugin.openSystemNotificationSetting();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
    }

    @Test
    public void fetchIPv4InfoAnswersWithTheCallerAddress() throws Exception {
        MopubUnityPlugin.fetchIPv4Info();
        // The answer has the form fetchIPv4InfoSuccess(<json>); the JSON sits between the first
        // '(' and the last character.
        String answer = UnityHost.await("fetchIPv4Info");
        assertTrue(answer, answer.startsWith("fetchIPv4InfoSuccess("));
        JSONObject info = new JSONObject(answer.substring(answer.indexOf('(') + 1, answer.length() - 1));
        assertEquals("127.0.0.1", info.getString("ip"));
        assertEquals("US", info.getString("countryCode"));
    }

    @Test
    public void fetchIPv4InfoTellsOfAnUnreachableService() throws Exception {
        // A one-element array lets the anonymous callback hand its error back to the test thread.
        BranelinSDKError[] failed = new BranelinSDKError[1];
        // Nothing listens on port 1 of the loopback address, so the fetch fails fast.
        new CmdFetchIPv4Info().fetch("http://127.0.0.1:1/", new CmdFetchIPv4Info.OnFetchIPv4InfoCallback() {
            public void onSuccess(BranelinSDKIPv4Info info) {
            }

            public void onFail(BranelinSDKError error) {
                failed[0] = error;
            }
        });
        // Polls for up to 1000 × 10 ms = 10 s. If onFail never runs, failed[0] stays null and the
        // assert fails.
        for (int i = 0; i < 1000 && failed[0] == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(100010, failed[0].getClientCode());
    }

    @Test
    public void lifecycleForwardersReachTheCore() {
        java.io.PrintStream err = System.err;
        // Everything written to System.err during the calls is captured; it must be empty
        // afterwards, so a stack trace printed by any forwarder fails the test.
        java.io.ByteArrayOutputStream failures = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(failures));
        try {
            // Turns the SDK log on so the core logs one tag for each call it receives.
            MopubUnityPlugin.showDebugLog(true);
            LifeCycleBridge.onActivityPause(game);
            LifeCycleBridge.onActivityStop(game);
            LifeCycleBridge.onActivityReStart(game);
            LifeCycleBridge.onActivityStart(game);
            LifeCycleBridge.onActivityResume(game);
            LifeCycleBridge.onActivityNewIntent(game, new Intent("open"));
            LifeCycleBridge.onConfigurationChanged(game, new Configuration(game.getResources().getConfiguration()));
            LifeCycleBridge.onActivityResult(game, 1, Activity.RESULT_OK, new Intent());
            LifeCycleBridge.onActivityBackPress(game);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Resets the log switch and restores System.err even if a forwarder throws.
            MopubUnityPlugin.showDebugLog(false);
            System.setErr(err);
        }
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        assertEquals("", failures.toString());
        // Only these four calls are checked, and the core's log names differ from the bridge's
        // method names (ReStart becomes Restart, BackPress becomes BackPressed).
        for (String reached : new String[]{"onActivityRestart", "onActivityStop", "onActivityNewIntent", "onActivityBackPressed"}) {
            assertTrue(reached, log.toString().contains("BranelinSDKCore-" + reached));
        }

        // the heartbeat counts online time while the game is in front, and stops on pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        long counted = LifeCycleBridge.getOnlineTime();
        // Eleven seconds of looper time must give exactly 10 counted.
        assertEquals(10, counted);
        LifeCycleBridge.onActivityPause(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // After the pause, another 120 s of looper time must leave the count unchanged.
        assertEquals(counted, LifeCycleBridge.getOnlineTime());
    }

    @Test
    public void serveStopShowsTheStopOverlayToALoggedInPlayer() throws Exception {
        // The server now reports game "1" as stopped with this message; the finally block clears
        // it so later tests see normal serving.
        ConfigRoutes.stopServe("1", "Maintenance until 10:00");
        try {
            MopubUnityPlugin.loginWithDevice();
            assertTrue(UnityHost.await("sdkLoginDevice").startsWith("sdkLoginDeviceSuccess"));
            // The overlay can only appear after the serve-state request, so the test waits for
            // that request before looking for the view.
            requests("/addictionPrevent/serve/state", 1);
            TextView content = null;
            // The check is on the view itself, polled for up to 5 s, because the overlay is added
            // after the server's answer is handled on the main looper.
            for (long until = System.currentTimeMillis() + 5000; content == null && System.currentTimeMillis() < until; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                content = game.findViewById(R.id.serve_content);
            }
            assertNotNull(content);
            assertEquals("Maintenance until 10:00", content.getText().toString());
        } finally {
            ConfigRoutes.stopServe("1", null);
        }
    }
}
