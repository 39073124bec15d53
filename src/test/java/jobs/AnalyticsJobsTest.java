/*
 * Drives the SDK's analytics calls through the Unity and Cocos plugin facades and checks what is
 * stored in AnalyticsRoutes.events and what the game receives through UnityHost. Every test starts
 * from startGame, so the SDK is initialised and the event pipeline is already running. Assertions
 * poll with arrivedWith, which advances the Robolectric main looper in 10 ms steps and scans the
 * shared event list through find. Checks that something did not arrive first wait for a later
 * marker event and only then call find, so the earlier call has had the same chance to be handled.
 */
package jobs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.branelin.BranelinUnityPlugin;
import com.bytedance.applog.AppLog;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.mopub.MopubCocosPlugin;
import com.mopub.MopubUnityPlugin;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.func.attribute.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.AccountRoutes;
import server.AnalyticsRoutes;
import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics, events and attribution, from the engine's calls to what the analytics host and the
 * attribution routes of the server stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    /**
     * Runs before each test. Init must answer sdkInitSuccess before any event is logged, and
     * waiting for game_start keeps a test from starting its own checks while the pipeline is still
     * starting up.
     */
    @Before
    public void startGame() throws Exception {
        UnityHost.start();
        MopubUnityPlugin.init("1.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
        // the analytics pipeline is up (its first run takes the device-id lookups' 3 s)
        arrived("game_start");
    }

    @Test
    public void customEventReachesAnalyticsHostAndConversionEvents() throws Exception {
        // The keys of the JSON payload become top-level fields of the stored event; gold stays
        // numeric, so getInt reads 30.
        MopubUnityPlugin.logCustomEvent("open_shop", "{\"shop\":\"main\",\"gold\":30}");
        JSONObject event = arrived("open_shop");
        assertEquals("main", event.getString("shop"));
        assertEquals(30, event.getInt("gold"));
        // The same custom event is also expected under the name hm_open_shop, carrying the same
        // fields.
        assertEquals("main", arrived("hm_open_shop").getString("shop"));
        // The Branelin Unity facade takes a Map and the Cocos facade a JSON string; both are
        // expected to reach the same host with their values kept as strings ("12", "2").
        BranelinUnityPlugin.logCustomEvent("open_bag", map("slots", "12"));
        MopubCocosPlugin.logCustomEvent("open_mail", "{\"unread\":\"2\"}");
        assertEquals("12", arrived("open_bag").getString("slots"));
        assertEquals("2", arrived("open_mail").getString("unread"));
    }

    @Test
    public void levelSkinAndAdEntranceEvents() throws Exception {
        // Finishing a level that was never started is expected to report finishTime "0" rather
        // than fail; matching on levelName keeps this event apart from the level_1 finish further
        // down.
        MopubUnityPlugin.logFinishLevel("never_started");
        assertEquals("0", arrivedWith("ingame_finishLevel", "levelName", "never_started").getString("finishTime"));
        MopubUnityPlugin.logStartLevel("level_1");
        assertEquals("level_1", arrived("ingame_startLevel").getString("levelName"));
        // Sleeping just over a second lets the assertion below expect a finishTime of at least 1,
        // so the elapsed time is counted in whole seconds.
        Thread.sleep(1100);
        MopubUnityPlugin.logFinishLevel("level_1");
        assertTrue(arrivedWith("ingame_finishLevel", "levelName", "level_1").getInt("finishTime") >= 1);
        // The four calls are fired together and checked afterwards; each lands under an ingame_
        // name with its own field (levelName, skinName or entranceName).
        MopubUnityPlugin.logUnlockLevel("level_2");
        MopubUnityPlugin.logSkipLevel("level_2");
        MopubUnityPlugin.logSkinUsed("knight");
        MopubUnityPlugin.logAdEntrancePresent("daily_chest");
        assertEquals("level_2", arrived("ingame_unlockLevel").getString("levelName"));
        assertEquals("level_2", arrived("ingame_skipLevel").getString("levelName"));
        assertEquals("knight", arrived("ingame_skinUsed").getString("skinName"));
        assertEquals("daily_chest", arrived("ingame_adEntrancePresent").getString("entranceName"));
    }

    @Test
    public void playerInfoIsLoggedAndSaved() throws Exception {
        // A device login comes before the player-info upload.
        MopubUnityPlugin.loginWithDevice();
        assertTrue(UnityHost.await("sdkLoginDevice").startsWith("sdkLoginDeviceSuccess"));
        // The level is passed as the int 7 but read back as the string "7"; extraData arrives as a
        // nested object.
        MopubUnityPlugin.logPlayerInfo("Ayla", "c-1001", 7, "North 1", "s-1", map("vip", "2"));
        JSONObject event = arrived("playerInfoUpload");
        assertEquals("c-1001", event.getString("characterID"));
        assertEquals("7", event.getString("characterLevel"));
        assertEquals("s-1", event.getString("server_id"));
        assertEquals("2", event.getJSONObject("extraData").getString("vip"));
        // A new CharacterStartInfo built on the application context reads back the character id
        // and server name, so logPlayerInfo also persists them beyond the call.
        CharacterStartInfo saved = new CharacterStartInfo(RuntimeEnvironment.getApplication());
        assertEquals("c-1001", saved.getCharacterId());
        assertEquals("North 1", saved.getServerName());
    }

    @Test
    public void oceanEngineHearsANewAccountsRegistration() throws Exception {
        // Registers a new account by SMS: request a code, then log in with the code that the
        // account routes recorded for that number.
        MopubUnityPlugin.fetchMobileAuthCode("13700000071");
        UnityHost.await("fetchMobileAuthCode");
        MopubUnityPlugin.loginWithMobile("13700000071", AccountRoutes.codeSentTo("13700000071"));
        UnityHost.await("sdkLoginMobileSuccess");
        // Waits until the registration event reaches the analytics host, and only then checks
        // AppLog.events; the JSON text must match exactly, including the order of method and
        // is_success.
        arrivedWith("toutiaoSDK_Register", "method", "MOBILE");
        assertTrue(AppLog.events.toString(), AppLog.events.contains("register {\"method\":\"MOBILE\",\"is_success\":\"yes\"}"));
    }

    @Test
    public void playerInfoWithOnlyALevelIsNotLogged() throws Exception {
        // Every text field is empty and only the level is set; the marker event gives the call
        // time to be handled before find checks that no playerInfoUpload with level 9 was stored.
        MopubUnityPlugin.logPlayerInfo("", "", 9, "", "");
        MopubUnityPlugin.logCustomEvent("after_blank_player", "{}");
        arrived("after_blank_player");
        assertNull(find("playerInfoUpload", "characterLevel", "9"));
    }

    @Test
    public void globalParamsRideOnLaterEventsWithoutOverridingTheirOwn() throws Exception {
        // Two separate calls are made. channel_tag still arrives after the second one, so the
        // second call merges with the first instead of replacing it.
        MopubUnityPlugin.setEventGlobalParams(map("channel_tag", "spring"));
        MopubUnityPlugin.setEventGlobalParams(map("shop", "global"));
        MopubUnityPlugin.logCustomEvent("open_store", "{\"shop\":\"own\"}");
        JSONObject event = arrived("open_store");
        assertEquals("spring", event.getString("channel_tag"));
        // The event's own shop value wins over the global one of the same name.
        assertEquals("own", event.getString("shop"));
    }

    @Test
    public void appsFlyerEventAndConversionData() throws Exception {
        // The AF event is also mirrored to the analytics host with its payload fields.
        MopubUnityPlugin.logCustomAFEvent("af_purchase", "{\"af_revenue\":\"0.99\"}");
        assertEquals("0.99", arrived("af_purchase").getString("af_revenue"));
        MopubUnityPlugin.getAFInstallConversionData();
        // AppsFlyer's answer, as its listener hands it over (it needs AppsFlyer's servers)
        BranelinSDKCore.onAFConversionDataLoaded(map("media_source", "organic"));
        // The callback text has the form name(json); the JSON is cut from after the first
        // parenthesis to before the last character.
        String message = UnityHost.await("aFInstallConversionData");
        assertEquals("organic", new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1)).getString("media_source"));
    }

    @Test
    public void appsFlyerStartedAtInitQueuesTheAFEvent() throws Exception {
        // Debug logging is switched on so AppsFlyer writes the lines matched below, which
        // Robolectric captures in ShadowLog.
        AppsFlyerLib.getInstance().setDebugLog(true);
        MopubCocosPlugin.logCustomAFEvent("af_level", "{\"level\":\"3\"}");
        // AppsFlyer queues an event's request only when started with a dev key
        for (long until = System.currentTimeMillis() + 10000; !appsFlyerLogged("new task added: INAPP"); Thread.sleep(100)) {
            // Polls ShadowLog every 100 ms and fails the test once 10 s pass without the
            // queued-task line.
            assertTrue("AppsFlyer queued no request", System.currentTimeMillis() < until);
        }
        assertTrue(appsFlyerLogged("sendTrackingWithEvent: af_level"));
    }

    /**
     * Only entries under this exact tag are scanned, and the tag includes the library version.
     */
    private static boolean appsFlyerLogged(String text) {
        return ShadowLog.getLogsForTag("AppsFlyer_6.12.2").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void thinkingEventsAndProperties() throws Exception {
        // Global properties are set before the event is logged, so battle_end is expected to carry
        // server s-1 alongside its own result.
        MopubUnityPlugin.setThinkingGlobalProperties("{\"server\":\"s-1\"}");
        MopubUnityPlugin.logThinkingEvent("battle_end", "{\"result\":\"win\"}");
        MopubUnityPlugin.thinkingUserSet("{\"nickname\":\"Ayla\"}");
        MopubUnityPlugin.thinkingUserSetOnce("{\"first_server\":\"s-1\"}");
        JSONObject battle = arrived("battle_end");
        assertEquals("win", battle.getString("result"));
        assertEquals("s-1", battle.getString("server"));
        // User property updates are stored as events named user_set and user_set_once.
        assertEquals("Ayla", arrived("user_set").getString("nickname"));
        assertEquals("s-1", arrived("user_set_once").getString("first_server"));
    }

    @Test
    public void detailEventsArriveOnlyOnceEnabled() throws Exception {
        // While the switch is off the detail event must not be stored; the after_detail marker
        // shows that later events still arrive before the absence check runs.
        MopubUnityPlugin.logDetailEvent("tutorial_step", "{\"step\":\"1\"}");
        MopubUnityPlugin.logCustomEvent("after_detail", "{}");
        arrived("after_detail");
        assertNull(find("tutorial_step", "step", "1"));
        ModuleAnalysis.enableLogDetailEvent(true);
        MopubUnityPlugin.logDetailEvent("tutorial_step", "{\"step\":\"2\"}");
        arrivedWith("tutorial_step", "step", "2");
        // Restores the off state that the first half of the test relied on.
        ModuleAnalysis.enableLogDetailEvent(false);
    }

    @Test
    public void attributionAnswerReachesTheGame() throws Exception {
        // The clipboard holds a wt_content: tag; the test expects the text after the prefix,
        // spring_ad, to become the channel.
        Context app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "wt_content:spring_ad"));
        MopubUnityPlugin.getAttInstallConversionData();
        MopubUnityPlugin.startAttribute(false);
        Intent page = null;
        // Each pass idles the looper, sleeps, and takes the next started intent, keeping it only
        // if it targets WebActivity; this runs at most 1000 passes of roughly 20 ms.
        for (int i = 0; i < 1000 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            page = page != null && WebActivity.class.getName().equals(page.getComponent().getClassName()) ? page : null;
        }
        assertNotNull("the attribution read page was not opened", page);
        // Setting up the activity puts its WebView first in the content view, and the activity
        // itself is registered as the land JavaScript interface.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity, shadowOf(view).getJavascriptInterface("land"));
        // what the page's script does once it has read the web view's traits
        activity.onRead("{\"ca\":\"1\",\"wg\":\"vendor|renderer\",\"pi\":\"\",\"ao\":\"44100|2\",\"se\":\"1080x1920x24x2\",\"ft\":\"7\"}");
        // After onRead hands over the traits, the answer reaches the game as
        // aTTInstallConversionData(json).
        String message = UnityHost.await("aTTInstallConversionData");
        JSONObject attribution = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals("spring_ad", attribution.getString("channel"));
        assertTrue(attribution.getBoolean("fingerprinted"));
        // The puid sent to the game must equal the first key of the attributions stored by the
        // routes.
        assertEquals(attribution.getString("puid"), AnalyticsRoutes.attributions.keySet().iterator().next());
    }

    @Test
    public void rechargeClickIsLoggedUnderItsOwnName() throws Exception {
        // Called on ModuleAnalysis directly; the event is stored as rechargeButtonClick and is
        // matched here by pointID.
        ModuleAnalysis.rechargeButtonClick("shop_top", "gem_60", "6");
        assertEquals("gem_60", arrivedWith("rechargeButtonClick", "pointID", "shop_top").getString("game_item_id"));
    }

    @Test
    public void attributionKeepsColonsOfTheClipboardTag() throws Exception {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "wt_content:autumn_ad:2024"));
        // Only the first colon ends the prefix: "wt_content:autumn_ad:2024" must give the channel
        // autumn_ad:2024.
        MopubUnityPlugin.startAttribute(false);
        // Each pass idles the looper, answers any opened WebActivity with minimal traits, and then
        // looks for an attribution whose channel starts with autumn_ad; the return ends the test
        // as passed.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (page != null && WebActivity.class.getName().equals(page.getComponent().getClassName())) {
                Robolectric.buildActivity(WebActivity.class, page).setup().get().onRead("{\"ca\":\"1\"}");
            }
            for (JSONObject attribution : AnalyticsRoutes.attributions.values()) {
                if (attribution.getString("channel").startsWith("autumn_ad")) {
                    assertEquals("autumn_ad:2024", attribution.getString("channel"));
                    return;
                }
            }
        }
        // Reached only after 1000 passes without a matching attribution.
        fail("no attribution was reported");
    }

    @Test
    public void eventWithEmptyNameIsDroppedAndLaterEventsStillArrive() throws Exception {
        // Both events with an empty name must be dropped without stopping the pipeline; find with
        // a null field then matches any stored event whose ev is empty.
        MopubUnityPlugin.logCustomEvent("", "{\"x\":\"1\"}");
        MopubUnityPlugin.logThinkingEvent("", "{\"x\":\"2\"}");
        MopubUnityPlugin.logCustomEvent("after_empty", "{}");
        arrived("after_empty");
        assertNull(find("", null, null));
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, String> map(String key, String value) {
        // A mutable map with a single entry, for the facades that take a Map.
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static JSONObject arrived(String ev) throws Exception {
        // Matches the first event with that name, whatever its fields.
        return arrivedWith(ev, null, null);
    }

    /** Runs the game until the analytics host stored an event of that name (and field value). */
    private static JSONObject arrivedWith(String ev, String field, String value) throws Exception {
        // Polls up to 1000 times, each time idling the looper 10 ms and sleeping 10 ms (about 20 s
        // in all), and returns the first match.
        for (int i = 0; i < 1000; i++) {
            JSONObject event = find(ev, field, value);
            if (event != null) {
                return event;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        fail("the analytics host received no " + ev);
        // Not reached, because fail throws; it only satisfies the compiler.
        return null;
    }

    private static JSONObject find(String ev, String field, String value) {
        // Holds the list's monitor while iterating, so writers that synchronise on the same object
        // cannot change it mid-scan.
        synchronized (AnalyticsRoutes.events) {
            for (JSONObject event : AnalyticsRoutes.events) {
                // optString gives "" for a missing ev, so find("", ...) also matches events
                // without a name. A null field skips the value check, and a missing field reads as
                // "", so it cannot equal a non-empty value.
                if (ev.equals(event.optString("ev")) && (field == null || value.equals(event.optString(field)))) {
                    return event;
                }
            }
        }
        return null;
    }
}
