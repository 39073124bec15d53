package jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.branelin.sdk.R;
import com.branelin.sdk.customer.CSerWebActivity;
import com.branelin.sdk.customer.VerticalCSerWebActivity;
import com.branelin.sdk.market.rating.googleplay.GoogleRating;
import com.branelin.sdk.push.BranelinSDKLocalMsg;
import com.branelin.sdk.push.BranelinSDKPushManager;
import com.mopub.MopubUnityPlugin;
import com.valderia.core.func.test_tool.JDTestHelper;
import com.valderia.core.func.test_tool.component.LogMonitorService;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import server.ServiceRoutes;
import support.MediaStoreDownloads;
import support.ShareApps;
import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service jobs as a Unity game runs them through MopubUnityPlugin: share, invite bonus,
 * community, rating, redeem, customer service, terms, rank, cloud save, push and the log tool. Each test starts
 * the game, inits the SDK and logs in with the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesJobsTest {

    /**
     * Base64 image data passed as imageData or thumbData in the share payloads.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private Activity game;
    private String accountId;

    @Before
    public void startAndLogin() throws Exception {
        // The started game activity is kept because several tests read the activities started from
        // its application.
        game = UnityHost.start();
        MopubUnityPlugin.init("1.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
        MopubUnityPlugin.loginWithDevice();
        // The device login's accountID keys the cloud file, redeem code, support reply and push
        // inbox used below.
        accountId = new JSONObject(payload(UnityHost.await("sdkLoginDevice"))).getString("accountID");
    }

    /**
     * Unlike the JSON-returning helper in the real-name tests, this one returns the raw text
     * between the first '(' and the last character.
     */
    private static String payload(String message) {
        return message.substring(message.indexOf('(') + 1, message.length() - 1);
    }

    /** The next activity the SDK starts (waiting up to 5 s), created. */
    private static Activity opened(Class<? extends Activity> type) throws InterruptedException {
        // Polls up to 500 times, idling 10 ms of virtual and sleeping 10 ms of real time, until
        // the application records a started activity.
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent so its extras reach onCreate, then set up
        // to resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void rankingPageCarriesThePlayersOwnPlace() throws Exception {
        // Three scores in one board: mage 1500, knight 1200, archer 900, so archer ranks third and
        // a page of two starts with mage.
        ServiceRoutes.postScore("1", "knight", 1200);
        ServiceRoutes.postScore("1", "archer", 900);
        ServiceRoutes.postScore("1", "mage", 1500);
        MopubUnityPlugin.fetchRanking("archer", 1, 2);
        JSONObject page = new JSONObject(payload(UnityHost.await("fetchRankingSuccess")));
        assertEquals(3, page.getJSONObject("self").getInt("rank"));
        assertEquals("mage", page.getJSONArray("list").getJSONObject(0).getString("uid"));
        assertEquals(2, page.getJSONArray("list").length());
    }

    @Test
    public void rankingOfAnUnknownUidFails() throws Exception {
        MopubUnityPlugin.fetchRanking("nobody", 1, 10);
        JSONObject error = new JSONObject(payload(UnityHost.await("fetchRanking")));
        // An uid with no score gives domain code 4041 with client code 100008.
        assertEquals(4041, error.getInt("domainCode"));
        assertEquals(100008, error.getInt("clientCode"));
    }

    @Test
    public void cloudSaveIsReadBackAndAStaleVersionIsRefused() throws Exception {
        // The file name includes the account id so runs never meet an earlier test's save.
        MopubUnityPlugin.saveCloudFile("hero-" + accountId, 2, "{\"level\":7}");
        assertTrue(UnityHost.await("saveCloudCache").startsWith("saveCloudCacheSuccess"));
        MopubUnityPlugin.getCloudFile("hero-" + accountId);
        JSONObject file = new JSONObject(payload(UnityHost.await("getCloudCache")));
        assertEquals("{\"level\":7}", file.getString("fileData"));
        assertEquals(2, file.getInt("fileVersion"));
        // A version lower than the stored 2 is refused with domain code 4090.
        MopubUnityPlugin.saveCloudFile("hero-" + accountId, 1, "{\"level\":1}");
        assertEquals(4090, new JSONObject(payload(UnityHost.await("saveCloudCacheFailed"))).getInt("domainCode"));
    }

    @Test
    public void redeemCodeGivesItsDecryptedRewardOnce() throws Exception {
        // The code embeds the account id and is seeded with its reward; the first redeem returns
        // the reward and the account, and a second one fails with 3002.
        ServiceRoutes.addRedeemCode("1", "GIFT-" + accountId, "100 gems");
        MopubUnityPlugin.getRedeemData("GIFT-" + accountId);
        JSONObject reward = new JSONObject(payload(UnityHost.await("getRedeem")));
        assertEquals("100 gems", reward.getString("reward"));
        assertEquals(accountId, reward.getString("account"));
        MopubUnityPlugin.getRedeemData("GIFT-" + accountId);
        assertEquals(3002, new JSONObject(payload(UnityHost.await("getRedeemFailed"))).getInt("domainCode"));
    }

    @Test
    public void inviteBonusIsListedAndTakenOnce() throws Exception {
        // The device player makes the code, a mobile player uploads it, and the device player logs
        // back in to see the bonus. The order matters: the list is read by the inviter.
        MopubUnityPlugin.createInviteCode();
        String code = payload(UnityHost.await("createInviteCodeSuccess"));
        MopubUnityPlugin.fetchMobileAuthCode("13700137000");
        UnityHost.await("fetchMobileAuthCode");
        MopubUnityPlugin.loginWithMobile("13700137000", server.AccountRoutes.codeSentTo("13700137000"));
        String invitee = new JSONObject(payload(UnityHost.await("sdkLoginMobile"))).getString("accountID");
        MopubUnityPlugin.uploadInviteCode(code);
        UnityHost.await("uploadInviteCodeSuccess");
        MopubUnityPlugin.loginWithDevice();
        UnityHost.await("sdkLoginDevice");

        MopubUnityPlugin.fetchInviteBonusList();
        JSONObject bonus = new JSONArray(payload(UnityHost.await("fetchInviteBonusSuccess"))).getJSONObject(0)
                .getJSONArray("bonusList").getJSONObject(0);
        assertEquals(invitee, bonus.getString("inviteId"));
        // The bonus is listed as not yet taken; the first accept succeeds and a repeat with the
        // same pkey fails.
        assertFalse(bonus.getBoolean("accept"));
        MopubUnityPlugin.acceptInviteBonus(invitee, bonus.getString("pkey"));
        assertEquals("acceptInviteBonusSuccess(success)", UnityHost.await("acceptInviteBonus"));
        MopubUnityPlugin.acceptInviteBonus(invitee, bonus.getString("pkey"));
        assertTrue(UnityHost.await("acceptInviteBonus").startsWith("acceptInviteBonusFailed"));
    }

    @Test
    public void campaignInfoIsTheRunningCampaignOfTheInitAnswer() throws Exception {
        // Both campaign answers come from the init answer, with no request of their own.
        JSONObject share = new JSONObject(MopubUnityPlugin.getSharedCampaignInfo());
        assertEquals("share_1", share.getString("name"));
        assertEquals(0, share.getInt("campaignType"));
        assertEquals("invite_1", new JSONObject(MopubUnityPlugin.getInvitedCampaignInfo()).getString("name"));
    }

    @Test
    public void weChatImageShareSucceedsWhenThePlayerComesBack() throws Exception {
        // Makes the share app's package present so the share is attempted; backToGame then stands
        // for the player returning.
        ShareApps.install("com.tencent.mm");
        MopubUnityPlugin.openShareToWeChat("main", "{\"title\":\"Hi\",\"mediaType\":1,\"mediaObject\":{\"imageData\":\"" + PNG + "\"}}");
        ShareApps.backToGame();
        assertEquals("appsharedSuccess(success)", UnityHost.await("appshare"));
    }

    @Test
    public void shareWithNoContentFails() throws Exception {
        ShareApps.install("com.tencent.mm");
        // A payload with no content fails at once with client code 105002, before any app opens.
        MopubUnityPlugin.openShareToWeChat("main", "{}");
        assertEquals(105002, new JSONObject(payload(UnityHost.await("appshareFailed"))).getInt("clientCode"));
    }

    @Test
    public void miniProgramShareFailsFirstThenCountsAfterTheThreshold() throws Exception {
        ShareApps.install("com.tencent.mm");
        String data = "{\"title\":\"Join\",\"thumbData\":\"" + PNG + "\",\"mediaType\":0,\"mediaObject\":{\"originId\":\"gh_1\"}}";
        // The first share returns at once and is reported as client code 105003; the second waits
        // 3100 ms of real time before the return and then counts as shared.
        MopubUnityPlugin.openShareToWeChat("main", data);
        ShareApps.backToGame();
        assertEquals(105003, new JSONObject(payload(UnityHost.await("appshare"))).getInt("clientCode"));
        MopubUnityPlugin.openShareToWeChat("main", data);
        Thread.sleep(3100);
        ShareApps.backToGame();
        assertEquals("appsharedSuccess(success)", UnityHost.await("appshare"));
    }

    @Test
    public void qqWeiboAndXhsSharesReportTheirApps() throws Exception {
        ShareApps.install("com.tencent.mobileqq");
        MopubUnityPlugin.openShareToQQ("main", "{\"title\":\"Hi\",\"shareScene\":1,\"image\":\"\"}");
        ShareApps.backToGame();
        assertEquals("appsharedSuccess(success)", UnityHost.await("appshare"));

        ShareApps.install("com.sina.weibo");
        MopubUnityPlugin.openShareToWeibo("main", "{\"description\":\"Playing\"}");
        // The share app's answer code 1 is passed on as a failure with domain code 105006.
        ShareApps.weiboAnswers(1);
        assertEquals(105006, new JSONObject(payload(UnityHost.await("appshareFailed"))).getInt("domainCode"));

        ShareApps.install("com.xingin.xhs");
        // Both storage permissions are granted before this share, which saves the image it is
        // given.
        ShareApps.grant("android.permission.WRITE_EXTERNAL_STORAGE");
        ShareApps.grant("android.permission.READ_EXTERNAL_STORAGE");
        MopubUnityPlugin.openShareToXHS("main", "{\"description\":\"Level 7\",\"image\":\"http://127.0.0.1/a.png\"}");
        assertEquals("appsharedSuccess(success)", UnityHost.await("appshare"));
    }

    @Test
    public void communityLinksComeFromTheInitAnswer() {
        assertTrue(MopubUnityPlugin.getGroupQRCode().endsWith("/group/1.png"));
        // openJoinChatGroup returns true when an activity for the group link is started; the next
        // started intent carries that link.
        assertTrue(MopubUnityPlugin.openJoinChatGroup());
        assertTrue(shadowOf(game.getApplication()).getNextStartedActivity().getDataString().endsWith("/group/1"));
        // the plugin passes no callback: the core must not hand SocialManager a null one
        MopubUnityPlugin.jumpSocialApp("douyin");
        // This app is opened through a page whose url extra holds the game id, the other through
        // the intent's data.
        assertTrue(shadowOf(game.getApplication()).getNextStartedActivity().getStringExtra("url").endsWith("/douyin?game_id=1"));
        MopubUnityPlugin.jumpSocialApp("whatsApp");
        assertTrue(shadowOf(game.getApplication()).getNextStartedActivity().getDataString().endsWith("/whatsapp/1"));
    }

    @Test
    public void chatGroupLinkNoAppOpensIsRefused() {
        // a device with no app for the group link's scheme
        shadowOf(game.getApplication()).checkActivities(true);
        assertFalse(MopubUnityPlugin.openJoinChatGroup());
    }

    @Test
    public void ratingDialogTakesFeedbackOnceAndOpenRatingGoesToTheShop() throws Exception {
        assertTrue(MopubUnityPlugin.openRatingView());
        Activity dialog = opened(GoogleRating.class);
        // Chooses feedback, types a text and submits; the dialog then finishes, and the rating
        // view cannot be opened again.
        dialog.findViewById(R.id.branelin_play_bt_ask_rate_feedback).performClick();
        ((android.widget.EditText) dialog.findViewById(R.id.branelin_play_dialog_ask_rate_et_feedback)).setText("Nice");
        dialog.findViewById(R.id.bt_asktorate_feedback_submit).performClick();
        assertTrue(dialog.isFinishing());
        assertFalse(MopubUnityPlugin.openRatingView());

        assertTrue(MopubUnityPlugin.openRating());
        // openRating opens the store link the test expects; an unknown shop name makes it return
        // false.
        assertTrue(shadowOf(game.getApplication()).getNextStartedActivity().getDataString().contains("taptap"));
        assertFalse(MopubUnityPlugin.openRating("NOSHOP"));
    }

    @Test
    public void customerPageGetsThePlayerAndEmailThroughItsJsBridge() throws Exception {
        MopubUnityPlugin.launchCustomerWithTransitPage("faq", "player@example.com");
        CSerWebActivity page = (CSerWebActivity) opened(VerticalCSerWebActivity.class);
        WebView web = page.findViewById(R.id.cus_ser_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/customer/?game_id=1"));
        // The page's JavaScript interface is fetched from the shadow WebView and called by
        // reflection, as the page's script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("customer");
        bridge.getClass().getMethod("getSDKInfo").invoke(bridge);
        // getSDKInfo answers by evaluating script on the main looper, so the looper is idled
        // before the last evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Strips the sendSDKInfo( prefix and the closing ')' to get the JSON the page receives.
        JSONObject info = new JSONObject(script.substring("sendSDKInfo(".length(), script.length() - 1));
        assertEquals(accountId, info.getString("account_id"));
        assertEquals("player@example.com", info.getString("email"));
        assertEquals("faq", info.getString("transit_page_type"));
        // closeView also acts through the main looper, so it is idled before checking that the
        // page finishes.
        bridge.getClass().getMethod("closeView").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void unreadSupportMessagesReachTheGame() throws Exception {
        MopubUnityPlugin.setCustomerUnreadMessageListener();
        ServiceRoutes.supportReply(accountId, "ticket");
        // Five rounds of 100 ms real and 61 s virtual time give the unread-message poll several
        // chances to see the seeded reply.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        assertEquals("unreadMessageUpdated({\"ticket\":1})", UnityHost.await("unreadMessageUpdated"));
    }

    @Test
    public void termsArePagesOfTheCustomerHost() {
        assertTrue(MopubUnityPlugin.getUserPolicyURL().endsWith("/term/user_policy?game_id=1"));
        MopubUnityPlugin.showPrivacyPolicyWebView();
        // The privacy page is opened with the same URL that getPrivacyPolicyURL returns.
        assertEquals(MopubUnityPlugin.getPrivacyPolicyURL(),
                shadowOf(game.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void friendPushReachesAFriendAndAnUnknownUidFails() throws Exception {
        // The callback runs on another thread; the atomic reference carries its answer to the
        // polling loop.
        final AtomicReference<String> result = new AtomicReference<>();
        BranelinCoreCallback<String> callback = new BranelinCoreCallback<String>() {
            @Override
            public void success(String pushId) {
                result.set(pushId);
            }

            @Override
            public void failure(BranelinCoreError error) {
                result.set("failed " + error.getDomainCode());
            }
        };
        BranelinSDKPushManager.getInstance().friendPush(Collections.singletonList(accountId), "Hi", "Come back", callback);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(result.get());
        assertEquals(result.get(), ServiceRoutes.inbox(accountId).get(ServiceRoutes.inbox(accountId).size() - 1).getString("push_id"));
        result.set(null);
        // With one unknown uid in the list, the whole push fails with domain code 4004.
        BranelinSDKPushManager.getInstance().friendPush(Arrays.asList(accountId, "nobody"), "Hi", "x", callback);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("failed 4004", result.get());
    }

    @Test
    public void localMessageTimeIsClampedAndBlankOnesRefused() {
        // Hour 30 is clamped to "23" and minute -5 to "00" when the message is added; a message
        // with a blank title is refused.
        BranelinSDKLocalMsg message = new BranelinSDKLocalMsg("Daily reward", "2026-12-24", "30", "-5");
        assertTrue(BranelinSDKPushManager.getInstance().addLocalNotification(game, message));
        assertEquals("23", message.getHour());
        assertEquals("00", message.getMin());
        assertFalse(BranelinSDKPushManager.getInstance().addLocalNotification(game, new BranelinSDKLocalMsg("", "2026-12-24", "8", "0")));
    }

    @Test
    public void logToolUploadsTheCollectedLogToOssWhenStopped() throws Exception {
        // Registers a downloads provider under the media store authority, for the service to write
        // through.
        Robolectric.setupContentProvider(MediaStoreDownloads.class, MediaStore.AUTHORITY);
        LogMonitorService service = Robolectric.buildService(LogMonitorService.class).create().get();
        // Binding to the log service returns this created instance's binder, so the panel talks to
        // a real service.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, LogMonitorService.class), service.onBind(null));
        JDTestHelper.init(game.getApplication());
        // A fresh resumed activity for the panel to appear on; the stop button is looked up in
        // this screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MopubUnityPlugin.getPuid();
        JDTestHelper.showPanel();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(com.valderia.core.R.id.btn_stop).performClick();
        // The upload lands in the service's files directory; the loop waits up to 5 s for a file
        // there.
        File uploads = new File(service.getFilesDir(), "oss/log-client-hz/sdk/player_logs/Security");
        for (int i = 0; i < 500 && (uploads.list() == null || uploads.list().length == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        File[] files = uploads.listFiles();
        assertEquals(1, files.length);
        // Exactly one non-empty file is uploaded, and its name starts with ext_ and the player's
        // puid.
        assertTrue(files[0].getName().startsWith("ext_" + MopubUnityPlugin.getPuid()));
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void logToolHandsACrashOnOnceAfterTheGameResumesTwice() throws Exception {
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, LogMonitorService.class), new Binder());
        // The default handler is JVM-wide, so it is saved and restored in the finally block.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            JDTestHelper.init(game.getApplication());
            // setup() resumes once and resume() a second time, after a pause in between.
            Robolectric.buildActivity(Activity.class).setup().pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException crash = new RuntimeException("crash");
            // Whatever handler is in place after init and the two resumes must pass the crash to
            // the recorder exactly once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), handed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
