package jobs;

import com.mopub.MopubUnityPlugin;
import com.valderia.core.config.SDKConfigManager;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import support.UnityHost;

import static org.junit.Assert.assertEquals;

/**
 * A store-distributed build (its own JVM: the distributor is read once): init starts the store's SDK
 * (stand-in) and the auto login signs in with the store account before the device.
 */
abstract class StoreAccountJobs {

    protected void autoLoginUsesTheStoreAccount(String distributor) throws Exception {
        UnityHost.start();
        ReflectionHelpers.setField(SDKConfigManager.getInstance(), "finalDistributor", distributor);
        ReflectionHelpers.setField(com.branelin.sdk.config.SubSDKConfigManager.getInstance(), "finalDistributor", distributor);
        MopubUnityPlugin.init("1.0");
        assertEquals("sdkInitSuccess(success)", UnityHost.await("sdkInit"));
        // a new player has no account yet: the device account is made and the store account linked to it
        MopubUnityPlugin.login();
        String first = token(UnityHost.await("sdkLogin")).getString("accountID");
        for (int i = 0; i < 300 && UnityHost.server().received.stream().noneMatch(r -> r.path.equals("/account/link")); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(distributor + "_NET", linkedType("/account/link", "linked_account"));

        MopubUnityPlugin.login();
        assertEquals(first, token(UnityHost.await("sdkLogin")).getString("accountID"));
        assertEquals(distributor + "_NET", linkedType("/account/login", "link_account"));
    }

    private static JSONObject token(String message) throws Exception {
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    private static String linkedType(String path, String field) throws Exception {
        return new JSONObject(UnityHost.server().last(path).field(field)).getString("type");
    }
}
