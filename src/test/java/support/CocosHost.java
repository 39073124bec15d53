package support;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cocos.game.AppActivity;
import com.cocos.game.BlankActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.valderia.core.plugin.LifeCycleBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a Cocos game does for the tests and the host example: the server stand-in, then the game's
 * activity (Cocos2d-x: a Cocos2dxActivity handed to LifeCycleBridge; Cocos Creator 3: the
 * project's AppActivity, started through BlankActivity), and a wait for the scripts the SDK hands
 * to the JS engine.
 */
public final class CocosHost {

    private static ActivityController<AppActivity> creator;

    private CocosHost() {
    }

    /** A Cocos2d-x game: its activity forwards its lifecycle to LifeCycleBridge. */
    public static Activity startCocos2dx() throws Exception {
        UnityHost.startServer();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.COCOS;
        Activity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        LifeCycleBridge.onActivityCreate(game, null);
        LifeCycleBridge.onActivityStart(game);
        LifeCycleBridge.onActivityResume(game);
        return game;
    }

    /** A Cocos Creator 3 game: the launcher BlankActivity starts AppActivity, which starts the SDK bridges. */
    public static Activity startCreator() throws Exception {
        UnityHost.startServer();
        CocosJavascriptJavaBridge.evaluated.clear();
        Robolectric.buildActivity(BlankActivity.class).setup();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("[activity] " + intent.getComponent());
        creator = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return creator.get();
    }

    /** The player leaves the Creator game for another app and comes back: its activity pauses and resumes. */
    public static void backToGame() {
        creator.pause().resume();
    }

    /** Ends the game's activity as the engine does when the game closes. */
    public static void stop(Activity game) {
        if (creator != null && creator.get() == game) {
            creator.pause().stop().destroy();
            return;
        }
        LifeCycleBridge.onActivityPause(game);
        LifeCycleBridge.onActivityStop(game);
        LifeCycleBridge.onActivityDestroy(game);
    }

    /**
     * Runs the main looper until the JS engine got a script naming one of the callbacks (e.g.
     * "sdkInit" for window.get_mopub_callback().sdkInitSuccess('success'), or a name registered
     * through WgSDKWrapper.preInit such as "game.onInit"), and returns it; the script is taken off
     * the list.
     */
    public static String await(String... callbacks) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (List<String> scripts : bridges()) {
                synchronized (scripts) {
                    for (String script : scripts) {
                        String call = script.startsWith("window.get_mopub_callback().")
                                ? script.substring("window.get_mopub_callback().".length()) : script;
                        for (String callback : callbacks) {
                            if (call.startsWith(callback)) {
                                scripts.remove(script);
                                return call;
                            }
                        }
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("the JS engine got no " + String.join(" / ", callbacks) + "; it got " + bridges());
        return null;
    }

    private static List<List<String>> bridges() {
        List<List<String>> bridges = new ArrayList<>();
        bridges.add(Cocos2dxJavascriptJavaBridge.evaluated);
        bridges.add(CocosJavascriptJavaBridge.evaluated);
        return bridges;
    }
}
