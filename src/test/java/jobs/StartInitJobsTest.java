/*
 * Checks the process's first init against broken config and against an app update. One test writes
 * a blank game_id into the shared config manager's JSON by reflection and expects an init failure,
 * restoring the original afterwards. The other sets the installed version above the stored one and
 * expects exactly one packageUpdate message.
 */
package jobs;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.branelin.BranelinUnityPlugin;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.mopub.MopubUnityPlugin;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first init of a process: what a bad config asset, isMO and an updated app do to it. Apart
 * from StartJobsTest because only the process's first successful init checks for an update.
 */
@RunWith(RobolectricTestRunner.class)
public class StartInitJobsTest {

    @Test
    public void initFailsOnAConfigWithoutGameId() throws Exception {
        Activity game = UnityHost.start();
        Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
        config.setAccessible(true);
        JSONObject asset = new JSONObject(SubSDKConfigManager.getInstance().getOriginSDKInfoByJson(game));
        // The blank game_id (a single space) goes into a copy, so the original asset object stays
        // intact for the restore.
        config.set(SubSDKConfigManager.getInstance(), new JSONObject(asset.toString()).put("game_id", " "));
        try {
            MopubUnityPlugin.init("1.0.0");
            String failed = UnityHost.await("sdkInit");
            assertTrue(failed, failed.startsWith("sdkInitFailed("));
            // The message has the form sdkInitFailed(<json>): substring(14, length - 1) drops the
            // 14-character prefix and the closing parenthesis.
            assertEquals(100002, new JSONObject(failed.substring(14, failed.length() - 1)).getInt("clientCode"));
        } finally {
            // Puts the untouched config back on the singleton even if an assert failed, so later
            // tests in this JVM read a valid game_id.
            config.set(SubSDKConfigManager.getInstance(), asset);
        }
    }

    @Test
    public void initTellsTheGameOfAnAppUpdateOnce() throws Exception {
        Activity game = UnityHost.start();
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        // Installed version 5 against a stored last version of 4 is what makes this init look like
        // an update.
        info.versionCode = 5;
        PreferencesUtil.putLong(game, "sdk_last_version_code", 4);
        BranelinUnityPlugin.init("1.0.0", true);
        MopubUnityPlugin.init("1.0.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
        assertEquals("packageUpdateSuccess(success)", UnityHost.await("packageUpdate"));
        BranelinUnityPlugin.init("1.0.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
        // A second packageUpdate after the repeated init would leave this list non-empty and fail
        // the test.
        assertTrue(UnityPlayer.sentMessages.toString(), UnityPlayer.sentMessages.isEmpty());
    }
}
