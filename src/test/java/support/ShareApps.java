package support;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valderia.core.plugin.LifeCycleBridge;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The apps a share goes to, for the tests and call files: installing one, a permission the player
 * granted, the player coming back to the game, and the answer Weibo sends back.
 */
public final class ShareApps {

    private ShareApps() {
    }

    /**
     * Puts the app on the device, signed with a test key (so the WeChat SDK will not hand it the
     * message).
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature("0102")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The player has granted the app a permission, e.g. android.permission.WRITE_EXTERNAL_STORAGE. */
    public static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** The player leaves the share app: the game's activity pauses and resumes. */
    public static void backToGame() {
        Activity game = LifeCycleBridge.mActivity;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(() -> {
            instrumentation.callActivityOnPause(game);
            instrumentation.callActivityOnResume(game);
        });
    }

    /** Weibo hands the share's result back to the game (0 done, 1 cancelled, else failed). */
    public static void weiboAnswers(int code) {
        LifeCycleBridge.onActivityResult(LifeCycleBridge.mActivity, 10001, Activity.RESULT_OK,
                new Intent().putExtra("_weibo_resp_errcode", code).putExtra("_weibo_resp_errstr", "error " + code));
    }
}
