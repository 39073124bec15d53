/*
 * Runs purchases on the store channels, each test on the channel named by its APK. startOn
 * rewrites the configured distributor and the request header before the SDK starts. Store clients
 * and the server answer unpaid unless a test sets their static paid flags, and those flags are
 * cleared again in finally. Helpers from PayJobsTest handle login, opening started activities and
 * parsing messages. Tests run in name order and share one SDK per process.
 */
package jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdValidateHmsPayReceipt;
import com.branelin.sdk.commond.task.CmdValidateOppoPayReceipt;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.gaa.sdk.iap.PurchaseClient;
import com.huawei.hms.iap.IapCashierActivity;
import com.huawei.hms.iap.IapClient;
import com.mopub.MopubUnityPlugin;
import com.nearme.game.sdk.GameCenterSDK;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import server.PayRoutes;
import support.UnityHost;

import static jobs.PayJobsTest.error;
import static jobs.PayJobsTest.login;
import static jobs.PayJobsTest.opened;
import static jobs.PayJobsTest.payload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases on the store channels, each test on the channel its APK would name: Google Play (the
 * served Billing library, no Play store here), Huawei IAP, ONE store, OPPO, VIVO and a web-pay
 * distributor. The stores' stand-ins and the server answer unpaid unless the test says paid.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayStoreJobsTest {

    /** The game starts as an APK of this channel: the config's distributor is replaced. */
    private static void startOn(String channel) throws Exception {
        // The channel is set first, and the cached finalDistributor is then cleared, so the next
        // read recomputes the distributor from the new channel.
        SDKConfigManager.setJodoChannel(channel);
        Field cached = SDKConfigManager.class.getDeclaredField("finalDistributor");
        cached.setAccessible(true);
        cached.set(SDKConfigManager.getInstance(), null);
        // The field belongs to SDKConfigManager, so setting it on the SubSDKConfigManager instance
        // works only if that instance is an SDKConfigManager; otherwise reflection throws
        // IllegalArgumentException.
        cached.set(SubSDKConfigManager.getInstance(), null);
        // the SDK starts once per process: its request headers already name the first channel
        HeaderManager.getInstance().putHeader("distributor", channel);
        PayJobsTest.onGame(UnityHost.start());
        MopubUnityPlugin.init("1.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
    }

    private static void buy() {
        // Every store test buys the same item, gem_60, with a fresh game order id.
        MopubUnityPlugin.startPayment("gem_60", "cp-" + System.nanoTime(), "Hero", "role-7", "Realm One", "realm-1");
    }

    /** The store's cashier, started for a result, answers the payment activity as the system hands it back. */
    private static void cashierAnswers(Activity payment) throws Exception {
        // The cashier's own result code and data are handed back through receiveResult, which
        // reaches the payment activity's onActivityResult.
        Activity cashier = opened(IapCashierActivity.class);
        shadowOf(payment).receiveResult(cashier.getIntent(), shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
    }

    private static void awaitRequest(String path) throws Exception {
        // Gives up silently after 500 passes; a missing request then shows up as a failure in the
        // caller's following assertion.
        for (int i = 0; i < 500 && UnityHost.server().last(path) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void a_vivoReceiptLeftUncheckedIsValidatedAtLogin() throws Exception {
        startOn("VIVO");
        // The receipt is stored as "order payment", separated by a space, before login, so login
        // finds it waiting.
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "vivo_pay_validate_key", "vivo-old pay-old");
        login();
        awaitRequest("/pay/validate/vivo");
        // The first part becomes order_number and the second becomes payment_id.
        assertEquals("vivo-old", UnityHost.server().last("/pay/validate/vivo").field("order_number"));
        assertEquals("pay-old", UnityHost.server().last("/pay/validate/vivo").field("payment_id"));
    }

    @Test
    public void b_googlePlayAnswersThatBillingIsUnavailable() throws Exception {
        startOn("GOOGLE_PLAY");
        login();
        buy();
        opened(null);
        // Without a store client, the purchase fails with client code 10035, and
        // restoreSubscription answers with the same code.
        assertEquals(10035, error(UnityHost.await("payment")).getInt("clientCode"));
        MopubUnityPlugin.restoreSubscription();
        assertEquals(10035, payload(UnityHost.await("restoreSubscription")).getInt("clientCode"));
    }

    @Test
    public void c_huaweiPaidPurchaseIsValidatedAndRestoreAnswers() throws Exception {
        startOn("OVERSEA_HUAWEI");
        login();
        // Paid is set per product id, so only gem_60 counts as bought.
        IapClient.setPaid("gem_60", true);
        PayRoutes.setPaid(true);
        try {
            buy();
            // The first activity opened is the payment screen, and the cashier it starts is
            // answered into it.
            cashierAnswers(opened(null));
            awaitRequest("/pay/validate/hms");
        } finally {
            IapClient.setPaid("gem_60", false);
            PayRoutes.setPaid(false);
        }
        assertTrue(UnityHost.server().last("/pay/validate/hms").field("inAppPurchaseData").contains("gem_60"));
        MopubUnityPlugin.restoreSubscription();
        // Restore opens another activity, and that activity must be opened before the success
        // message arrives.
        opened(null);
        assertEquals("restoreSubscriptionSuccess(success)", UnityHost.await("restoreSubscription"));
    }

    @Test
    public void d_oneStorePaidPurchaseIsValidated() throws Exception {
        startOn("OVERSEA_ONESTORE");
        login();
        PurchaseClient.setPaid("gem_60", true);
        PayRoutes.setPaid(true);
        try {
            buy();
            opened(null);
            assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
        } finally {
            PurchaseClient.setPaid("gem_60", false);
            PayRoutes.setPaid(false);
        }
        assertEquals("gem_60", UnityHost.server().last("/pay/validate/onestore").field("productId"));
    }

    @Test
    public void e_oppoPaymentIsValidatedByTheServer() throws Exception {
        startOn("OPPO");
        login();
        GameCenterSDK.setPaid(true);
        try {
            buy();
            opened(null);
            assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
            awaitRequest("/pay/validate/oppo");
        } finally {
            GameCenterSDK.setPaid(false);
        }
        // transaction_id is expected to begin with "pay success", and payment_id must not be
        // empty.
        assertTrue(UnityHost.server().last("/pay/validate/oppo").field("transaction_id").startsWith("pay success"));
        assertTrue(!UnityHost.server().last("/pay/validate/oppo").field("payment_id").isEmpty());
    }

    @Test
    public void f_webPayOpensTheServersPaymentPage() throws Exception {
        startOn("CATAPPULT");
        login();
        buy();
        opened(null);
        assertTrue(UnityHost.await("payment").startsWith("paymentProcessing"));
        // The web page starts after the processing message, so it is the next recorded start once
        // opened has taken the payment screen.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(String.valueOf(page.getExtras()).contains("/pay/web/"));
    }

    @Test
    public void g_receiptAnswerWithoutStateFailsTheValidation() throws Exception {
        startOn("OVERSEA_HUAWEI");
        // an answer the server sends without its state object
        UnityHost.server().route("/pay/validate/hms", r -> new JSONObject().put("data", new JSONObject()));
        UnityHost.server().route("/pay/validate/oppo", r -> new JSONObject().put("data", new JSONObject()));
        // An array lets the anonymous listeners record answers, since a local they capture must
        // stay effectively final.
        final String[] answers = new String[2];
        new CmdValidateHmsPayReceipt().validateHmsPayReceipt(new CmdValidateHmsPayReceipt.ValidateHmsPayReceiptListener() {
            public void onSuccess() { answers[0] = "success"; }
            public void onFail(BranelinSDKError error) { answers[0] = "fail:" + error.getClientCode(); }
        }, "{\"productId\":\"gem_60\"}", "sig", "SHA256WithRSA");
        new CmdValidateOppoPayReceipt().validateOppoPayReceipt(new CmdValidateOppoPayReceipt.ValidateOppoPayReceiptListener() {
            public void onSuccess() { answers[1] = "success"; }
            public void onFail(BranelinSDKError error) { answers[1] = "fail:" + error.getClientCode(); }
        }, "pay-1", "oppo-1");
        // Waits up to 300 passes until both validations have answered.
        for (int i = 0; i < 300 && (answers[0] == null || answers[1] == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The answer without a state makes both validations fail with client code 100008.
        assertEquals("fail:100008", answers[0]);
        assertEquals("fail:100008", answers[1]);
    }
}
