package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.test_tool.component.LogMonitorService;
import com.valderia.core.plugin.LifeCycleBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.CocosHost;
import support.MediaStoreDownloads;
import support.UnityHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's part, as Unity does it: a plain game activity handed to LifeCycleBridge, then the
 * calls of a call file (-Dcalls=FILE) played line by line. A first line "host cocos2dx" starts a
 * Cocos2d-x game instead (a Cocos2dxActivity handed to LifeCycleBridge), "host creator" a Cocos
 * Creator 3 game (BlankActivity starting AppActivity); calls then stand for the JS bridge's. A
 * line "channel X" before them names the APK's channel (distributor). click / type take a view id
 * name, or the text or hint of a view that has none; "pick TEXT" chooses the row of the list
 * dialog on top that starts with TEXT; "page OBJECT.method ARG..." is a call of the script of the
 * web page on top to the object the SDK added to it. It prints every activity the SDK starts,
 * every dialog and toast it shows; the engine stand-ins print what the SDK sends back. The Java
 * game's own calls work the same way: a singleton's instance method, with "$activity", "$app",
 * "$listener" and JSON arrays building request objects (see convert).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    private final Deque<Activity> screens = new ArrayDeque<>();
    /** unity (the default), or the first line's "host cocos2dx" / "host creator". */
    private String host = "unity";
    /** What the last call returned; "$return" in a later call or type argument stands for it. */
    private String lastReturn = "";
    private Dialog lastDialog;
    private boolean gameFinished;
    private int toasts;
    /** The game's activity: "$activity" in a call; "$app" is its Application. */
    private Activity game;
    /** The last request the SDK sent to the WeChat app, for {@link #weChatAnswers}. */
    private static Intent weChatRequest;
    private static int weChatCodes;

    @Test
    public void play() throws Exception {
        String file = System.getProperty("calls");
        if (file == null || file.isEmpty() || file.startsWith("$")) {
            throw new IllegalArgumentException("give a call file: mvn -q test -Dtest=HostExample -Dcalls=examples/FILE");
        }
        List<String> lines = Files.readAllLines(Paths.get(file));
        for (String line : lines) {
            if (line.trim().startsWith("channel ")) {
                // the channel an APK's signing block names (CmdAppinit reads it), set before the game starts
                SDKConfigManager.setJodoChannel(line.trim().substring(8).trim());
            } else if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                host = line.trim().startsWith("host ") ? line.trim().substring(5).trim() : host;
                break;
            }
        }
        if (lines.stream().anyMatch(line -> line.trim().matches("call \\S+\\.exit( .*)?"))) {
            // the game's exit call ends the process (System.exit): here it ends only that call
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new ExitCalled(status);
                }
            });
        }
        try {
            game = host.equals("cocos2dx") ? CocosHost.startCocos2dx()
                    : host.equals("creator") ? CocosHost.startCreator() : UnityHost.start();
            screens.push(game);
            if (lines.stream().anyMatch(line -> line.contains("JDTestHelper"))) {
                // the phone's part for the log tool: its service binds, and MediaStore keeps Downloads
                Robolectric.setupContentProvider(MediaStoreDownloads.class, MediaStore.AUTHORITY);
                Service service = Robolectric.buildService(LogMonitorService.class).create().get();
                shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                        new ComponentName(game, LogMonitorService.class), service.onBind(null));
            }
            report();
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || line.startsWith("host ") || line.startsWith("channel ")) {
                    continue;
                }
                System.out.println("> " + line);
                play(split(line));
                report();
            }
            if (host.equals("unity")) {
                LifeCycleBridge.onActivityPause(game);
                LifeCycleBridge.onActivityStop(game);
                LifeCycleBridge.onActivityDestroy(game);
            } else {
                CocosHost.stop(game);
            }
        } finally {
            if (System.getSecurityManager() != null) {
                System.setSecurityManager(null);
            }
            UnityHost.server().stop();
        }
    }

    /** System.exit, called by the SDK while the host example runs. */
    private static final class ExitCalled extends SecurityException {
        ExitCalled(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private void play(List<String> words) throws Exception {
        String verb = words.get(0);
        switch (verb) {
            case "call":
                call(words.get(1), words.subList(2, words.size()));
                break;
            case "click":
                find(words.get(1)).performClick();
                break;
            case "page":
                // what the script of the web page on top calls: page OBJECT.method arg...
                String[] member = words.get(1).split("\\.");
                Object bridge = shadowOf(webView(top())).getJavascriptInterface(member[0]);
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(member[1]) && method.getParameterCount() == words.size() - 2) {
                        method.invoke(bridge, words.subList(2, words.size()).toArray());
                    }
                }
                break;
            case "pick":
                // a row of the list dialog on top, by the start of its text
                ListView list = ((AlertDialog) lastDialog).getListView();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (String.valueOf(list.getAdapter().getItem(i)).startsWith(words.get(1))) {
                        list.performItemClick(null, i, i);
                        break;
                    }
                }
                break;
            case "type":
                ((TextView) find(words.get(1))).setText(words.size() > 2 ? words.get(2).replace("$return", lastReturn) : "");
                break;
            case "back":
                if (lastDialog != null && lastDialog.isShowing()) {
                    lastDialog.onBackPressed();
                } else if (screens.size() > 1 || host.equals("creator")) {
                    screens.peek().onBackPressed();
                } else {
                    LifeCycleBridge.onActivityBackPress(screens.peek());
                }
                break;
            case "wait":
                // the main looper's clock moves by the real time that passed, so a loaded machine
                // still lets the whole wait pass on it
                long last = System.currentTimeMillis();
                long until = last + Long.parseLong(words.get(1));
                while (last < until) {
                    Thread.sleep(20);
                    long now = Math.min(System.currentTimeMillis(), until);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                    last = now;
                    report();
                }
                break;
            case "screen":
                View top = top();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
                top.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words.get(1))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("[screen] " + words.get(1));
                break;
            default:
                throw new IllegalArgumentException("unknown verb: " + verb);
        }
    }

    /**
     * A static call by name, as Unity's AndroidJavaClass.CallStatic does; args typed by the method
     * found. Where no static method fits, an instance method of the class's singleton (getInstance()),
     * as a Java game calls the SDK's managers.
     */
    private void call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        String name = target.substring(dot + 1);
        List<Method> methods = new ArrayList<>();
        int statics = 0;
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                methods.add(Modifier.isStatic(method.getModifiers()) ? statics++ : methods.size(), method);
            }
        }
        for (Method method : methods) {
            Object[] values = new Object[args.size()];
            Class<?>[] params = method.getParameterTypes();
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i).replace("$return", lastReturn), params[i]);
                }
            } catch (Exception notThisOne) {
                continue;
            }
            Object result;
            try {
                result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null), values);
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (!(e.getCause() instanceof ExitCalled)) {
                    throw e;
                }
                System.out.println("[exit] " + e.getCause().getMessage());
                return;
            }
            if (method.getReturnType() != void.class) {
                System.out.println("[return] " + result);
                lastReturn = String.valueOf(result);
            }
            return;
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private Object convert(String arg, Class<?> type) throws Exception {
        if (arg.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (arg.equals("$activity") || arg.equals("$app")) {
            Object given = arg.equals("$app") ? game.getApplication() : game;
            if (!type.isInstance(given)) {
                throw new IllegalArgumentException(arg + " is no " + type.getName());
            }
            return given;
        } else if (arg.equals("$listener")) {
            return listener(type);
        } else if (type == String.class) {
            return arg;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class || type == Boolean.class) {
            if (!arg.equals("true") && !arg.equals("false")) {
                throw new IllegalArgumentException(arg);
            }
            return Boolean.parseBoolean(arg);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(arg);
        } else if (type == Map.class) {
            JSONObject json = new JSONObject(arg);
            Map<String, String> map = new HashMap<>();
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        } else if (type == List.class && arg.startsWith("[")) {
            return java.util.Arrays.asList((Object[]) convert(arg, String[].class));
        } else if (type.isArray() && arg.startsWith("[")) {
            // An array: each element typed as for call, so an object is the JSON array of its
            // constructor's arguments (as C# builds AndroidJavaObjects), e.g. [["Scan codes","android.permission.CAMERA"]].
            org.json.JSONArray elements = new org.json.JSONArray(arg);
            Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), elements.length());
            for (int i = 0; i < elements.length(); i++) {
                java.lang.reflect.Array.set(array, i, convert(String.valueOf(elements.get(i)), type.getComponentType()));
            }
            return array;
        } else if (arg.startsWith("[") && !type.isPrimitive()) {
            return construct(type, new org.json.JSONArray(arg));
        }
        for (java.lang.reflect.Field constant : type.getFields()) {
            // a constant of the parameter's class by name, e.g. BranelinSDKAccountType's WeChat
            if (constant.getName().equals(arg) && constant.getType() == type && Modifier.isStatic(constant.getModifiers())) {
                return constant.get(null);
            }
        }
        throw new IllegalArgumentException("cannot pass " + arg + " as " + type.getName());
    }

    /**
     * Built with the public constructor taking as many arguments as the JSON array holds, each typed
     * as for call; a JSON object at the end instead names setters to call on it.
     */
    private Object construct(Class<?> type, org.json.JSONArray args) throws Exception {
        for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
            Object[] values = new Object[args.length()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(String.valueOf(args.get(i)), constructor.getParameterTypes()[i]);
                }
                return constructor.newInstance(values);
            } catch (Exception notThisOne) {
                // another constructor, or not that many arguments
            }
        }
        Object last = args.length() > 0 ? args.get(args.length() - 1) : null;
        if (!(last instanceof JSONObject)) {
            throw new IllegalArgumentException("no public constructor of " + type.getName() + " takes " + args);
        }
        // a JSON object after the constructor's arguments: its setters, e.g. {"createAccount":true}
        args.remove(args.length() - 1);
        Object made = construct(type, args);
        for (java.util.Iterator<String> keys = ((JSONObject) last).keys(); keys.hasNext(); ) {
            String key = keys.next();
            for (Method setter : type.getMethods()) {
                if (setter.getName().equals("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1)) && setter.getParameterCount() == 1) {
                    setter.invoke(made, convert(String.valueOf(((JSONObject) last).get(key)), setter.getParameterTypes()[0]));
                }
            }
        }
        return made;
    }

    /** A listener of the parameter's interface printing each callback: [callback] Interface.method(arg, ...). */
    private static Object listener(Class<?> type) {
        if (!type.isInterface()) {
            throw new IllegalArgumentException("$listener stands only for an interface, not " + type.getName());
        }
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "$listener " + type.getName();
            }
            List<String> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(shown(arg));
            }
            System.out.println("[callback] " + type.getSimpleName() + "." + method.getName() + "(" + String.join(", ", shown) + ")");
            Class<?> answer = method.getReturnType();
            return answer.isPrimitive() && answer != void.class ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(answer, 1), 0) : null;
        });
    }

    /** A callback's argument: its toString, or JSON where it has only Object's (or is a collection). */
    private static String shown(Object arg) {
        try {
            if (arg != null && (arg instanceof java.util.Collection || arg.getClass().getMethod("toString").getDeclaringClass() == Object.class)) {
                return new com.google.gson.Gson().toJson(arg);
            }
        } catch (ReflectiveOperationException | RuntimeException notJson) {
            // as its toString
        }
        return String.valueOf(arg);
    }

    /**
     * The WeChat app's answer to the SDK's last sign-in request ("ok", "cancel", else a refusal with
     * that text), handed over as the game's wxapi.WXEntryActivity does in onResp; WeChat's code for
     * "ok" is made of the request's state and a count.
     */
    public static void weChatAnswers(String answer) {
        if (weChatRequest == null) {
            throw new IllegalStateException("the SDK sent WeChat no request to answer");
        }
        SendAuth.Req request = new SendAuth.Req(weChatRequest.getExtras());
        weChatRequest = null;
        if (answer.equals("ok")) {
            WeChatLoginManager.getInstance().onWeChatLoginAuthSuccess("wx-" + request.state + "-" + ++weChatCodes);
        } else if (answer.equals("cancel")) {
            WeChatLoginManager.getInstance().onWeChatLoginAuthCancel();
        } else {
            WeChatLoginManager.getInstance().onWeChatLoginAuthFailure(answer);
        }
    }

    /** Words split on spaces; 'single quotes' keep spaces (and JSON) together. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ') {
                i++;
            } else if (line.charAt(i) == '\'') {
                int end = line.indexOf('\'', i + 1);
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    private View top() {
        if (lastDialog != null && lastDialog.isShowing()) {
            return lastDialog.getWindow().getDecorView();
        }
        return screens.peek().getWindow().getDecorView();
    }

    private View find(String idName) {
        View top = top();
        for (String pkg : new String[]{"com.branelin.sdk", "android"}) {
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", pkg);
            View view = id == 0 ? null : top.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        View view = withText(top, idName);
        if (view != null) {
            return view;
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen on top");
    }

    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A view without an id name, found by the text or hint it shows. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && (text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Prints what the SDK started or showed since the last look, and opens started activities. */
    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!screens.isEmpty() && screens.peek().isFinishing() && screens.size() > 1) {
            Activity done = screens.pop();
            System.out.println("[finished] " + done.getClass().getName());
            try {
                // its result goes back to the screen that started it for one (e.g. a fragment's)
                shadowOf(screens.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started without asking for a result
            }
        }
        if (screens.size() == 1 && screens.peek().isFinishing() && !gameFinished) {
            gameFinished = true;
            System.out.println("[finished] the game's activity " + screens.peek().getClass().getName());
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("[activity] " + (intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
                    : intent.getComponent()) + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
            if (intent.getComponent() == null) {
                continue;
            } else if (intent.getComponent().getPackageName().equals("com.tencent.mm")) {
                // the WeChat app: example.HostExample.weChatAnswers gives its answer
                weChatRequest = intent;
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
                // started by the screen on top, which is its caller (a screen started for a result asks)
                shadowOf(screen.get()).setCallingActivity(screens.peek().getComponentName());
                screens.push(screen.setup().get());
            } catch (Exception | LinkageError e) {
                System.out.println("[activity] not opened: " + e);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("[dialog] " + dialog.getClass().getName() + " " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
