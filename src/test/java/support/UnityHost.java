package support;

import android.app.Activity;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.branelin.sdk.network.SdkUrlManager;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.ui.BaseUIProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.SdkServerStandIn;
import server.ServerRoutes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a Unity game does for the tests: the server stand-in on the config's port, a plain game
 * activity handed to LifeCycleBridge, and a wait for the messages the SDK sends to the engine.
 */
public final class UnityHost {

    private static SdkServerStandIn server;
    private static boolean uiProviderCreated;

    private UnityHost() {
    }

    /** Starts the server stand-in (once per test JVM) and the game's activity. */
    public static Activity start() throws Exception {
        startServer();
        UnityPlayer.sentMessages.clear();
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        LifeCycleBridge.onActivityCreate(game, null);
        LifeCycleBridge.onActivityStart(game);
        LifeCycleBridge.onActivityResume(game);
        return game;
    }

    /** Starts the server stand-in (once per test JVM) and points the SDK's hosts at its port. */
    public static void startServer() throws Exception {
        if (server == null) {
            server = ServerRoutes.install(new SdkServerStandIn()).start(SdkServerStandIn.PORT);
        }
        if (!uiProviderCreated) {
            // Android creates the manifest's providers when the app's process starts; Robolectric
            // only on first use. BaseUIProvider, the SDK's UI presenter, listens from its onCreate.
            Robolectric.setupContentProvider(BaseUIProvider.class, "com.branelin.sdk.BaseUIProvider");
            // the Facebook SDK initializes itself from its provider, as on a device
            Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.branelin.sdk.FacebookInitProvider");
            uiProviderCreated = true;
        }
        // the installer a device knows for the app (AppsFlyer reads it before it sends anything)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setInstallSourceInfo(RuntimeEnvironment.getApplication().getPackageName(), null, "com.android.vending");
        // the install-time (normal) permission a device grants from the manifest
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // AppsFlyer's hosts are https://NAME.HOST/...: with this HOST, "NAME." is a user name and the host
        // 127.0.0.1's port 0, which refuses at once (no AppsFlyer server here, and no outside host)
        AppsFlyerLib.getInstance().setHost("", "@127.0.0.1:0");
        if (SdkServerStandIn.PORT != SdkServerStandIn.DEFAULT_PORT) {
            // another port than the config asset's: the SDK's host settings point at it
            String host = "http://127.0.0.1:" + SdkServerStandIn.PORT;
            SdkUrlManager.setHost_sdk(host);
            SdkUrlManager.setHost_customer(host);
            CoreUrlManager.setSdkHost(host);
        }
    }

    /** The game's activity, which hands the results of the screens it started to the SDK, as a Unity game's does. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            LifeCycleBridge.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    public static SdkServerStandIn server() {
        return server;
    }

    /**
     * Runs the main looper until the game received a message whose method starts with one of the
     * prefixes (e.g. "sdkInit" for sdkInitSuccess / sdkInitFailed), and returns it as
     * "method(value)"; the message is taken off the list.
     */
    public static String await(String... prefixes) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            synchronized (UnityPlayer.sentMessages) {
                for (String message : UnityPlayer.sentMessages) {
                    String call = message.substring(message.indexOf('.') + 1);
                    for (String prefix : prefixes) {
                        if (call.startsWith(prefix)) {
                            UnityPlayer.sentMessages.remove(message);
                            return call;
                        }
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("the game received no " + String.join(" / ", prefixes) + "; it got " + UnityPlayer.sentMessages);
        return null;
    }
}
