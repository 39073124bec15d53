/*
 * Drives ad features: rewarded video, interstitial and banner through the mediation layer, the
 * in-house video player and its show strategies, ad-scene answers and attribution. Results are
 * read from game callbacks (CocosHost or UnityHost messages, or listeners set in the test), from
 * activities Robolectric records as started, and from events the analytics server stored.
 * idleUntil is the shared wait: it polls a condition while advancing the main looper and fails
 * after its bound. The noFill flag a3 sets on ATRewardVideoAutoAd is cleared in finally so later
 * tests load normally.
 */
package jobs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATSDK;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.branelin.BraneLinInterstitialAdListener;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.BranelinAdInfo;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.mopub.MopubUnityPlugin;
import com.obvovan.branelin.WgJodoWrapper;
import com.obvovan.wgsdk.WgSDKWrapper;
import com.valderia.ads.common.AdsCallbackManager;
import com.valderia.ads.inner.banner.BannerAdManager;
import com.valderia.ads.inner.interstitial.InterstitialManager;
import com.valderia.ads.jmopub.info.DefaultAdShowStrategy;
import com.valderia.ads.jmopub.info.ShowStrategyExecutor;
import com.valderia.ads.jmopub.info.VideoStatusModel;
import com.valderia.ads.jmopub.info.WeightAdShowStrategy;
import com.valderia.ads.jmopub.internal.JDAdInfo;
import com.valderia.ads.jmopub.ui.JDVideoPlayActivity;
import com.valderia.core.func.attribute.WebActivity;
import com.valderia.core.utils.device.Puid;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import server.AdsRoutes;
import server.AnalyticsRoutes;
import server.SdkServerStandIn;
import support.CocosHost;
import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad jobs. The SDK starts once per JVM and keeps its ads on the activity and application of
 * that start, so the tests run in name order: a1 asks before any start, a2 is the start (a Cocos
 * Creator 3 game) and its rewarded video, a3 shows the video a2 left loaded; the others run on the
 * started SDK.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsJobsTest {

    /**
     * Maps the SDK's init and video-completed events to the JavaScript functions whose calls
     * CocosHost records, for example "game.onVideoCompleted(...);".
     */
    private static final String CALLBACKS = "{\"onInit\":\"game.onInit\",\"onVideoCompleted\":\"game.onVideoCompleted\"}";

    /**
     * Up to 500 rounds of 20 ms looper time plus 10 ms real sleep. The condition is checked before
     * each round, so one that is already true returns without idling.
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

    /** The last event of that name (and ad type, unless null) the analytics server stored. */
    private static JSONObject analyticsEvent(final String name, final String adType) throws Exception {
        // Each scan keeps the last matching event. The list is read under its own lock so an
        // append during the scan cannot break the iteration.
        final JSONObject[] found = new JSONObject[1];
        idleUntil("analytics event " + name, () -> {
            synchronized (AnalyticsRoutes.events) {
                for (JSONObject event : AnalyticsRoutes.events) {
                    // A null adType matches events of any ad type.
                    if (name.equals(event.optString("ev")) && (adType == null || adType.equals(event.optString("adType")))) {
                        found[0] = event;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Unity host plus a successful init; the activity is returned for calls such as Puid.getPuid.
     */
    private static Activity startedUnityGame() throws Exception {
        Activity game = UnityHost.start();
        MopubUnityPlugin.init("1.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
        return game;
    }

    @Test
    public void a1_isShowAdBeforeTheStartFails() throws Exception {
        // The scenes are registered on the ad server before anything starts, and
        // b_isShowAdAnswersFromTheInitScenes later reads them from the init answer. No init runs
        // after UnityHost.start here, so isShowAd fails with "ad scenes not configured".
        AdsRoutes.showAdAt("1", "level_end", true);
        AdsRoutes.showAdAt("1", "main_menu", false);
        UnityHost.start();
        MopubUnityPlugin.isShowAd("level_end");
        String answer = UnityHost.await("isShowAd");
        assertTrue(answer, answer.startsWith("isShowAdFailed(") && answer.contains("ad scenes not configured"));
    }

    @Test
    public void a2_rewardedVideoRewardsTheCreatorGame() throws Exception {
        // The JVM's single SDK start: preInit with the callbacks, init, then a click on the
        // privacy dialog's positive button.
        CocosHost.startCreator();
        WgSDKWrapper.preInit(CALLBACKS);
        WgJodoWrapper.init("{\"version\":\"1.0\"}");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("game.onInit({\"code\":0});", CocosHost.await("game.onInit"));
        // the harmless mistake: a show before the video has loaded does nothing
        assertFalse(WgJodoWrapper.isVideoReady("level_end"));
        WgJodoWrapper.showRewardedVideoAd("level_end");
        idleUntil("a loaded video", () -> WgJodoWrapper.isVideoReady("level_end"));
        // The premature show left no completion call in the script the bridge evaluated.
        assertFalse(CocosJavascriptJavaBridge.evaluated.toString().contains("onVideoCompleted"));

        WgJodoWrapper.showRewardedVideoAd("level_end");
        // A show with a loaded video starts the ad activity. Building it with setup plays the ad
        // through, which produces the rewarded completion and finishes the activity.
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Stub_Standard_Portrait_Activity.class.getName(), ad.getComponent().getClassName());
        Activity adActivity = Robolectric.buildActivity(Stub_Standard_Portrait_Activity.class, ad).setup().get();
        assertEquals("game.onVideoCompleted({\"rewarded\":true,\"error\":\"\"});", CocosHost.await("game.onVideoCompleted"));
        assertTrue(adActivity.isFinishing());

        // the creative of the shown ad is reported, encrypted
        JSONObject report = analyticsEvent("adStatics", null);
        // The report must carry adSource "15" and an ad_content of at least 32 hex characters.
        assertEquals("15", report.getString("adSource"));
        assertTrue(report.getString("ad_content").matches("[0-9a-fA-F]{32,}"));
        // Waits for the next video to load, which a3 then shows.
        idleUntil("the next video", () -> WgJodoWrapper.isVideoReady("level_end"));
    }

    @Test
    public void a3_noFillAfterAVideoLeavesNoneToShow() throws Exception {
        // a3 relies on the video a2 left loaded, so hasRewardedVideo is true before the show.
        startedUnityGame();
        final List<String> failures = new ArrayList<>();
        BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            @Override public void onRewardedVideoLoadSuccess(String entrance, BranelinAdInfo info) { }

            @Override public void onRewardedVideoLoadFailure(String entrance, int errorCode, String errorMessage) { failures.add(entrance + " " + errorCode); }

            @Override public void onRewardedVideoStarted(String entrance, BranelinAdInfo info) { }

            @Override public void onRewardedVideoPlaybackError(String entrance, int errorCode, String errorMessage) { }

            @Override public void onRewardedVideoCompleted(String entrance, BranelinAdInfo info) { }

            @Override public void onRewardedVideoClicked(String entrance, BranelinAdInfo info) { }

            @Override public void onRewardedVideoClosed(String entrance, BranelinAdInfo info) { }
        });
        // With noFill set, the load that follows this show fails; finally clears the flag even if
        // an assertion fails.
        ATRewardVideoAutoAd.noFill = true;
        try {
            assertTrue(BraneLinSDK.hasRewardedVideo("shop"));
            BraneLinSDK.showVideoAd("shop");
            // Building the ad activity with placement b1_rv plays the shown ad, which triggers the
            // next load.
            Robolectric.buildActivity(Stub_Standard_Portrait_Activity.class,
                    new Intent().putExtra(ATRewardVideoAutoAd.EXTRA_PLACEMENT, "b1_rv")).setup();
            idleUntil("the next load to fail", () -> !failures.isEmpty());
            // The failed load reports entrance "shop" with code 4001, and no video is left to
            // show.
            assertEquals("shop 4001", failures.get(0));
            assertFalse(BraneLinSDK.hasRewardedVideo("shop"));
        } finally {
            ATRewardVideoAutoAd.noFill = false;
        }
    }

    @Test
    public void b_mediationStartsWithTheInitAnswer() throws Exception {
        // Mediation must be initialised once init has answered. MopubInitSucc carries
        // mediationType topon and a params JSON with the distributor, and with the device's puid
        // as user_id.
        Activity game = startedUnityGame();
        assertTrue(ATSDK.isInited());
        JSONObject started = analyticsEvent("MopubInitSucc", null);
        assertEquals("topon", started.getString("mediationType"));
        JSONObject segment = new JSONObject(started.getString("params"));
        assertEquals("CHN_ANDROID", segment.getString("distributor"));
        assertEquals(Puid.getPuid(game), segment.getString("user_id"));
    }

    @Test
    public void b_attributionAnswerUpdatesTheTrafficSegments() throws Exception {
        startedUnityGame();
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "wt_content:spring_ad"));
        // The clipboard is filled before startAttribute(false) runs. The channel expected after
        // onRead is the text after "wt_content:", here spring_ad.
        MopubUnityPlugin.startAttribute(false);
        final Intent[] page = new Intent[1];
        // Skips started activities that are not WebActivity and keeps the first WebActivity intent
        // found.
        idleUntil("the attribution read page", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            page[0] = next != null && WebActivity.class.getName().equals(next.getComponent().getClassName()) ? next : page[0];
            return page[0] != null;
        });
        // The page's answer is fed in through onRead; the uploadUserInfo event must then carry the
        // clipboard's channel.
        Robolectric.buildActivity(WebActivity.class, page[0]).setup().get().onRead("{\"ca\":\"1\",\"ft\":\"7\"}");
        assertEquals("spring_ad", analyticsEvent("uploadUserInfo", null).getString("channel"));
    }

    @Test
    public void b_isShowAdAnswersFromTheInitScenes() throws Exception {
        // level_end answers true and main_menu false, as registered in a1. shop was never
        // registered and also answers false rather than failing.
        startedUnityGame();
        MopubUnityPlugin.isShowAd("level_end");
        assertEquals("isShowAdSuccess(true)", UnityHost.await("isShowAd"));
        MopubUnityPlugin.isShowAd("main_menu");
        assertEquals("isShowAdSuccess(false)", UnityHost.await("isShowAd"));
        MopubUnityPlugin.isShowAd("shop");
        assertEquals("isShowAdSuccess(false)", UnityHost.await("isShowAd"));
    }

    @Test
    public void c_interstitialShowsThenDismisses() throws Exception {
        startedUnityGame();
        final List<String> events = new ArrayList<>();
        AdsCallbackManager.setInterstitialAdListener(new BraneLinInterstitialAdListener() {
            @Override public void onInterstitialLoaded(String location, BranelinAdInfo info) { events.add("loaded " + location); }

            @Override public void onInterstitialFailed(String location, int errorCode, String errorMessage) { events.add("failed " + errorCode); }

            @Override public void onInterstitialShown(String location, BranelinAdInfo info) { events.add("shown " + location + " " + info.getAdUnitId()); }

            @Override public void onInterstitialClicked(String location, BranelinAdInfo info) { events.add("clicked"); }

            @Override public void onInterstitialDismissed(String location, BranelinAdInfo info) { events.add("dismissed " + location); }
        });
        // The pause interstitial has to finish loading before it can be shown.
        idleUntil("a loaded interstitial", () -> InterstitialManager.hasInterstitial("pause"));
        InterstitialManager.showInterstitialAd("pause");
        idleUntil("the interstitial dismissed", () -> events.contains("dismissed pause"));
        // Only the first two events are compared, since further events may follow; the shown event
        // must carry ad unit b1_inter.
        assertEquals(Arrays.asList("shown pause b1_inter", "dismissed pause"), events.subList(0, 2));
        assertEquals("b1_inter", analyticsEvent("MopubClosePlayAd", "interstitial").getString("adUnitId"));
    }

    @Test
    public void c_bannerShowsAtTheBottomThenDismisses() throws Exception {
        startedUnityGame();
        BannerAdManager.showBanner(0);
        // the banner reports itself shown once its view is on screen
        idleUntil("a banner on screen", () -> "b1_banner".equals(AdsCallbackManager.bannerAdInfo.getAdUnitId()));
        // The start event for the banner ad type must carry adSource 15.
        assertEquals("15", analyticsEvent("MopubStartPlayAd", "banner").getString("adSource"));

        // Dismissing the banner must produce a close event naming its ad unit.
        BannerAdManager.dismissBanner();
        assertEquals("b1_banner", analyticsEvent("MopubClosePlayAd", "banner").getString("adUnitId"));
    }

    /**
     * Plays one in-house video in JDVideoPlayActivity and returns the status names the player
     * reported, in order, with errors as "error code message".
     */
    private static List<String> playInHouseVideo(String videoUrl, boolean playable) throws Exception {
        final List<String> events = new ArrayList<>();
        JDVideoPlayActivity.videoStatusModel = new VideoStatusModel(new VideoStatusModel.OnStatusChangeListener() {
            @Override
            public void onChange(String name, Context context) {
                events.add(name);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                events.add("error " + errorCode + " " + errorMsg);
            }
        });
        // The media lasts 3000 ms with 0 ms preparation; an unplayable one gets an IO error
        // scheduled at 1000 ms.
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(3000, 0);
        if (!playable) {
            video.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), video);
        // The end-image URL is passed with leading and trailing spaces around it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDVideoPlayActivity.class)
                .putExtra("extra_video_url", videoUrl)
                .putExtra("extra_image_url", " http://127.0.0.1:" + SdkServerStandIn.PORT + "/ad/end.png ");
        Activity player = Robolectric.buildActivity(JDVideoPlayActivity.class, intent).setup().get();
        // 4 s of looper time exceeds the 3 s duration, so a playable video reaches its end and a
        // broken one its error at 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        if (playable) {
            // The close view's id is looked up by name. It must be visible after the end, and
            // clicking it finishes the activity.
            int close = player.getResources().getIdentifier("rew_iv_close", "id", player.getPackageName());
            assertEquals(View.VISIBLE, player.findViewById(close).getVisibility());
            player.findViewById(close).performClick();
        }
        // Both paths end with the activity finishing; the broken one gets there without a close
        // click.
        assertTrue(player.isFinishing());
        return events;
    }

    @Test
    public void d_inHouseVideoPlaysToItsEndAndCloses() throws Exception {
        // A playable video reports start, complete and close, in that order.
        List<String> events = playInHouseVideo("http://127.0.0.1:" + SdkServerStandIn.PORT + "/ad/campaign7.mp4", true);
        assertEquals(Arrays.asList("onVideoStart", "onVideoComplete", "onVideoClose"), events);
    }

    @Test
    public void d_inHouseVideoBrokenWhilePlayingClosesWithAnError() throws Exception {
        List<String> events = playInHouseVideo("http://127.0.0.1:" + SdkServerStandIn.PORT + "/ad/broken.mp4", false);
        // A broken video reports start, then the error, with no complete or close.
        assertEquals(Arrays.asList("onVideoStart", "error -1 play error"), events);
    }

    @Test
    public void e_showStrategiesChooseACampaign() {
        List<JDAdInfo> ads = Arrays.asList(new JDAdInfo("c1"), new JDAdInfo("c2"), new JDAdInfo("c3"));
        // The default strategy picks the first campaign, c1.
        assertEquals("c1", new ShowStrategyExecutor(new DefaultAdShowStrategy()).executeStrategy(ads));
        ShowStrategyExecutor weighted = new ShowStrategyExecutor(new WeightAdShowStrategy());
        Set<String> chosen = new HashSet<>();
        // Over 200 draws the weighted strategy has to reach each of the three campaigns at least
        // once.
        for (int i = 0; i < 200; i++) {
            chosen.add(weighted.executeStrategy(ads));
        }
        assertEquals(new HashSet<>(Arrays.asList("c1", "c2", "c3")), chosen);
    }
}
