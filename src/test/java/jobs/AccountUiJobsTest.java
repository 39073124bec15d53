/*
 * Drives the login and account-centre screens the way a player would on a Cocos Creator game.
 * initOnCreator starts the game, inits the SDK and accepts the privacy dialog; the tests then type
 * into fields found by id and click, advancing the main looper with idle. Results are read from
 * the server's account records, from toasts and from on-screen text. The last test checks
 * UrlImageView on its own.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.obvovan.branelin.WgJodoWrapper;
import com.obvovan.wgsdk.WgSDKWrapper;
import com.valderia.core.utils.view.UrlImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import server.AccountRoutes;
import support.CocosHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens of com.valderia.ui, opened as a Cocos Creator 3 game opens them: WgJodoWrapper
 * shows the guide page, the player agrees, login() shows LoginAccountCenterUI through BaseView; the
 * player types and taps as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUiJobsTest {

    /**
     * 20 ms of looper time per round plus 20 ms of real sleep, for ms/20 rounds.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Searches the whole decor view, so the view may belong to whichever page or popup is
     * currently on screen.
     */
    private static View find(Activity game, int id) {
        return game.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Runs pending looper tasks after setting the text, so listeners reacting to it get their turn
     * before the next step.
     */
    private static void type(Activity game, int id, String text) {
        ((TextView) find(game, id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the Cocos Creator game, inits the SDK with these callbacks and accepts the privacy dialog. */
    private static Activity initOnCreator(String callbacks) throws Exception {
        Activity game = CocosHost.startCreator();
        WgSDKWrapper.preInit(callbacks);
        WgJodoWrapper.init("{\"version\":\"1.0\"}");
        // The privacy dialog is created during init; 200 ms lets it show before its positive
        // button is clicked.
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return game;
    }

    @Test
    public void aPlayerOpensTheLoginScreenAndLogsInWithAnSmsCode() throws Exception {
        Activity game = initOnCreator("{\"onInit\":\"game.onInit\",\"onLogin\":\"game.onLogin\"}");
        assertEquals("game.onInit({\"code\":0});", CocosHost.await("game.onInit"));

        // no carrier SDK gives a one-key token, so the screen falls back to the SMS page
        WgJodoWrapper.login();
        idle(1500);
        assertNotNull("the phone page is on screen", find(game, R.id.edittext0));
        // Seven digits are too short, so the click below must produce the toast asserted after it.
        type(game, R.id.edittext0, "1360000");
        find(game, R.id.button0).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(game, R.id.edittext0, "13600000001");

        // the agreement popup asks first; its confirm ticks the box
        find(game, R.id.button0).performClick();
        View confirm = find(game, R.id.btn1);
        assertNotNull("the agreement popup", confirm);
        confirm.performClick();
        find(game, R.id.button0).performClick();
        idle(800);
        String code = AccountRoutes.codeSentTo("13600000001");
        assertNotNull(code);

        // a wrong code is refused by the server and the player stays on the code page
        type(game, R.id.et0, "0000".equals(code) ? "1111" : "0000");
        idle(800);
        // Account 10000001 must not exist after the refused code, and must exist with a MOBILE
        // link after the right one.
        assertNull(AccountRoutes.account("10000001"));
        type(game, R.id.et0, code);
        idle(1500);
        assertTrue(AccountRoutes.account("10000001").hasLink("MOBILE"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAccountCentreShowsAPhoneLinkedOnlyByOneKeyLogin() throws Exception {
        Activity game = initOnCreator("{\"onInit\":\"game.onInit\"}");
        CocosHost.await("game.onInit");
        // The callback sets the uid here; the loop below waits up to 100 rounds of 20 ms for it.
        final AtomicReference<String> id = new AtomicReference<>();
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        BranelinSDKLoginManager.getInstance().loginWithDevice(game, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override public void success(BranelinSDKLoginResult result) { id.set(result.getAccessToken().getUid()); }

            @Override public void failure(BranelinSDKError error) { }
        });
        for (int i = 0; i < 100 && id.get() == null; i++) {
            idle(20);
        }
        // The MOBILE_ONE_KEY link is added to the server's record directly, since no one-key login
        // runs here.
        AccountRoutes.account(id.get()).links.add(new JSONObject().put("type", "MOBILE_ONE_KEY").put("id", "13900001234"));
        WgJodoWrapper.showAccountCenter();
        idle(1500);
        // The centre masks the number: 13900001234 keeps its first three and last four digits and
        // shows 139****1234.
        assertEquals("天之梦账号：139****1234", ((TextView) find(game, R.id.textView1)).getText().toString());
    }

    @Test
    public void aBannerImageSetTwiceWhileLoadingKeepsOneProgressBar() throws Exception {
        UrlImageView banner = new UrlImageView(CocosHost.startCreator());
        banner.setImageURL("http://127.0.0.1/banner.webp");
        banner.setImageURL("http://127.0.0.1/banner.webp");
        // The second call with the same URL while loading must not add another progress bar, so
        // the view keeps two children.
        assertEquals(2, banner.getChildCount());
    }
}
