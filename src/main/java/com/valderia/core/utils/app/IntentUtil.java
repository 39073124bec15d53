/*
 * Builds, sends and launches Android intents: pinning and removing legacy launcher shortcuts,
 * resolving and starting activities, services and broadcasts from intent URI strings, and opening
 * an app store page. The addShortcut overloads funnel into the Bitmap variant, which parses the
 * action URI, scales the icon to 48dp and broadcasts INSTALL_SHORTCUT. The URL and resource
 * variants first obtain that bitmap, and the URL path does so off the caller's thread. The
 * URI-based starters share one pattern: parse with Intent.parseUri, act, and report success as a
 * boolean, catching any Throwable so callers see false rather than an exception. Every method is
 * static and no state is shared.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.ui.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class IntentUtil {
    /**
     * Decodes icon_res on the calling thread and serializes action_intent with toUri(0) so it can
     * pass through the String-based Bitmap overload, which parses it back. If the resource can't
     * be decoded, no shortcut is added and nothing is reported.
     */
    public static void addShortCut(final Context context, Intent action_intent,
                                   int icon_res, String shortcut_name) {
        try {
            Bitmap shortcutIcon = BitmapFactory.decodeResource(
                    context.getResources(), icon_res);

            if (shortcutIcon != null) {
                addShortcut(context,
                        action_intent.toUri(0),
                        shortcutIcon,
                        shortcut_name);
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Icon resource 0 means there is no fallback: if the download from icon_url fails, the
     * background task adds nothing.
     */
    public static void addShortcut(final Context context,
                                   final String action_uri,
                                   final String icon_url,
                                   final String shortcut_name) {
        addShortcut(context,
                action_uri,
                icon_url,
                shortcut_name,
                0);
    }

    /**
     * Passing a null URL makes the download return null, so the icon comes from icon_res; an id of
     * 0 or below adds nothing.
     */
    public static void addShortcut(final Context context,
                                   final String action_uri,
                                   final int icon_res,
                                   final String shortcut_name) {
        addShortcut(context,
                action_uri,
                null,
                shortcut_name,
                icon_res);
    }

    /**
     * Fetches and decodes an image over HTTP, returning null on failure. A malformed or null URL
     * leaves imgUrl null, so openConnection throws inside the second try and that catch yields
     * null. A non-HTTP scheme fails the HttpURLConnection cast the same way. Callers rely on that
     * null to fall back to a resource icon.
     */
    private static Bitmap downloadBitmap(final String url) {
        Bitmap bitmap = null;
        URL imgUrl = null;
        try {
            imgUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) imgUrl.openConnection();

            conn.setDoInput(true);
            conn.connect();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            is = conn.getInputStream();

            // decode input stream
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stream and connection are released on every path, each in its own guard so a failing
            // close doesn't skip disconnect.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }

    public static void addShortcut(final Context context,
                                   final String action_uri,
                                   final String icon_url,
                                   final String shortcut_name,
                                   final int icon_res) {
        // Runs off the caller's thread because downloadBitmap does blocking network I/O; this
        // method returns before the shortcut is added, and failures are only logged.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = downloadBitmap(icon_url);
                    // The downloaded icon wins; icon_res is used only when the download yields
                    // nothing and the id is positive, so the 0 passed by the URL-only overload
                    // disables the fallback.
                    if (bitmap != null) {
                        addShortcut(context,
                                action_uri,
                                bitmap,
                                shortcut_name);
                    } else if (icon_res > 0) {
                        Bitmap shortcutIcon = BitmapFactory.decodeResource(
                                context.getResources(), icon_res);
                        if (shortcutIcon != null) {
                            addShortcut(context,
                                    action_uri,
                                    shortcutIcon,
                                    shortcut_name);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Final step of every addShortcut path: parses action_uri back into the Intent the shortcut
     * will launch and broadcasts the legacy INSTALL_SHORTCUT request to the launcher. This
     * overload and the String-icon one differ only in the third parameter's type, so a literal
     * null there does not compile without a cast.
     */
    public static void addShortcut(final Context context,
                                   final String action_uri,
                                   final Bitmap shortcut_icon,
                                   final String shortcut_name) {
        try {
            Intent actionIntent = Intent.parseUri(action_uri, 0);

            Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut_name);
            // duplicate=false asks the launcher not to add a second icon with the same name and
            // intent.
            addShortCutIntent.putExtra("duplicate", false);

            // With a null icon nothing is broadcast, so no shortcut is created.
            if (shortcut_icon != null) {
                // Scales to 48 density-independent pixels: at density 2.0 the icon becomes 96x96,
                // at 1.5 it becomes 72x72, and the int cast truncates fractions (1.33 gives 63).
                int iconSize = (int) (48 * ScreenUtils.getDensity(context));

                Bitmap scaledIcon = DrawableUtil.resizeBitmap(shortcut_icon,
                        iconSize,
                        iconSize);

                addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledIcon);
                LogUtil.d("To add shortcut: " + actionIntent);

                context.sendBroadcast(addShortCutIntent);
            }
        } catch (Exception e) {
            // Covers URISyntaxException from parseUri as well as failures in scaling or sending.
            LogUtil.e(e);
            e.printStackTrace();
        }
    }

    /**
     * The overload is chosen by the third argument's type: here a String is the intent URI, while
     * the other overload takes the name second and an Intent third. The parse and broadcast are
     * handed as a Runnable to ThreadUtil.runOnMainThread together with 500L, and a parse failure
     * is only printed there, never reported to the caller.
     */
    public static void removeShortcut(final Context context,
                                      final String uri,
                                      final String shortcutName) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = Intent.parseUri(uri, 0);
                    removeShortcut(context, shortcutName, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500L);
    }

    /**
     * Mirrors the install request; pass the same name and intent that were used when the shortcut
     * was added.
     */
    public static void removeShortcut(Context context,
                                      String shortcut_name,
                                      Intent shortcut_intent) {
        try {
            final Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut_name);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut_intent);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a MAIN intent with the HOME category, which resolves to the device's home screen app.
     */
    public static Intent getHomeLauncherIntent(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(272629760);
        intent.addCategory("android.intent.category.HOME");
        return intent;
    }

    /**
     * Resolves every activity that can handle the parsed URI and returns one explicit intent per
     * match. Each intent copies the query's action, data, type, categories and flags so it targets
     * a single component.
     */
    public static List<Intent> getIntentList(final Context context,
                                             final String uri_Intent) {
        final List<Intent> listResolveIntent =
                new ArrayList<Intent>(6);

        try {
            final PackageManager pm = context.getPackageManager();
            final String application_pkg_name = context.
                    getPackageName();

            final Intent queryIntent = Intent.parseUri(uri_Intent,
                    0);
            final List<ResolveInfo> lstResolveInfo = pm.
                    queryIntentActivities(queryIntent, 0);
            for (int i = 0, size = lstResolveInfo.size();
                 i < size; ++i) {
                final ResolveInfo resolveInfo = lstResolveInfo.
                        get(i);
                final ActivityInfo activityInfo = resolveInfo.activityInfo;
                final String name = activityInfo.name;
                final String pkgName = activityInfo.packageName;
                final Intent newIntent = new Intent();
                newIntent.setClassName(pkgName, name);
                newIntent.setAction(queryIntent.getAction());
                // setDataAndType is used because setData and setType each clear the other.
                newIntent.setDataAndType(queryIntent.getData(),
                        queryIntent.getType());
                final Set<String> categories = queryIntent.getCategories();
                if (categories != null) {
                    for (final String category : categories) {
                        newIntent.addCategory(category);
                    }
                }
                newIntent.setFlags(queryIntent.getFlags());
                // Activities from this app are inserted at index 0, ahead of other apps'
                // activities. With several matches from this app, each new one goes in front, so
                // they end up in reverse resolution order.
                if (pkgName != null &&
                        pkgName.equalsIgnoreCase(application_pkg_name)) {
                    listResolveIntent.add(0, newIntent);
                } else {
                    listResolveIntent.add(newIntent);
                }
            }
        } catch (final Exception e) {
        }
        // Any failure, including a malformed URI, is swallowed, so the list may be empty or hold
        // only the matches gathered before the error.
        return listResolveIntent;
    }

    /**
     * Returns the package's launch intent marked NEW_TASK so it can be started from a non-Activity
     * context. Returns null when the package has no launch activity or isn't installed, or when
     * any Throwable occurs.
     */
    public static Intent getIntentForStartActivityByPackagename(Context context,
                                                                String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Same lookup as above but starts the activity directly; true means startActivity returned
     * without throwing.
     */
    public static boolean startActivityByPackageName(Context context,
                                                     String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * addFlags ORs, so lastFlags merge with the launch intent's own flags and NEW_TASK is added
     * regardless; flags cannot be cleared this way.
     */
    public static boolean startActivityByPackageName(Context context,
                                                     String packageName,
                                                     int lastFlags) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(lastFlags);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * flags go to Intent.parseUri, not to the intent. With a non-null permission, only receivers
     * holding it get the broadcast. True means the broadcast was handed to the system, not that
     * anyone received it.
     */
    public static boolean sendBroadcastByUri(Context context,
                                             String url,
                                             int flags,
                                             String broadcastPermission) {
        try {
            Intent intent = Intent.parseUri(url, flags);
            if (intent != null) {
                if (broadcastPermission != null) {
                    context.sendBroadcast(intent, broadcastPermission);
                } else {
                    context.sendBroadcast(intent);
                }
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Queries for a matching activity first, so a URI nothing can handle returns false without
     * calling startActivity.
     */
    public static boolean startActivityByUri(Context context,
                                             String url,
                                             int flags) {
        try {
            Intent intent = Intent.parseUri(url, flags);
            if (intent != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    List<ResolveInfo> activityList = pm.
                            queryIntentActivities(intent, 0);
                    if (activityList != null) {
                        if (activityList.size() > 0) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * NEW_TASK is set on both the target and the chooser, since the chooser is what context
     * starts. No resolution check is made, so an unmatched URI still opens the chooser.
     */
    public static boolean startActivityByUriWithChooser(Context context,
                                                        String url,
                                                        int flags,
                                                        String title) {
        try {
            Intent intent = Intent.parseUri(url, flags);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooserIntent = Intent.createChooser(intent, title);
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * True means startService completed without throwing.
     */
    public static boolean startServiceByUri(Context context,
                                            String url,
                                            int flags) {
        try {
            Intent intent = Intent.parseUri(url, flags);
            if (intent != null) {
                context.startService(intent);
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns stopService's own result, which is true only if a matching running service was
     * stopped.
     */
    public static boolean stopServiceByUri(Context context,
                                           String url,
                                           int flags) {
        try {
            Intent intent = Intent.parseUri(url, flags);
            if (intent != null) {
                return context.stopService(intent);
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static int gotoPrefMarket(final Context appContext,
                                     String apk_pkgName,
                                     final String market_package) {
        List<Intent> lstMarketIntent = new ArrayList<Intent>();
        // Unlike the other helpers, the lookup before the try is unguarded, so exceptions from the
        // package query reach the caller.
        PackageManager pm = appContext.getPackageManager();
        Intent queryIntent = new Intent(Intent.ACTION_VIEW);
        queryIntent.setPackage(market_package);
        queryIntent.setData(Uri.parse("market://details?id="
                + apk_pkgName));
        List<ResolveInfo> lstResolveInfo = pm.queryIntentActivities
                (queryIntent, 0);
        for (int i = 0, size = lstResolveInfo.size(); i < size; ++i) {
            ResolveInfo resolveInfo = lstResolveInfo.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            final String pkgName = activityInfo.packageName;
            String name = activityInfo.name;
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setData(Uri.parse("market://details?id=" +
                    apk_pkgName));
            // Each candidate gets an explicit class name so the chosen store activity opens
            // directly, without a disambiguation dialog.
            newIntent.setClassName(pkgName, name);
            lstMarketIntent.add(newIntent);
        }

        int open_result = 0;//安卓暂不返回失败提示
        if (lstMarketIntent.isEmpty()) {
            return open_result;
        }
        Intent newIntent = lstMarketIntent.get(0);
        {
            try {
                // setFlags replaces all flags with NEW_TASK, which is needed because appContext
                // need not be an Activity.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LogUtil.e(newIntent.toUri(0));
                appContext.startActivity(newIntent);
            } catch (Exception e) {
                // Element 0 of a fresh Throwable's stack trace is this method's own frame, so the
                // log names where the launch failed.
                LogUtil.e(new Throwable().getStackTrace()[0].toString() +
                        " Exception ", e);
            }
        }
        return open_result;
    }
}
