/*
 * Calls the Cocos2d-x plugin facade and the Creator wrappers, then reads each answer the SDK
 * evaluated in the game's script through CocosHost.await, cutting the JSON payload out of the call
 * text. Each Cocos2d-x test restarts its host and logs in again, while the Creator tests share
 * login state through startedCreatorGame. Steps driven through the UI poll with idleUntil, which
 * advances the main looper until a view, a dialog or a recorded SMS code appears, or until 10 s
 * pass. withHint and webView walk the view tree depth first, and read and hex rebuild the digests
 * the util calls are expected to return.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.R;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.mopub.MopubCocosPlugin;
import com.obvovan.branelin.WgJodoWrapper;
import com.obvovan.wgsdk.WgSDKWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.AccountRoutes;
import server.ServiceRoutes;
import support.CocosHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Cocos hosts' jobs as the games call them: MopubCocosPlugin from a Cocos2d-x game (answers
 * through window.get_mopub_callback()), WgSDKWrapper / WgJodoWrapper from a Cocos Creator 3 game
 * (answers through the callbacks registered with preInit). The SDK's statics persist between the
 * methods, which run in name order: the Creator player of a2 is still logged in for a3 and a4.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CocosJobsTest {

    /**
     * Maps each Creator callback to the global script function that the SDK evaluates; answers
     * then appear as strings of the form game.onX(json);. onShare is not listed.
     */
    private static final String CALLBACKS = "{\"onInit\":\"game.onInit\",\"onLogin\":\"game.onLogin\","
            + "\"onLogout\":\"game.onLogout\",\"onPay\":\"game.onPay\",\"onUtil\":\"game.onUtil\"}";

    @Test
    public void b1_cocos2dxInitAndDeviceLoginAnswerThroughTheJsBridge() throws Exception {
        CocosHost.startCocos2dx();
        MopubCocosPlugin.init("1.0.0");
        // Cocos2d-x answers wrap the payload in single quotes, so payloads are cut between the
        // first and the last quote.
        assertEquals("sdkInitSuccess('success')", CocosHost.await("sdkInit"));
        MopubCocosPlugin.loginWithDevice();
        String answer = CocosHost.await("sdkLoginDevice");
        assertTrue(answer, answer.startsWith("sdkLoginDeviceSuccess('"));
        JSONObject token = new JSONObject(answer.substring(answer.indexOf('\'') + 1, answer.lastIndexOf('\''))).getJSONObject("accessToken");
        assertFalse(token.getString("accountID").isEmpty());
        // A device account lists exactly one linked account, of type 1.
        assertEquals("[{\"accountType\":1}]", token.getJSONObject("linkedAccount").getJSONArray("accounts").toString());
        // The string handed to the game must equal the cached currentAccessToken exactly.
        assertEquals(answer, "sdkLoginDeviceSuccess('" + MopubCocosPlugin.currentAccessToken() + "')");
    }

    @Test
    public void b2_cocos2dxQuotesInAnAnswerStayInsideTheJsString() throws Exception {
        CocosHost.startCocos2dx();
        MopubCocosPlugin.init("1.0.0");
        CocosHost.await("sdkInit");
        MopubCocosPlugin.loginWithDevice();
        CocosHost.await("sdkLoginDevice");
        // The reward text contains an apostrophe, and the answer must escape it as \' so it cannot
        // end the single-quoted JS string early.
        ServiceRoutes.addRedeemCode("1", "QUOTE", "Hero's pack");
        MopubCocosPlugin.getRedeemData("QUOTE");
        String answer = CocosHost.await("getRedeem");
        assertTrue(answer, answer.startsWith("getRedeemSuccess('{") && answer.endsWith("}')"));
        assertTrue(answer, answer.contains("\"reward\":\"Hero\\'s pack\""));
    }

    @Test
    public void b3_cocos2dxInviteeListNamesTheInvitedPlayer() throws Exception {
        CocosHost.startCocos2dx();
        MopubCocosPlugin.init("1.0.0");
        CocosHost.await("sdkInit");
        MopubCocosPlugin.loginWithDevice();
        CocosHost.await("sdkLoginDevice");
        // Invite flow: the device account creates a code, a visitor account redeems it, and the
        // device account then logs back in and expects the visitor's account id as the only
        // invitee.
        MopubCocosPlugin.createInviteCode();
        String created = CocosHost.await("createInviteCode");
        String code = created.substring(created.indexOf('\'') + 1, created.lastIndexOf('\''));
        MopubCocosPlugin.loginWithVisitor();
        String visitor = CocosHost.await("sdkLoginVisitor");
        MopubCocosPlugin.uploadInviteCode(code);
        assertTrue(CocosHost.await("uploadInviteCode").startsWith("uploadInviteCodeSuccess("));
        MopubCocosPlugin.loginWithDevice();
        CocosHost.await("sdkLoginDevice");
        MopubCocosPlugin.fetchInviteeList();
        String visitorId = new JSONObject(visitor.substring(visitor.indexOf('\'') + 1, visitor.lastIndexOf('\'')))
                .getJSONObject("accessToken").getString("accountID");
        assertEquals("fetchInviteeListSuccess('" + new JSONArray().put(visitorId) + "')", CocosHost.await("fetchInviteeList"));
    }

    @Test
    public void b4_cocos2dxCancelledPaymentCarriesTheErrorAndTheOrder() throws Exception {
        CocosHost.startCocos2dx();
        MopubCocosPlugin.init("1.0.0");
        CocosHost.await("sdkInit");
        MopubCocosPlugin.loginWithDevice();
        CocosHost.await("sdkLoginDevice");
        // Cancelling the payment-method dialog instead of choosing a method is expected to give
        // paymentFailed with clientCode 100001 and the order's cpOrderID and serverID echoed back.
        MopubCocosPlugin.startPayment("gem_60", "cp-c4", "Aiko", "r-7", "Server One", "s1", 12, "box");
        idleUntil("the payment methods", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        String answer = CocosHost.await("payment");
        JSONObject failed = new JSONObject(answer.substring(answer.indexOf('\'') + 1, answer.lastIndexOf('\'')));
        assertTrue(answer, answer.startsWith("paymentFailed("));
        assertEquals(100001, failed.getJSONObject("MopubSDKError").getInt("clientCode"));
        assertEquals("cp-c4", failed.getJSONObject("paymentInfo").getString("cpOrderID"));
        assertEquals("s1", failed.getJSONObject("paymentInfo").getString("serverID"));
    }

    @Test
    public void a1_creatorUtilDigestsHashTheSeededBytes() throws Exception {
        CocosHost.startCreator();
        WgSDKWrapper.preInit(CALLBACKS);
        // Before init, a callback name that preInit did not register yields an empty string.
        assertEquals("", WgSDKWrapper.getJSCallback("onShare"));
        WgSDKWrapper.init();
        // The identifier is expected to be 32 uppercase hex characters.
        assertTrue(WgSDKWrapper.getIdentifier().matches("[0-9A-F]{32}"));

        // p2 holds four values written over the first four bytes of the named asset before
        // hashing. 300 does not fit in a byte, so the expected copy keeps its low eight bits: 300
        // − 256 = 44.
        byte[] asset = read(RuntimeEnvironment.getApplication().getAssets().open("sdkinfo.res"));
        asset[0] = 1;
        asset[1] = 2;
        asset[2] = 3;
        asset[3] = 44;
        WgSDKWrapper.utilV0("{\"p0\":\"cfg\",\"p1\":\"sdkinfo.res\",\"p2\":[1,2,3,300],\"p3\":\"MD5\"}");
        assertEquals("game.onUtil({\"p\":\"cfg\",\"msg\":\"" + hex("MD5", asset) + "\"});", CocosHost.await("game.onUtil"));

        // utilV2 takes a file path instead of an asset name. The temp file holds 9,9,9,9,5; its
        // first four bytes become 7, so the SHA-256 is taken over 7,7,7,7,5.
        File file = File.createTempFile("save", ".bin");
        Files.write(file.toPath(), new byte[]{9, 9, 9, 9, 5});
        WgSDKWrapper.utilV2("{\"p0\":\"save\",\"p1\":\"" + file + "\",\"p2\":[7,7,7,7],\"p3\":\"SHA-256\"}");
        assertEquals("game.onUtil({\"p\":\"save\",\"msg\":\"" + hex("SHA-256", new byte[]{7, 7, 7, 7, 5}) + "\"});",
                CocosHost.await("game.onUtil"));

        // A missing asset answers with a msg that names the method and the path, in place of a
        // digest.
        WgSDKWrapper.utilV0("{\"p0\":\"gone\",\"p1\":\"no-such-asset\",\"p2\":[0,0,0,0],\"p3\":\"MD5\"}");
        assertEquals("game.onUtil({\"p\":\"gone\",\"msg\":\"utilV0 no-such-asset\"});", CocosHost.await("game.onUtil"));
    }

    @Test
    public void a2_creatorLoginReachesTheGameOnlyAfterTheRealName() throws Exception {
        Activity game = startedCreatorGame();
        // The SMS login page is reached by clicking textView3 twice. The phone number goes into
        // et0 and btn1 requests a code; the recorded code, a password typed twice and the
        // agreement tick complete the form before btn0 submits it.
        WgJodoWrapper.login();
        idleUntil("the SMS login page", () -> game.findViewById(R.id.textView3) != null);
        game.findViewById(R.id.textView3).performClick();
        game.findViewById(R.id.textView3).performClick();
        ((TextView) game.findViewById(R.id.et0)).setText("13700137000");
        game.findViewById(R.id.btn1).performClick();
        idleUntil("the SMS code", () -> AccountRoutes.codeSentTo("13700137000") != null);
        ((TextView) game.findViewById(R.id.et1)).setText(AccountRoutes.codeSentTo("13700137000"));
        ((TextView) game.findViewById(R.id.et2)).setText("abc123");
        ((TextView) game.findViewById(R.id.et3)).setText("abc123");
        game.findViewById(R.id.xieyi_imageview1).performClick();
        game.findViewById(R.id.btn0).performClick();
        idleUntil("the real-name form", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Once the real-name dialog shows, the game must not yet have received onLogin.
        assertFalse(CocosJavascriptJavaBridge.evaluated.toString().contains("game.onLogin"));

        // The dialog's fields are found by their hint text (name and ID number); confirming the
        // form is what lets game.onLogin be sent.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) withHint(form.getWindow().getDecorView(), "姓名")).setText("Li Lei");
        ((EditText) withHint(form.getWindow().getDecorView(), "身份证号")).setText("11010519491231002X");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String login = CocosHost.await("game.onLogin");
        // The text is game.onLogin(json);, so the slice drops the prefix and the trailing two
        // characters ");". channelData is itself a JSON string and is parsed again.
        JSONObject answer = new JSONObject(login.substring("game.onLogin(".length(), login.length() - 2));
        assertEquals(0, answer.getInt("code"));
        assertEquals("MOBILE", new JSONObject(answer.getString("channelData")).getString("accountType"));
        assertFalse(new JSONObject(answer.getString("channelData")).getString("uid").isEmpty());
    }

    @Test
    public void a3_creatorPayAnswersWithTheRequestTheGameSent() throws Exception {
        startedCreatorGame();
        String order = "{\"args\":{\"itemID\":\"gem_60\",\"cpOrderid\":\"cp-w3\",\"price\":600,\"currency\":\"CNY\",\"characterName\":\"Aiko\","
                + "\"characterID\":\"r-7\",\"serverID\":\"s1\",\"serverName\":\"Server One\",\"cpExtraData\":\"box\",\"level\":12,\"productId\":\"gem_60\"}}";
        WgJodoWrapper.wgPay(order);
        // An AlertDialog with a list view is the payment-method list.
        idleUntil("the payment methods", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ShadowDialog.getLatestDialog().cancel();
        String pay = CocosHost.await("game.onPay");
        JSONObject answer = new JSONObject(pay.substring("game.onPay(".length(), pay.length() - 2));
        // A cancelled payment answers errorCode 1 and echoes the game's request string unchanged
        // in data.
        assertEquals(1, answer.getInt("errorCode"));
        assertEquals(order, answer.getString("data"));
        assertEquals("ZdAndroid", answer.getString("channel"));
    }

    @Test
    public void a4_creatorDeletingTheAccountOnTheCustomerPageLogsTheGameOut() throws Exception {
        Activity game = startedCreatorGame();
        // The uid is read before the deletion so the account routes can still be queried for it
        // afterwards.
        String uid = BranelinSDKAccessToken.currentAccessToken().getUid();
        WgJodoWrapper.showAccountCenter();
        idleUntil("the account centre", () -> game.findViewById(R.id.chn_banner_textView0) != null);
        game.findViewById(R.id.chn_banner_textView0).performClick();
        Intent page = null;
        // Tapping the banner text starts another activity; the loop takes the first started
        // intent, whatever its class, or leaves page null after 10 s.
        for (long until = System.currentTimeMillis() + 10000; page == null && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity customer = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page)
                .setup().get();
        // The page's bridge object comes from the customer JavaScript interface of the first
        // WebView found, and its sendWebMessage method is called by reflection.
        Object script = shadowOf(webView(customer.getWindow().getDecorView())).getJavascriptInterface("customer");
        script.getClass().getMethod("sendWebMessage", String.class, String.class).invoke(script, "deleteAccount", "{}");
        // The deletion has finished once the account routes show no MOBILE link for the uid;
        // backToSignIn then logs the game out with an empty object and finishes the page.
        idleUntil("the account deleted", () -> !AccountRoutes.account(uid).hasLink("MOBILE"));
        script.getClass().getMethod("sendWebMessage", String.class, String.class).invoke(script, "backToSignIn", "{}");
        assertEquals("game.onLogout({});", CocosHost.await("game.onLogout"));
        assertTrue(customer.isFinishing());
    }

    /** A Creator game whose player agreed to the guide page and whose SDK has started. */
    private static Activity startedCreatorGame() throws Exception {
        // preInit comes before init so that onInit is registered. The guide dialog's positive
        // button gives the player's agreement, after which onInit reports code 0.
        Activity game = CocosHost.startCreator();
        WgSDKWrapper.preInit(CALLBACKS);
        WgJodoWrapper.init("{\"version\":\"1.0.0\"}");
        idleUntil("the guide page", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("game.onInit({\"code\":0});", CocosHost.await("game.onInit"));
        return game;
    }

    private static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // Checks the condition after each 10 ms looper idle and 10 ms sleep, and fails after 10 s
        // of wall-clock time.
        for (long until = System.currentTimeMillis() + 10000; System.currentTimeMillis() < until; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
        }
        fail("no " + what);
    }

    private static View withHint(View view, String hint) {
        // String.valueOf turns a missing hint into "null", so a view without a hint only matches
        // the hint text "null".
        if (view instanceof TextView && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            return view;
        }
        // Searches depth first and returns the first match; the loop condition also stops at views
        // that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withHint(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4 KB chunks for as long as read returns a positive count.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(String algorithm, byte[] bytes) throws Exception {
        // Pads to twice the digest length, for example 32 digits for MD5's 16 bytes, so leading
        // zero bytes survive. The signum 1 keeps the number non-negative, and %X gives uppercase
        // hex.
        return String.format("%0" + (MessageDigest.getInstance(algorithm).getDigestLength() * 2) + "X",
                new BigInteger(1, MessageDigest.getInstance(algorithm).digest(bytes)));
    }
}
