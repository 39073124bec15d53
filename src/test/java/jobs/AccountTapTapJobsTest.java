/*
 * Runs a Cocos Creator game as a TapTap-distributed build. It forces the distributor on both
 * config managers by reflection, inits the SDK and accepts the privacy dialog, then opens the
 * login screen and taps through to a login. The check reads the last /account/login request the
 * server recorded, not a game callback.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.branelin.sdk.R;
import com.obvovan.branelin.WgJodoWrapper;
import com.obvovan.wgsdk.WgSDKWrapper;
import com.valderia.core.config.SDKConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import support.CocosHost;
import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TapTap-distributed build (its own JVM: the distributor is read once): the login screen opens
 * on the TapTap page, and tapping it signs in through the TapTap SDK (stand-in) to a new account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTapTapJobsTest {

    /**
     * Advances the main looper 20 ms per round while sleeping 20 ms of real time, so background
     * threads can answer; idle(200) runs 10 rounds.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void theLoginScreenOffersTapTapAndLogsInWithIt() throws Exception {
        Activity game = CocosHost.startCreator();
        // Both managers get the distributor before preInit and init run, so the SDK starts as that
        // build.
        ReflectionHelpers.setField(SDKConfigManager.getInstance(), "finalDistributor", "TapTap_CN");
        ReflectionHelpers.setField(com.branelin.sdk.config.SubSDKConfigManager.getInstance(), "finalDistributor", "TapTap_CN");
        WgSDKWrapper.preInit("{\"onInit\":\"game.onInit\"}");
        WgJodoWrapper.init("{\"version\":\"1.0\"}");
        // Gives the privacy dialog time to appear before its positive button is clicked.
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CocosHost.await("game.onInit");

        WgJodoWrapper.login();
        idle(500);
        View tapTap = game.getWindow().getDecorView().findViewById(R.id.linear3);
        assertNotNull("the TapTap page", tapTap);
        // The first tap is followed by a click on btn1 and a second tap. idle(1500) then gives the
        // sign-in time to reach /account/login.
        tapTap.performClick();
        game.getWindow().getDecorView().findViewById(R.id.btn1).performClick();
        tapTap.performClick();
        idle(1500);
        // link_account is JSON text whose type must be TAP_TAP, and create_account must be 1, so
        // the sign-in asked for a new account.
        JSONObject linked = new JSONObject(UnityHost.server().last("/account/login").field("link_account"));
        assertEquals("TAP_TAP", linked.getString("type"));
        assertEquals("1", UnityHost.server().last("/account/login").field("create_account"));
    }
}
