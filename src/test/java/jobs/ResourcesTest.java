/*
 * Smoke-tests the app's resources under Robolectric: it inflates every layout file found in the
 * source tree and builds every activity named in the manifest up to the resumed state. Both tests
 * collect each failure as a name plus its root cause and compare the list with an empty one, so a
 * single run reports every broken resource rather than stopping at the first. Activities are built
 * after the SDK is inited and a device player is logged in, and each receives an intent carrying
 * the extras it reads.
 */
package jobs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.LayoutInflater;

import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.mopub.MopubUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import support.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every layout in src/main/res/layout inflates and every activity the manifest declares (the SDK's
 * own and the libraries') can be created, started and resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() {
        // The path is resolved against the working directory, so the test expects to run from the
        // module root.
        File[] layouts = new File("src/main/res/layout").listFiles();
        assertTrue(layouts != null && layouts.length > 0);
        List<String> failed = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());
        for (File layout : layouts) {
            String name = layout.getName().replace(".xml", "");
            // Resource ids are looked up by file name in the SDK's package; a name with no id
            // gives 0, the inflate then throws, and the failure is recorded.
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "layout", "com.branelin.sdk");
            try {
                inflater.inflate(id, null);
            } catch (Exception | LinkageError e) {
                failed.add(name + ": " + root(e));
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void everyDeclaredActivityIsCreated() throws Exception {
        // the activities as the SDK opens them: a player signed in, pay screens given the pay in
        // hand, the ad its video, Billing's the Play Store's buy intent, Google's its sign-in intent
        UnityHost.start();
        MopubUnityPlugin.init("1.0");
        // The init and the device login are awaited so activities that read the logged-in player
        // find one.
        UnityHost.await("sdkInit");
        MopubUnityPlugin.loginWithDevice();
        UnityHost.await("sdkLoginDevice");
        // the device's media player: every source a one-second clip that prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent().putExtra("payInfo",
                new BranelinPayInfo("gem_60", "1001", "", "0.99", "USD", "US", "", "mock"))
                .putExtra("extra_video_url", "http://127.0.0.1:" + UnityHost.server().port() + "/ad/1.mp4")
                .putExtra("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        // The sign-in activity is matched by the component of this intent and started with it
        // instead of the shared one.
        Intent signIn = GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        assertTrue(activities.getLength() > 0);
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < activities.getLength(); i++) {
            // The attribute is used exactly as written, so it must be a fully qualified class
            // name; a relative name fails in Class.forName and is recorded.
            String name = ((Element) activities.item(i)).getAttribute("android:name");
            try {
                // setup() runs create, start and resume in order; an activity that is not an
                // Activity subclass fails asSubclass and is recorded too.
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                        name.equals(signIn.getComponent().getClassName()) ? signIn : intent).setup();
            } catch (Exception | LinkageError e) {
                failed.add(name + ": " + root(e));
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    private static Throwable root(Throwable e) {
        // Follows getCause until it is null or points back to the same throwable, so wrapped
        // reflection and inflation errors show their innermost cause.
        return e.getCause() == null || e.getCause() == e ? e : root(e.getCause());
    }
}
