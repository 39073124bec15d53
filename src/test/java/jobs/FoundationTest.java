/*
 * Checks three parts of the SDK under Robolectric, and each test stands alone. SDKConfigManager
 * reads keys from the config asset and falls back to defaults. LifeCycleBridge.callBackToCocos
 * turns a callback into an escaped JavaScript call, but only for a Cocos2dxActivity.
 * JMData.onEvent writes an event that EventDao then reads back. The config and callback checks are
 * synchronous; the event check polls the database while advancing the main looper.
 */
package jobs;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.Event;
import com.valderia.core.func.analysis.storage.EventDao;
import com.valderia.core.plugin.LifeCycleBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The foundation through the first commit's own code: the config asset, the Cocos callback
 * script, and the analytics events database.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void configIsReadFromTheAssetWithDefaultsForBlankOrMissingKeys() {
        Context context = RuntimeEnvironment.getApplication();
        SDKConfigManager config = SDKConfigManager.getInstance();
        // Each lookup takes the application context, so values come from that application's asset
        // through the shared singleton.
        assertEquals("1", config.getStringConfig("game_id", context));
        assertEquals("CHN_ANDROID", config.getFinalDistributor(context));
        // The default passed is true, so a false result shows that the asset's own value was read
        // rather than the default.
        assertTrue(config.getBooleanConfig("disable_purchase", true, context) == false);
        // With no default given, an absent key yields an empty string, not null.
        assertEquals("", config.getStringConfig("no_such_key", context));
        assertEquals("fallback", config.getStringConfig("repackage_task_id", context, "fallback"));
        assertEquals("fallback", config.getStringConfig("no_such_key", context, "fallback"));
        assertTrue(config.isSDKConfigFileValidate(context));
    }

    @Test
    public void cocosCallbackEscapesTheValueInsideItsScript() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        LifeCycleBridge.mActivity = plain;
        // A plain Activity is not a Cocos2dxActivity, so the callback is dropped and nothing
        // reaches the bridge's evaluated list.
        LifeCycleBridge.callBackToCocos("loginSuccess", "dropped");
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());

        LifeCycleBridge.mActivity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // The value holds a single quote, two backslashes, a newline and a closing quote with
        // parentheses, so an unescaped value would end the script's string literal early.
        LifeCycleBridge.callBackToCocos("loginSuccess", "{\"name\":\"O'Neil\\\\\"}\nend');alert('x");
        // Traced: each ' becomes \', the two backslashes become four, and the newline becomes the
        // two characters \n. Double quotes pass unchanged, so the whole value stays inside one
        // quoted argument.
        assertEquals("window.get_mopub_callback().loginSuccess('{\"name\":\"O\\'Neil\\\\\\\\\"}\\nend\\');alert(\\'x')",
                Cocos2dxJavascriptJavaBridge.evaluated.get(0));
    }

    @Test
    public void eventsAreStoredInTheDatabaseAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JMData.init(context, JMConfiguration.init("1"));
        JMData.setStableUploadMaxCount(1000);
        Map<String, String> params = new HashMap<>();
        params.put("level", "3");
        JMData.onEvent("level_up", params);

        JSONObject stored = null;
        // The write may land after onEvent returns, so the loop rescans all stored events every 10
        // ms for up to 5 s of real time. It stops at the first scan that finds a level_up row.
        for (long until = System.currentTimeMillis() + 5000; stored == null && System.currentTimeMillis() < until; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Event event : new EventDao(context).queryAll()) {
                if ("level_up".equals(event.getData().optString("ev"))) {
                    stored = event.getData();
                }
            }
        }
        assertNotNull(stored);
        assertEquals("3", stored.getString("level"));
        // log_id was not among the parameters passed, so its presence shows the stored record
        // gained fields beyond the caller's map.
        assertFalse(stored.optString("log_id").isEmpty());
    }
}
