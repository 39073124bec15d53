/*
 * Drives purchases end to end through the game-facing plugin calls. Each test checks the messages
 * UnityHost collects and the requests the server recorded. Before each test, startGame starts a
 * fresh game activity, points SDKPurchaseDelegate at it and initialises the SDK; every test but
 * the first then logs in by device. The helpers advance Robolectric's main looper in short slices
 * with short real sleeps, because SDK work and server answers arrive across both. Tests run in
 * name order, so z_ comes last, and they share static SDK state within the process.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.branelin.BranelinUnityPlugin;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.purchase.mock_pay.MockPayActivity;
import com.branelin.sdk.purchase.wechat.WeChatPayActivity;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.mopub.MopubUnityPlugin;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.chn.WechatBarcodePayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import server.PayRoutes;
import server.SdkServerStandIn;
import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases on the config's CHN_ANDROID channel, from MopubUnityPlugin / BranelinUnityPlugin to the
 * server stand-in's /pay/ paths and back: catalog, the payment-method list, each Chinese channel,
 * delivery of paid items and their consumption. The game sets its purchase listeners before init,
 * so the SDK polls the purchased items once a player is logged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayJobsTest {

    /**
     * Role name, role id, realm name and realm id, passed in this order as the last four arguments
     * of every startPayment call here.
     */
    private static final String[] ROLE = {"Hero", "role-7", "Realm One", "realm-1"};

    @Before
    public void startGame() throws Exception {
        // Both listeners are set before init, so the SDK knows to poll purchased items after
        // login.
        MopubUnityPlugin.setUnconsumedItemUpdatedListener();
        MopubUnityPlugin.setSubscriptionIntemUpdatedlistener();
        onGame(UnityHost.start());
        MopubUnityPlugin.init("1.0");
        // await blocks until UnityHost receives a message for that key, so init must have answered
        // before any test body runs.
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
    }

    /**
     * A game keeps one activity for its life, and the payment module keeps the one it was started
     * with; Robolectric makes a new application and game activity for each test, so the module is
     * pointed at this test's one.
     */
    static void onGame(Activity game) throws Exception {
        // The field is private, so reflection is the only way to swap the activity the module
        // holds.
        Field context = SDKPurchaseDelegate.class.getDeclaredField("context");
        context.setAccessible(true);
        // On the first test in the process the module has not been started yet, so the field is
        // null and is left for init to fill. Later tests replace the stale activity from the
        // previous test.
        if (context.get(SDKPurchaseDelegate.getInstance()) != null) {
            context.set(SDKPurchaseDelegate.getInstance(), game);
        }
    }

    static String login() throws Exception {
        MopubUnityPlugin.loginWithDevice();
        return payload(UnityHost.await("sdkLoginDevice")).getString("accountID");
    }

    static JSONObject payload(String message) throws Exception {
        // Keeps what lies between the first '(' and the last character, so
        // "sdkLoginDevice({\"accountID\":\"a1\"})" yields {"accountID":"a1"}. The message must end
        // with ')'.
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    /** The first element of a list payload, each element being a JSON string. */
    static JSONObject first(String message) throws Exception {
        // The list items are JSON strings inside a JSON array, so the first one is read as a
        // string and then parsed a second time.
        return new JSONObject(new JSONArray(message.substring(message.indexOf('(') + 1, message.length() - 1)).getString(0));
    }

    /** The error the game got with paymentFailed. */
    static JSONObject error(String message) throws Exception {
        // The error object is itself sent as a string under MopubSDKError, hence the second parse.
        return new JSONObject(payload(message).getString("MopubSDKError"));
    }

    /** The game buys an item, the player picks the method, the channel's screen opens. */
    static void pay(String item, String method) throws Exception {
        // nanoTime gives each purchase its own game order id, so repeated payments in one test
        // never share one.
        MopubUnityPlugin.startPayment(item, "cp-" + System.nanoTime(), ROLE[0], ROLE[1], ROLE[2], ROLE[3]);
        pick(method);
        opened(null);
    }

    /** The player chooses a method in the payment-method list the SDK shows. */
    static void pick(String method) throws Exception {
        // Polls up to 500 times, each pass advancing the looper 20 ms and sleeping 10 ms of real
        // time, because the list dialog appears only after the SDK's server round trip.
        for (int i = 0; i < 500; i++) {
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                for (int row = 0; row < list.getAdapter().getCount(); row++) {
                    // Rows match by prefix, and the first match wins, so the method string must
                    // begin the row's text.
                    if (String.valueOf(list.getAdapter().getItem(row)).startsWith(method)) {
                        // No row view is passed; the position and id are enough for the list's
                        // click handler.
                        list.performItemClick(null, row, row);
                        // Idling runs the click's follow-up work before the caller continues.
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        fail("no payment-method list with " + method);
    }

    /** Opens the next activity the SDK started (of this type, or any when null), as the system would. */
    static Activity opened(Class<? extends Activity> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500; i++) {
            // Each call pops one recorded start. An intent of another type is therefore consumed
            // and lost, and it will not be seen by a later call.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && (type == null || intent.getComponent().getClassName().equals(type.getName()))) {
                // The activity is built from the recorded intent and taken through create, start
                // and resume, as the system would do when launching it.
                return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        throw new AssertionError("no " + (type == null ? "activity" : type.getSimpleName()) + " started");
    }

    @Test
    public void a_paymentBeforeLoginIsRefused() throws Exception {
        MopubUnityPlugin.startPayment("gem_60", "cp-1", ROLE[0], ROLE[1], ROLE[2], ROLE[3]);
        // No login has happened in this test, so the payment is refused before any order is made.
        assertEquals(10049, error(UnityHost.await("paymentFailed")).getInt("clientCode"));
    }

    @Test
    public void b_catalogComesInTheChannelCurrency() throws Exception {
        login();
        MopubUnityPlugin.fetchPaymentItemDetails();
        String items = UnityHost.await("fetchPaymentItemDetails");
        assertTrue(items, items.startsWith("fetchPaymentItemDetailsSuccess"));
        // The quotes are escaped because each item reaches the game as a JSON string nested inside
        // the list payload.
        assertTrue(items, items.contains("\\\"itemID\\\":\\\"gem_60\\\"") && items.contains("¥6.00"));
    }

    @Test
    public void c_itemMissingFromCatalogIsRefusedWithoutAnOrder() throws Exception {
        login();
        // last returns the recorded request object, so the == check below shows no new /pay/create
        // request arrived; it also holds if both reads are null.
        SdkServerStandIn.Request before = UnityHost.server().last("/pay/create");
        MopubUnityPlugin.startPayment("gem_999", "cp-1", ROLE[0], ROLE[1], ROLE[2], ROLE[3]);
        JSONObject error = error(UnityHost.await("paymentFailed"));
        assertEquals(10051, error.getInt("clientCode"));
        assertEquals("item id illegal!", error.getString("clientMessage"));
        assertTrue(before == UnityHost.server().last("/pay/create"));
    }

    @Test
    public void d_paidMockOrderIsDeliveredThenConsumed() throws Exception {
        login();
        // The paid flag is static and shared with later tests, so it is cleared in finally even
        // when the payment step fails.
        PayRoutes.setPaid(true);
        try {
            pay("gem_300", "MOCK_PAY");
            assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
        } finally {
            PayRoutes.setPaid(false);
        }
        // The paid item reaches the game through the unconsumed-item listener set in startGame,
        // not through the payment answer.
        JSONObject item = first(UnityHost.await("unconsumedItemUpdated"));
        assertEquals("gem_300", item.getString("itemID"));
        assertEquals(0, item.getInt("consumeState"));
        MopubUnityPlugin.consumePurchase(item.getString("sdkOrderID"));
        assertEquals("consumePurchaseSuccess(" + item.getString("sdkOrderID") + ")", UnityHost.await("consumePurchase"));
        // Consuming the same order a second time must fail with domain code 5014.
        MopubUnityPlugin.consumePurchase(item.getString("sdkOrderID"));
        assertEquals(5014, payload(UnityHost.await("consumePurchase")).getInt("domainCode"));
    }

    @Test
    public void e_paidSubscriptionIsListed() throws Exception {
        login();
        PayRoutes.setPaid(true);
        try {
            pay("month_card", "MOCK_PAY");
            assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
        } finally {
            PayRoutes.setPaid(false);
        }
        assertEquals("month_card", first(UnityHost.await("subscriptionItemUpdated")).getString("itemID"));
        MopubUnityPlugin.fetchAllPurchasedSubscriptionItems();
        JSONObject sub = first(UnityHost.await("fetchAllPurchasedSubscriptionItems"));
        assertEquals(1, sub.getInt("state"));
        // A listed subscription must end after it starts.
        assertTrue(sub.getLong("invalidTimeMS") > sub.getLong("validTimeMS"));
    }

    @Test
    public void f_alipayPaidIsValidatedByTradeNumber() throws Exception {
        login();
        // Both the channel's PayTask and the server must report paid for the validation to go
        // through.
        PayTask.setPaid(true);
        PayRoutes.setPaid(true);
        try {
            pay("gem_60", "ALI_PAY");
            assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
        } finally {
            PayTask.setPaid(false);
            PayRoutes.setPaid(false);
        }
        // The server's validation request must carry a trade_no field that is not empty.
        assertTrue(!UnityHost.server().last("/pay/validate/alipay").field("trade_no").isEmpty());
    }

    @Test
    public void g_wechatPayWithoutTheAppFails() throws Exception {
        login();
        // No package for the channel's app is installed in Robolectric's package manager, so the
        // payment fails with client code 10044.
        pay("gem_60", "WECHAT_PAY");
        assertEquals(10044, error(UnityHost.await("payment")).getInt("clientCode"));
    }

    @Test
    public void h_wechatQrCodeLeftUnpaidFails() throws Exception {
        login();
        pay("gem_60", "WEB_WECHAT_PAY");
        // Leaving the code screen with back, without paying, makes the SDK check the order with
        // the server. That check comes back as domain error 5013.
        opened(WechatBarcodePayActivity.class).onBackPressed();
        assertEquals(5013, error(UnityHost.await("payment")).getInt("domainCode"));
        assertEquals("WEB_WECHAT_PAY", UnityHost.server().last("/pay/validate/wechat").field("payment_method"));
    }

    @Test
    public void i_epointsPayOnlyWhatTheBalanceCovers() throws Exception {
        String account = login();
        // The account starts with no E-points, so the first attempt fails; after 600 are added,
        // the same purchase goes through.
        pay("gem_60", "EPOINT_PAY");
        assertEquals("not enough E-points", error(UnityHost.await("payment")).getString("domainMessage"));
        PayRoutes.addEpoints(account, 600);
        pay("gem_60", "EPOINT_PAY");
        assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
    }

    @Test
    public void j_linkageOpensThePartnerGameWithTheOrder() throws Exception {
        String account = login();
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.cxgame.caihongshouweijun";
        // Installing the package lets the SDK find the partner game in the package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
        MopubUnityPlugin.startLinkagePayment("{\"nickname\":\"Hero\",\"character_id\":\"role-7\",\"avatar_data\":\""
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==\"}");
        // Read without idling the looper, so the test expects the activity start to happen within
        // startLinkagePayment itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.cxgame.caihongshouweijun.MainActivity", intent.getComponent().getClassName());
        JSONObject order = new JSONObject(intent.getStringExtra("orderInfo")).getJSONObject("order");
        assertEquals(account, order.getString("uid"));
        assertEquals("role-7", order.getJSONObject("characterInfo").getString("character_id"));
    }

    @Test
    public void k_deprecatedPluginReportsItsOwnErrorKey() throws Exception {
        login();
        // The same missing item as in c_, here reported under the deprecated plugin's own error
        // key.
        BranelinUnityPlugin.startPayment("gem_999", "cp-1", ROLE[0], ROLE[1], ROLE[2], ROLE[3]);
        JSONObject failed = payload(UnityHost.await("paymentFailed"));
        assertEquals(10051, new JSONObject(failed.getString("BranelinSDKError")).getInt("clientCode"));
    }

    /**
     * Its name sorts last, so it runs after every other test in the class.
     */
    @Test
    public void z_paymentPollsAgainAfterTheGameActivityIsRecreated() throws Exception {
        login();
        // Idling, sleeping 300 ms and idling again lets work started at login settle before the
        // activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Activity old = LifeCycleBridge.mActivity;
        // Pause, stop and destroy are reported in that order, as the system would for a finishing
        // activity.
        LifeCycleBridge.onActivityPause(old);
        LifeCycleBridge.onActivityStop(old);
        LifeCycleBridge.onActivityDestroy(old);
        // A new game activity is started, but onGame is not called again, so the payment module
        // keeps the activity it already holds.
        UnityHost.start();
        MopubUnityPlugin.init("1.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
        SdkServerStandIn.Request before = UnityHost.server().last("/pay/items");
        // Waits up to 100 passes, each advancing the looper one second, for the last /pay/items
        // request object to change; a change shows polling resumed.
        for (int i = 0; i < 100 && before == UnityHost.server().last("/pay/items"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(before != UnityHost.server().last("/pay/items"));
    }

    /** How many payments of an order the SDK fetched (pay/create with the order), from request index from on. */
    static long fetches(int from) {
        // Counts only /pay/create requests that carry a gameOrderId, from index from to the end;
        // from must not exceed the current size.
        return UnityHost.server().received.subList(from, UnityHost.server().received.size()).stream()
                .filter(r -> r.path.equals("/pay/create") && !r.field("gameOrderId").isEmpty()).count();
    }

    /** Runs the main looper for about ms milliseconds, letting the server's answers in. */
    static void idle(long ms) throws Exception {
        // Runs by real time, so server answers arriving on other threads can be handled as they
        // come in.
        for (long until = System.currentTimeMillis() + ms; System.currentTimeMillis() < until; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void l_alipayAfterAPendingWeChatReceiptFetchesTheOrderOnce() throws Exception {
        login();
        PayTask.setPaid(true);
        try {
            pay("gem_60", "ALI_PAY");
            // Only PayTask is paid and the server is not, so this first payment's check fails and
            // leaves its receipt stored.
            UnityHost.await("payment");
            // the check failed (unpaid): the receipt waits; it becomes a pending WeChat one
            String key = "ali_pay_validate_key_" + BranelinSDKAccessToken.currentAccessToken().getUid();
            // The stored receipt holds two space-separated parts.
            String[] receipt = PreferencesUtil.getString(RuntimeEnvironment.getApplication(), key).split(" ");
            // Removing the stored receipt and writing its parts in swapped order under the WeChat
            // key leaves exactly one pending receipt of the other kind.
            PreferencesUtil.removeKey(RuntimeEnvironment.getApplication(), key);
            PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "we_chat_pay_validate_key_"
                    + BranelinSDKAccessToken.currentAccessToken().getUid(), receipt[1] + " " + receipt[0]);
            PayRoutes.setPaid(true);
            // Requests are counted from here, so the first payment's fetches are excluded.
            int from = UnityHost.server().received.size();
            pay("gem_60", "ALI_PAY");
            // The payment is expected to open the WeChat screen because of the pending receipt.
            opened(WeChatPayActivity.class);
            assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
            idle(1500);
            // Despite the pending receipt and the new payment, the order must be fetched exactly
            // once.
            assertEquals(1, fetches(from));
        } finally {
            PayTask.setPaid(false);
            PayRoutes.setPaid(false);
        }
    }

    @Test
    public void m_mockPayScreenRecreatedWhilePayingFetchesOnce() throws Exception {
        login();
        PayRoutes.setPaid(true);
        try {
            int from = UnityHost.server().received.size();
            MopubUnityPlugin.startPayment("gem_300", "cp-" + System.nanoTime(), ROLE[0], ROLE[1], ROLE[2], ROLE[3]);
            pick("MOCK_PAY");
            // rotated before the payment returns: the system creates the screen again from its saved state
            Robolectric.buildActivity(MockPayActivity.class, opened(MockPayActivity.class).getIntent()).setup(new Bundle());
            assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
            idle(1500);
            // Both screen instances together must fetch the order only once.
            assertEquals(1, fetches(from));
        } finally {
            PayRoutes.setPaid(false);
        }
    }
}
