/*
 * Exercises account features end to end through the same entry points a game calls, and for each
 * one checks two things: the message UnityHost received, and the fields of the last request the
 * local server recorded for an /account/ path. startGame runs before every test, so each test
 * begins on a freshly started host with a successful SDK init. payload cuts the JSON out of a
 * "name(json)" message, and mobilePlayer logs a player in by SMS code. facade turns a
 * callback-style BranelinSDKLoginManager call into one comparable string by pumping the main
 * looper until the callback fires. Tests run in method-name order, which is why the screen-opening
 * sign-ins are named z1.
 */
package jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branelin.BranelinUnityPlugin;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.ChangePasswordRequest;
import com.branelin.authcore.info.LinkWithAccountRequest;
import com.branelin.authcore.info.LoginWithAccountRequest;
import com.branelin.authcore.info.LoginWithHmsRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithOppoNetRequest;
import com.branelin.authcore.info.LoginWithTapTapRequest;
import com.branelin.authcore.info.LoginWithTwitterRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.account.CommonAccount;
import com.mopub.MopubUnityPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.AccountRoutes;
import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, session, links, passwords and invite codes: from MopubUnityPlugin / BranelinUnityPlugin
 * (or BranelinSDKLoginManager where no plugin method exists) through the login managers and Cmd
 * tasks to the server stand-in's /account/ paths, ending in what the game receives. The SDK's
 * statics persist between tests, so each test logs in its own player first. Sign-ins whose SDK
 * opens its own screen (Google, Facebook) run last: their pending login holds later ones.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {

    /**
     * The activity UnityHost.start returns; the manager calls below take it as their context.
     */
    private Activity game;

    /**
     * Init has to answer before any login is attempted. The assertion pins the exact success
     * message, so a failed init stops the test here rather than at a later await.
     */
    @Before
    public void startGame() throws Exception {
        game = UnityHost.start();
        MopubUnityPlugin.init("1.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
    }

    /**
     * Takes everything between the first '(' and the final character, so the message must end in
     * ')'; for sdkLoginMobileSuccess({"accountID":"7"}) it parses {"accountID":"7"}. A message
     * with no '(' gives indexOf -1, so the whole text minus its last character reaches the
     * JSONObject constructor and throws.
     */
    private static JSONObject payload(String message) throws Exception {
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    /** A new mobile player logged in; returns its token JSON. */
    private static JSONObject mobilePlayer(String mobile) throws Exception {
        // The code has to be requested first: AccountRoutes.codeSentTo reads the code the server
        // issued for this number, and the login below sends exactly that code.
        MopubUnityPlugin.fetchMobileAuthCode(mobile);
        assertEquals("fetchMobileAuthCodeSuccess(success)", UnityHost.await("fetchMobileAuthCode"));
        MopubUnityPlugin.loginWithMobile(mobile, AccountRoutes.codeSentTo(mobile));
        String message = UnityHost.await("sdkLoginMobile");
        // Passing the message as the assertion text shows the refusal payload if the login fails.
        assertTrue(message, message.startsWith("sdkLoginMobileSuccess"));
        return payload(message);
    }

    /** Runs a facade call and returns "success:value" or "failure:clientCode/domainCode". */
    private static String facade(java.util.function.Consumer<BranelinSDKCallback<Object>> call) throws Exception {
        // A one-element array gives the anonymous callback somewhere to write, since a local
        // variable it captures must be effectively final.
        final String[] result = new String[1];
        // The callback goes to the lambda, which hands it (through cast) to the manager method
        // under test; the answer may arrive later, after the looper runs.
        call.accept(new BranelinSDKCallback<Object>() {
            @Override
            public void success(Object value) {
                result[0] = "success:" + value;
            }

            @Override
            public void failure(BranelinSDKError error) {
                // Both codes go into the text, so an expected value such as "failure:100008/2002"
                // pins the client code and the server's code together.
                result[0] = "failure:" + error.getClientCode() + "/" + error.getDomainCode();
            }
        });
        // Polls for at most 1000 rounds. Each round advances the main looper's clock by 10 ms and
        // sleeps 5 ms of real time so background requests can post their answer. The loop ends as
        // soon as either callback has stored a result.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Only reached with no result after all 1000 rounds, so a call that never answers fails
        // here with a message instead of a later NullPointerException.
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    /**
     * Casts through a wildcard because BranelinSDKCallback<Object> cannot be cast straight to
     * BranelinSDKCallback<T>. With erased generics the cast checks nothing at run time, and
     * facade's callback only concatenates the value into a string, so any result type works.
     */
    @SuppressWarnings("unchecked")
    private static <T> BranelinSDKCallback<T> cast(BranelinSDKCallback<Object> callback) {
        return (BranelinSDKCallback<T>) (BranelinSDKCallback<?>) callback;
    }

    @Test
    public void a1_autoLoginFallsBackToDeviceThenLogsTheSameAccountInAgain() throws Exception {
        // Named a1, this runs before any other test of this class has logged a player in. The
        // assertions check the accountType of the first linked account, and that
        // currentAccessToken returns the same JSON text the game received.
        MopubUnityPlugin.login();
        JSONObject token = payload(UnityHost.await("sdkLogin"));
        assertEquals(1, token.getJSONObject("linkedAccount").getJSONArray("accounts").getJSONObject(0).getInt("accountType"));
        assertEquals(token.toString(), MopubUnityPlugin.currentAccessToken());

        // The second plugin shares the SDK's state, so a repeat auto login must reach the same
        // accountID, and its BranelinSdkLinkedAccount field must be exactly [1].
        BranelinUnityPlugin.login();
        JSONObject again = payload(UnityHost.await("sdkLogin"));
        assertEquals(token.getString("accountID"), again.getString("accountID"));
        assertEquals("[1]", again.getJSONArray("BranelinSdkLinkedAccount").toString());
    }

    @Test
    public void a2_deviceLoginCarriesTheActiveCodeKeptForLaterLoginsAndCreatesTheAccountOnce() throws Exception {
        // The first device login fixes the account. The second, with an active code, must return
        // the same accountID while the server still sees create_account set to 1.
        MopubUnityPlugin.loginWithDevice();
        String first = payload(UnityHost.await("sdkLoginDeviceSuccess")).getString("accountID");
        MopubUnityPlugin.loginWithDevice("ACT-7");
        assertEquals(first, payload(UnityHost.await("sdkLoginDeviceSuccess")).getString("accountID"));
        // link_account holds JSON text inside the recorded request, so it is parsed again to read
        // active_code.
        JSONObject linked = new JSONObject(UnityHost.server().last("/account/login").field("link_account"));
        assertEquals("ACT-7", linked.getString("active_code"));
        assertEquals("1", UnityHost.server().last("/account/login").field("create_account"));
        // the core keeps the code: the game can read it, and a login without one carries it
        assertEquals("ACT-7", MopubUnityPlugin.getActivateCode());
        MopubUnityPlugin.loginWithDevice();
        UnityHost.await("sdkLoginDeviceSuccess");
        assertEquals("ACT-7", new JSONObject(UnityHost.server().last("/account/login").field("link_account")).getString("active_code"));
    }

    @Test
    public void a3_visitorKeepsItsIdOnThisDevice() throws Exception {
        MopubUnityPlugin.loginWithVisitor();
        JSONObject first = payload(UnityHost.await("sdkLoginVisitorSuccess"));
        // Adding an active code on the second visitor login must not change the visitor's
        // accountID.
        MopubUnityPlugin.loginWithVisitor("ACT-1");
        JSONObject second = payload(UnityHost.await("sdkLoginVisitorSuccess"));
        assertEquals(first.getString("accountID"), second.getString("accountID"));
        assertEquals(8, second.getJSONObject("linkedAccount").getJSONArray("accounts").getJSONObject(0).getInt("accountType"));
    }

    @Test
    public void a4_savedAccountWithoutLinksIsRestoredWithItsLoginTime() throws Exception {
        // link_accounts is empty on purpose. Such an account must still survive a toJsonString and
        // parseStoreInfo round trip with its last-login time intact; a null from parseStoreInfo
        // fails the next assertion.
        CommonAccount account = CommonAccount.parseLoginServiceInfo("{\"game_account_id\":\"7\",\"session_token\":\"s7\",\"relogin\":"
                + "{\"account_type\":\"DEVICE\",\"account_id\":\"d7\",\"token\":\"t7\",\"expire_at\":1},\"link_accounts\":[]}");
        CommonAccount restored = CommonAccount.parseStoreInfo(account.toJsonString());
        assertNotNull(restored);
        assertEquals(account.getLastLoginTime(), restored.getLastLoginTime());
    }

    @Test
    public void b1_sessionTokenVerifiesUntilLogout() throws Exception {
        // A fresh mobile player supplies a session token that has to verify before reLoginFlow
        // replaces it.
        String session = mobilePlayer("13700000001").getString("sessionToken");
        MopubUnityPlugin.verifySessionToken(session);
        assertEquals("verifySessionTokenSuccess(success)", UnityHost.await("verifySessionToken"));

        MopubUnityPlugin.reLoginFlow();
        JSONObject relogged = payload(UnityHost.await("reLoginFlow"));
        assertNotEquals(session, relogged.getString("sessionToken"));

        // The token checked after logout is the one reLoginFlow issued. Its refusal shows that
        // logout ends the current session, not only an older one.
        MopubUnityPlugin.logout();
        assertEquals("sdkLogoutSuccess(success)", UnityHost.await("sdkLogout"));
        MopubUnityPlugin.verifySessionToken(relogged.getString("sessionToken"));
        assertEquals(1003, payload(UnityHost.await("verifySessionToken")).getInt("domainCode"));
    }

    @Test
    public void c1_mobileLoginCreatesTheAccountAndRefusesAWrongCode() throws Exception {
        MopubUnityPlugin.fetchMobileAuthCode("13700000002");
        UnityHost.await("fetchMobileAuthCode");
        // last() below reads this refused request, so the create_account value it checks was sent
        // by the failed attempt.
        MopubUnityPlugin.loginWithMobile("13700000002", "0000", "ACT-2");
        assertEquals(2002, payload(UnityHost.await("sdkLoginMobileFailed")).getInt("domainCode"));
        // the plugin's create-account flag reaches the server, which makes the new account
        assertEquals("1", UnityHost.server().last("/account/login").field("create_account"));

        // The four-argument overload takes the code the server issued, the same active code and
        // false. The account's first link must then be the mobile number itself.
        MopubUnityPlugin.loginWithMobile("13700000002", AccountRoutes.codeSentTo("13700000002"), "ACT-2", false);
        JSONObject token = payload(UnityHost.await("sdkLoginMobileSuccess"));
        assertEquals("13700000002", token.getJSONObject("linkedAccount").getJSONArray("accounts").getJSONObject(0).getString("id"));

        // one-key login needs the carrier's token, which no carrier SDK gives here
        MopubUnityPlugin.loginWithMobile("", "", true);
        assertEquals(106001, payload(UnityHost.await("sdkLoginMobileFailed")).getInt("clientCode"));
    }

    @Test
    public void c2_mobilePasswordResetNeedsTheSmsCodeThenTheNewPasswordLogsIn() throws Exception {
        String player = mobilePlayer("13700000003").getString("accountID");
        BranelinSDKLoginManager manager = BranelinSDKLoginManager.getInstance();
        // Resetting with "9999" is refused with the same server code 2002 that c1's wrong SMS code
        // gets, wrapped in client code 100008.
        assertEquals("failure:100008/2002", facade(cb -> manager.resetPasswordWithMobile(game, "13700000003", "9999", "abc12345", cast(cb))));
        // A code is requested for the reset, and codeSentTo then reads the one the server issued
        // for this number.
        MopubUnityPlugin.fetchMobileAuthCode("13700000003");
        UnityHost.await("fetchMobileAuthCode");
        assertEquals("success:OK", facade(cb -> manager.resetPasswordWithMobile(game, "13700000003",
                AccountRoutes.codeSentTo("13700000003"), "abc12345", cast(cb))));
        // Compares with the new_password field actually sent rather than with "abc12345", so it
        // holds whether or not the client transforms the password before sending it.
        assertEquals(UnityHost.server().last("/account/password/reset/mobile").field("new_password"), AccountRoutes.account(player).password);
        // The request carries no code and the new password, so success shows the password login
        // accepts what the reset stored.
        assertTrue(facade(cb -> manager.loginWithMobile(game, new LoginWithMobileRequest("13700000003", null, "abc12345", false),
                cast(cb))).startsWith("success:"));
    }

    @Test
    public void d1_emailLinkLoginAndPasswordReset() throws Exception {
        // The email is linked to a device player, so the later email logins must return this same
        // accountID.
        MopubUnityPlugin.loginWithDevice();
        String player = payload(UnityHost.await("sdkLoginDeviceSuccess")).getString("accountID");
        MopubUnityPlugin.fetchEmailAuthCode("d1@example.com");
        assertEquals("fetchEmailAuthCodeSuccess(success)", UnityHost.await("fetchEmailAuthCode"));
        MopubUnityPlugin.linkEmail("d1@example.com", "secret1", "000000");
        assertEquals(2002, payload(UnityHost.await("sdkLinkEmail")).getInt("domainCode"));
        MopubUnityPlugin.linkEmail("d1@example.com", "secret1", AccountRoutes.codeSentTo("d1@example.com"));
        assertEquals("sdkLinkEmailSuccess(success)", UnityHost.await("sdkLinkEmail"));

        // An email and password login with a null third argument has to land on the device player
        // the email was linked to.
        MopubUnityPlugin.loginWithEmail("d1@example.com", "secret1", null);
        assertEquals(player, payload(UnityHost.await("sdkLoginEmailSuccess")).getString("accountID"));

        MopubUnityPlugin.fetchEmailAuthCode("d1@example.com");
        UnityHost.await("fetchEmailAuthCode");
        // The reset needs a code of its own, hence the second fetch. Afterwards the old password
        // must fail with 2003 and the new one succeed, both sent with an active code.
        MopubUnityPlugin.resetPasswordWithEmail("d1@example.com", "secret2", AccountRoutes.codeSentTo("d1@example.com"));
        assertEquals("resetPasswordWithEmailSuccess(success)", UnityHost.await("resetPasswordWithEmail"));
        MopubUnityPlugin.loginWithEmail("d1@example.com", "secret1", null, "ACT-3");
        assertEquals(2003, payload(UnityHost.await("sdkLoginEmail")).getInt("domainCode"));
        MopubUnityPlugin.loginWithEmail("d1@example.com", "secret2", null, "ACT-3");
        assertEquals(player, payload(UnityHost.await("sdkLoginEmailSuccess")).getString("accountID"));
    }

    @Test
    public void d2_accountRegisterLoginAndChangePassword() throws Exception {
        BranelinSDKLoginManager manager = BranelinSDKLoginManager.getInstance();
        LoginWithAccountRequest register = new LoginWithAccountRequest("hero01", "abc12345", null, true);
        // setCreateAccount(true) turns this first login into the registration of hero01; the later
        // logins pass false and set no create flag.
        register.setCreateAccount(true);
        assertTrue(facade(cb -> manager.loginWithAccount(game, register, cast(cb))).startsWith("success:"));
        // A wrong password gives server code 2003 inside client code 100008, the same server code
        // d1 gets for an outdated email password.
        assertEquals("failure:100008/2003", facade(cb -> manager.loginWithAccount(game,
                new LoginWithAccountRequest("hero01", "wrong123", null, false), cast(cb))));
        assertTrue(facade(cb -> manager.loginWithAccount(game,
                new LoginWithAccountRequest("hero01", "abc12345", null, false), cast(cb))).startsWith("success:"));

        // changePassword acts on the player logged in last, hero01 from the login above. A wrong
        // old password is refused with 2003, and the right one answers "OK".
        assertEquals("failure:100008/2003", facade(cb -> manager.changePassword(game, new ChangePasswordRequest("nope1234", "new12345"), cast(cb))));
        assertEquals("success:OK", facade(cb -> manager.changePassword(game, new ChangePasswordRequest("abc12345", "new12345"), cast(cb))));
        assertTrue(facade(cb -> manager.loginWithAccount(game,
                new LoginWithAccountRequest("hero01", "new12345", null, false), cast(cb))).startsWith("success:"));
    }

    @Test
    public void d3_customServiceLoginLeavesThePlayersTokenAlone() throws Exception {
        String player = mobilePlayer("13700000004").getString("accountID");
        // The custom-service login must succeed without replacing the token the game sees:
        // currentAccessToken still names the mobile player afterwards.
        String svc = facade(cb -> BranelinSDKLoginManager.getInstance().loginWithCustomSVC(game, cast(cb)));
        assertTrue(svc, svc.startsWith("success:"));
        assertEquals(player, new JSONObject(MopubUnityPlugin.currentAccessToken()).getString("accountID"));
    }

    @Test
    public void e1_linksInfoAndUnlink() throws Exception {
        mobilePlayer("13700000005");
        BranelinSDKLoginManager manager = BranelinSDKLoginManager.getInstance();
        // The link calls are checked only by their success prefix. linkAccountInfo's success value
        // is checked through its text, which must hold an entry "type=NAME" for each linked type.
        assertTrue(facade(cb -> manager.linkWithAccount(game,
                new LinkWithAccountRequest("hero05", "abc12345", true), cast(cb))).startsWith("success:"));
        assertTrue(facade(cb -> manager.linkHuaWei(game, cast(cb))).startsWith("success:"));
        String links = facade(cb -> manager.linkAccountInfo(game, cast(cb)));
        assertTrue(links, links.contains("type=ACCOUNT") && links.contains("type=HUAWEI") && links.contains("type=MOBILE"));

        // logUnlink takes the type parsed from its name, plus true. Afterwards the HUAWEI entry is
        // gone while MOBILE stays.
        assertTrue(facade(cb -> manager.logUnlink(game, BranelinSDKAccountType.parse("HUAWEI"), true, cast(cb))).startsWith("success:"));
        links = facade(cb -> manager.linkAccountInfo(game, cast(cb)));
        assertTrue(links, !links.contains("type=HUAWEI") && links.contains("type=MOBILE"));
    }

    @Test
    public void e2_linkMobileToADevicePlayerAndRefuseANumberOfAnotherPlayer() throws Exception {
        // The number is first bound to a different player. That player then logs out and a device
        // player takes over.
        mobilePlayer("13700000006");
        MopubUnityPlugin.logout();
        UnityHost.await("sdkLogout");
        MopubUnityPlugin.loginWithDevice();
        UnityHost.await("sdkLoginDeviceSuccess");
        MopubUnityPlugin.fetchMobileAuthCode("13700000006");
        UnityHost.await("fetchMobileAuthCode");
        // Linking the other player's number to the device player is refused with 1008, while a
        // number no player holds links.
        MopubUnityPlugin.linkMobile("13700000006", AccountRoutes.codeSentTo("13700000006"));
        assertEquals(1008, payload(UnityHost.await("sdkLinkMobile")).getInt("domainCode"));
        MopubUnityPlugin.fetchMobileAuthCode("13700000007");
        UnityHost.await("fetchMobileAuthCode");
        MopubUnityPlugin.linkMobile("13700000007", AccountRoutes.codeSentTo("13700000007"));
        assertEquals("sdkLinkMobileSuccess(success)", UnityHost.await("sdkLinkMobile"));
    }

    @Test
    public void f1_inviteCodes() throws Exception {
        String inviter = mobilePlayer("13700000008").getString("accountID");
        MopubUnityPlugin.createInviteCode();
        // The code is read from the raw message with the same '(' to ')' cut as payload, but kept
        // as text because the code is not JSON.
        String code = UnityHost.await("createInviteCode");
        code = code.substring(code.indexOf('(') + 1, code.length() - 1);
        // The inviter uploading its own code is refused with 4001.
        MopubUnityPlugin.uploadInviteCode(code);
        assertEquals(4001, payload(UnityHost.await("uploadInviteCode")).getInt("domainCode"));

        String invitee = mobilePlayer("13700000009").getString("accountID");
        // A second player sends the code in lower case and still succeeds, so the code is matched
        // regardless of case. The answer names the inviter, and a repeat upload gets 4002.
        MopubUnityPlugin.uploadInviteCode(code.toLowerCase());
        assertEquals("uploadInviteCodeSuccess(" + inviter + ")", UnityHost.await("uploadInviteCode"));
        MopubUnityPlugin.uploadInviteCode(code);
        assertEquals(4002, payload(UnityHost.await("uploadInviteCode")).getInt("domainCode"));

        // Logging in again with the inviter's number returns to the inviter's account, whose
        // invitee list must hold exactly the second player.
        mobilePlayer("13700000008");
        MopubUnityPlugin.fetchInviteeList();
        assertEquals("fetchInviteeListSuccess([\"" + invitee + "\"])", UnityHost.await("fetchInviteeList"));
    }

    @Test
    public void g1_standInSignInsLogInOrAnswerWhyNot() throws Exception {
        BranelinSDKLoginManager manager = BranelinSDKLoginManager.getInstance();
        // loginWithHms with the create flag succeeds. Of the other three, loginWithTwitter and
        // loginWithOppoNet fail with a client code and domain 0, while loginWithTaptap fails with
        // client 0 and domain 100002, so the position of each code in the string matters.
        LoginWithHmsRequest hms = new LoginWithHmsRequest();
        hms.setCreateAccount(true);
        assertTrue(facade(cb -> manager.loginWithHms(game, hms, cast(cb))).startsWith("success:"));
        // Twitter needs the game's encrypted key, OPPO its SDK started in an OPPO build, TapTap a TapTap build
        assertEquals("failure:100002/0", facade(cb -> manager.loginWithTwitter(game, new LoginWithTwitterRequest(), cast(cb))));
        assertEquals("failure:10037/0", facade(cb -> manager.loginWithOppoNet(game, new LoginWithOppoNetRequest(), cast(cb))));
        assertEquals("failure:0/100002", facade(cb -> manager.loginWithTaptap(game, new LoginWithTapTapRequest(), cast(cb))));
    }

    @Test
    public void g2_weChatAndGoogleAnswerThroughTheirSdks() throws Exception {
        // A device login comes first so the link calls below have a logged-in player to link to.
        MopubUnityPlugin.loginWithDevice();
        UnityHost.await("sdkLoginDeviceSuccess");
        MopubUnityPlugin.loginWithWeChat("ACT-4");
        // Both the login and the link answer with client code 10054, read from clientCode rather
        // than domainCode.
        assertEquals(10054, payload(UnityHost.await("sdkLoginWeChat")).getInt("clientCode"));
        MopubUnityPlugin.linkWeChat();
        assertEquals(10054, payload(UnityHost.await("sdkLinkWeChat")).getInt("clientCode"));
        // Play services are absent under Robolectric: the Google-priority login logs the device in
        MopubUnityPlugin.linkGoogle();
        // linkGoogle answers under the sdkLinkGameCenter name on both plugins, and only the
        // success prefix is checked.
        assertTrue(UnityHost.await("sdkLinkGameCenter").startsWith("sdkLinkGameCenterSuccess"));
        BranelinUnityPlugin.linkGoogle();
        assertTrue(UnityHost.await("sdkLinkGameCenter").startsWith("sdkLinkGameCenterSuccess"));
    }

    @Test
    public void g3_userVerifyAnswerWithUnreadableDataFails() throws Exception {
        // Replaces the server's /account/verify answer: state code 0, but data is a plain string
        // instead of an object.
        UnityHost.server().route("/account/verify", r -> new JSONObject().put("state", new JSONObject().put("code", 0).put("msg", ""))
                .put("data", "not an object"));
        LoginWithMobileRequest request = new LoginWithMobileRequest("13700000011", "1234", null, false);
        // With setUserVerify(true) the login consults /account/verify. The unreadable data yields
        // client code 100011 with domain 0.
        request.setUserVerify(true);
        assertEquals("failure:100011/0", facade(cb -> BranelinSDKLoginManager.getInstance().loginWithMobile(game, request, cast(cb))));
    }

    @Test
    public void z1_facebookAndPlayGamesOpenTheirSignInScreens() throws Exception {
        // A logged-in mobile player is needed before linking.
        mobilePlayer("13700000010");
        MopubUnityPlugin.linkFacebook();
        Intent facebook = null;
        // getNextStartedActivity hands out each started intent once, so the loop polls it for up
        // to 300 rounds, advancing the looper 10 ms each, until the link has started a screen.
        for (int i = 0; i < 300 && facebook == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            facebook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertNotNull(facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        // Called with a null callback, so only the started sign-in screen is checked.
        BranelinSDKLoginManager.getInstance().linkGooglePlayGame(game, null);
        Intent google = null;
        for (int i = 0; i < 300 && google == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            google = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertNotNull(google);
        assertTrue(google.getComponent().getClassName().endsWith("SignInHubActivity"));
    }
}
