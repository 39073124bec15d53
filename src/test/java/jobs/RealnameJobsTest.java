package jobs;

import android.app.AlertDialog;
import android.os.Looper;

import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.mopub.MopubUnityPlugin;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import server.AccountRoutes;
import server.ConfigRoutes;
import server.RealnameRoutes;
import server.SdkServerStandIn;
import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Real-name verification and anti-addiction, from MopubUnityPlugin to the server stand-in's
 * /addictionPrevent/ paths and back. Each test logs in its own mobile player, so the ID cards and
 * play times of one test are not another's.
 */
@RunWith(RobolectricTestRunner.class)
public class RealnameJobsTest {

    /**
     * Session token of the player most recently logged in by login(); reported() and heartbeats()
     * match heartbeat requests against it, so it must be set before either is called.
     */
    private String session;

    @BeforeClass
    public static void playTimeLimit() {
        // the console's play-time limit in this JVM's first init answer: half a minute, then a reminder
        ConfigRoutes.onlineTimeLimit("0.5", "continue");
    }

    @Before
    public void startGame() throws Exception {
        // A fresh host per test; the init callback is awaited so that no test calls a job before
        // the SDK reports success.
        UnityHost.start();
        MopubUnityPlugin.init("1.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
    }

    /** Logs a new mobile player in and returns its game account id. */
    private String login(String mobile) throws Exception {
        MopubUnityPlugin.fetchMobileAuthCode(mobile);
        assertEquals("fetchMobileAuthCodeSuccess(success)", UnityHost.await("fetchMobileAuthCode"));
        MopubUnityPlugin.loginWithMobile(mobile, AccountRoutes.codeSentTo(mobile));
        // The login message carries a JSON token; its sessionToken feeds the heartbeat filters and
        // its accountID is what the paid and preference tests key on.
        JSONObject token = payload(UnityHost.await("sdkLoginMobile"));
        session = token.getString("sessionToken");
        return token.getString("accountID");
    }

    /**
     * Takes the text between the first '(' and the final character, so "name({...})" yields
     * "{...}"; the message must end in ')' and hold JSON.
     */
    private static JSONObject payload(String message) throws Exception {
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    /** A well-formed ID number (GB 11643 check character) of someone born on that day. */
    private static String idNumber(String region, LocalDate birthday) {
        // Region code, the birthday as eight digits and a fixed "123" sequence make the 17 digits
        // the check character is computed over.
        String body = region + birthday.toString().replace("-", "") + "123";
        // Position weights of the check-character rule; weights[i] multiplies digit i, and the
        // loop reads only the first 17 characters of body.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The weighted sum modulo 11 indexes this string: a sum of 190 leaves 3, which picks '9'.
        return body + "10X98765432".charAt(sum % 11);
    }

    /** The same number with a wrong check character. */
    private static String wrongForm(String id) {
        // Swaps the check character for '0', or for '1' when it already is '0', so the result
        // always differs from a correct number in exactly its last place.
        return id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0');
    }

    /**
     * Polls up to 500 times, each time advancing the main looper 20 ms of virtual time and
     * sleeping 10 ms of real time, so background replies can land. That allows about 10 s of
     * virtual and 5 s of real time before the test fails.
     */
    private static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (done.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The play time this test's player reported so far, summed as the server does. */
    private long reported() {
        // Adds the accumulate field of every heartbeat this session sent, the same figure the
        // SDK's total is compared against.
        long sum = 0;
        for (SdkServerStandIn.Request r : UnityHost.server().received) {
            if (r.path.equals("/addictionPrevent/heartbeat") && r.header("session-token").equals(session)) {
                sum += Long.parseLong(r.field("accumulate"));
            }
        }
        return sum;
    }

    /**
     * Same filter as reported(), but counts heartbeats, letting tests tell the first tick from a
     * rescheduled one.
     */
    private int heartbeats() {
        int n = 0;
        for (SdkServerStandIn.Request r : UnityHost.server().received) {
            n += r.path.equals("/addictionPrevent/heartbeat") && r.header("session-token").equals(session) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void realnameAuthenticationRefusesWrongFormThenVerifiesAndQueryTellsIt() throws Exception {
        login("13700000001");
        MopubUnityPlugin.queryRealnameInfo();
        // Before any verification the query answers status 1.
        assertEquals(1, payload(UnityHost.await("queryRealnameInfo")).getInt("status")); // NotAuthentication
        String id = idNumber("110105", LocalDate.of(1990, 3, 7));
        // A wrong check character is refused on its own, with status 2 and the message checked
        // below, before the correct number is sent.
        MopubUnityPlugin.realnameAuthentication("Han Meimei", wrongForm(id));
        JSONObject illegal = payload(UnityHost.await("realnameAuthenticationSuccess"));
        assertEquals(2, illegal.getInt("status")); // IDIllegal
        assertEquals("ID card number illegal", illegal.getString("msg"));
        MopubUnityPlugin.realnameAuthentication("Han Meimei", id);
        // The correct number is accepted with status 0 and the birthday taken from the ID's date
        // digits; the query afterwards returns the same answer.
        assertEquals("realnameAuthenticationSuccess({\"status\":0,\"birthday\":\"1990-03-07\",\"waitSec\":0})",
                UnityHost.await("realnameAuthentication"));
        MopubUnityPlugin.queryRealnameInfo();
        assertEquals("queryRealnameInfoSuccess({\"status\":0,\"birthday\":\"1990-03-07\",\"waitSec\":0})",
                UnityHost.await("queryRealnameInfo"));
    }

    @Test
    public void verifyIdCardRefusesWrongFormThenFetchIdCardInfoGivesBirthday() throws Exception {
        login("13700000002");
        MopubUnityPlugin.fetchIdCardInfo();
        // With no ID card on file, fetching the card info fails with the server's domain code
        // 5024.
        assertEquals(5024, payload(UnityHost.await("fetchIdCardInfoFailed")).getInt("domainCode"));
        String id = idNumber("440304", LocalDate.of(1985, 11, 30));
        MopubUnityPlugin.verifyIdCard("Li Lei", wrongForm(id));
        JSONObject error = payload(UnityHost.await("verifyIdCard"));
        // The malformed number comes back as an error carrying both the server's domain code 5034
        // and the client code 100008.
        assertEquals(5034, error.getInt("domainCode"));
        assertEquals(100008, error.getInt("clientCode"));
        MopubUnityPlugin.verifyIdCard("Li Lei", id);
        assertEquals("verifyIdCardSuccess(success)", UnityHost.await("verifyIdCard"));
        MopubUnityPlugin.fetchIdCardInfo();
        assertEquals("fetchIdCardInfoSuccess({\"birthday\":\"1985-11-30\"})", UnityHost.await("fetchIdCardInfo"));
    }

    @Test
    public void playTimeLimitRemindsTheLoggedInPlayerOnceReached() throws Exception {
        login("13700000006");
        // With the half-minute limit from the class setup, 90 s of virtual time is well past it,
        // so the latest dialog must be the reminder alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("您已游戏较长时间，请注意休息。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void playTimeLimitKeyListDoesNotGrowWithTicks() throws Exception {
        String account = login("13700000011");
        // 300 s covers many ticks of the play-time counter; the stored key list for this account
        // must still hold only its three entries rather than one per tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        String keys = PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "onlineTimeLimit_key_" + account);
        // the day string, today's total and today's reminder flag
        assertEquals(keys, 3, keys.split(",").length);
    }

    @Test
    public void playTimeLimitsOfTwoLengthsEachRemindTheirOwnTime() throws Exception {
        login("13700000012");
        OnlineParams params = OnlineParams.getInstance();
        // OnlineTimeLimit is an inner class, so it is built from the shared singleton; 1.5 sits
        // next to the class-wide 0.5 limit.
        OnlineParams.OnlineTimeLimit later = params.new OnlineTimeLimit(1.5f, "continue");
        params.getOnlineTimeLimits().add(later);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        } finally {
            // OnlineParams is one instance for the whole JVM, so the extra limit is removed even
            // when idling throws; otherwise later tests would see two limits.
            params.getOnlineTimeLimits().remove(later);
        }
        // 150 s of virtual time passes both limits, and each must show its own reminder: exactly
        // two alerts with the reminder text.
        long reminders = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "您已游戏较长时间，请注意休息。".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
        assertEquals(2, reminders);
    }

    @Test
    public void paidAmountIsRefusedWithTheServersCodeBeforeVerification() throws Exception {
        login("13700000007");
        MopubUnityPlugin.fetchPaidAmount("30");
        assertEquals(5024, payload(UnityHost.await("fetchPaidAmountFailed")).getInt("domainCode"));
    }

    @Test
    public void paidAmountChecksSendQueryAmountAndApplyAMinorsLimits() throws Exception {
        // A birthday twelve years back makes this player a minor, and the paid-amount answers
        // below depend on that.
        String account = login("13700000003");
        MopubUnityPlugin.realnameAuthentication("Li Xiaoming", idNumber("310101", LocalDate.now().minusYears(12)));
        assertEquals(0, payload(UnityHost.await("realnameAuthentication")).getInt("status"));
        MopubUnityPlugin.fetchPaidAmount("30");
        assertEquals("fetchPaidAmountSuccess({\"queryAmount\":30,\"rechargeAmount\":0,\"status\":0})",
                UnityHost.await("fetchPaidAmount"));
        // Nothing paid yet: the single query of 30 answers status 0, while the monthly query of 60
        // answers status 3 for this minor.
        MopubUnityPlugin.fetchPaidAmountMonthly(60);
        assertEquals("fetchPaidAmountMonthlySuccess({\"queryAmount\":60,\"rechargeAmount\":0,\"status\":3})",
                UnityHost.await("fetchPaidAmountMonthly"));
        RealnameRoutes.paid(account, 180);
        MopubUnityPlugin.fetchPaidAmountMonthly(30);
        assertEquals("fetchPaidAmountMonthlySuccess({\"queryAmount\":30,\"rechargeAmount\":180,\"status\":2})",
                UnityHost.await("fetchPaidAmountMonthly"));
    }

    @Test
    public void preventionHeartbeatGivesTheGameTheServersTotal() throws Exception {
        login("13700000004");
        MopubUnityPlugin.openPrevention();
        try {
            // A short real pause lets the job started by openPrevention reach the main looper
            // before idling begins.
            Thread.sleep(50);
            // Waits until the first heartbeat is received and the SDK's total equals what it
            // reported, so the client shows the server's sum.
            idleUntil("a first heartbeat", () -> heartbeats() == 1 && MopubUnityPlugin.getTotalOnlineTime() == reported());
            // A minute of virtual time brings the next tick; the second wait checks the total
            // again after two heartbeats.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            idleUntil("a second heartbeat", () -> heartbeats() == 2 && MopubUnityPlugin.getTotalOnlineTime() == reported());
            assertEquals(true, reported() > 0);
        } finally {
            BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
        }
    }

    @Test
    public void paidAmountOfANonIntegerIsRefusedAsAParamError() throws Exception {
        // No login here: a non-integer amount is refused with client code 100002.
        MopubUnityPlugin.fetchPaidAmount("6.5");
        assertEquals(100002, payload(UnityHost.await("fetchPaidAmountFailed")).getInt("clientCode"));
    }

    /** Runs the heartbeat loop's first tick and waits until its reply is on its way to the main thread. */
    private void firstHeartbeatPending() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && heartbeats() < 1; i++) {
            Thread.sleep(10);
        }
        // Gives the reply time to be posted back to the main looper without idling it, so the
        // reply is still unhandled when the caller acts.
        Thread.sleep(300);
    }

    @Test
    public void preventionClosedWhileAHeartbeatIsPendingStaysClosed() throws Exception {
        login("13700000008");
        MopubUnityPlugin.openPrevention();
        firstHeartbeatPending();
        // Closing while the first reply is still queued; when that reply is handled later it must
        // not schedule another tick.
        BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
        // Five rounds of 61 s virtual plus 100 ms real would give several more ticks if the chain
        // were still alive.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            Thread.sleep(100);
        }
        assertEquals(1, heartbeats());
    }

    @Test
    public void preventionReopenedWhileAHeartbeatIsPendingKeepsOneChain() throws Exception {
        login("13700000009");
        MopubUnityPlugin.openPrevention();
        try {
            firstHeartbeatPending();
            // Reopening while the first reply is pending starts a new tick; the pending reply must
            // not keep a second chain running beside it.
            MopubUnityPlugin.openPrevention();
            idleUntil("the reopened heartbeat", () -> heartbeats() == 2 && MopubUnityPlugin.getTotalOnlineTime() == reported());
            // One more minute of virtual time must add exactly one heartbeat: three in all, where
            // two running chains would give four.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, heartbeats());
        } finally {
            BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
        }
    }

    @Test
    public void realnameHeartbeatReportsAMinorsPlayTimeAfterNinePm() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 22:xx, when a minor's play time is reported
        int offset = Math.floorMod(22 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // The default zone is JVM-wide, so it is saved above and restored in the finally block.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        try {
            login("13700000005");
            // Fifteen years back makes the player a minor, whose play time at this hour is
            // reported by the real-name heartbeat.
            MopubUnityPlugin.realnameAuthentication("Wang Xiaohong", idNumber("320102", LocalDate.now().minusYears(15)));
            assertEquals(0, payload(UnityHost.await("realnameAuthentication")).getInt("status"));
            MopubUnityPlugin.openRealnamePrevention();
            // Short real pause before polling, as in the prevention test, so the opened job is
            // queued before idling starts.
            Thread.sleep(50);
            idleUntil("a heartbeat", () -> heartbeats() == 1 && MopubUnityPlugin.getPreventionTotalOnlineTime() == reported());
            // The heartbeat summary must give both totals equal to the reported sum and status 1.
            assertEquals(new JSONObject().put("totalTime_ms", reported()).put("totalTimeIdCard_ms", reported())
                    .put("status", 1).toString(), MopubUnityPlugin.getRealnameHeartBeat());
        } finally {
            // Closing stops the real-name heartbeat so its loop does not carry into the next test,
            // and the zone is restored after it.
            BranelinSDKRealNameManager.getInstance().closePrevention();
            TimeZone.setDefault(zone);
        }
    }
}
