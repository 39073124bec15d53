/*
 * Reports storage locations and their sizes. getInnerSDcardPath picks the app's primary storage
 * directory, and getExtSDCardPath lists the other volumes reported by StorageManager. StatFs-based
 * helpers give the byte counts. The size methods and getStorageInfo skip any volume path equal to
 * the inner path. Failures are logged and give 0, null or missing JSON keys rather than
 * exceptions.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StorageUtil {

    /**
     * Calls StorageManager's getVolumePaths by reflection and returns every path after the first.
     * It returns null when only one volume exists or when the call fails.
     */
    public static String[] getExtSDCardPath(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            Method sm_getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            sm_getVolumePaths.setAccessible(true);
            paths = (String[]) sm_getVolumePaths.invoke(sm);
            // The first entry is treated as the primary volume. For example, two paths give a
            // one-element array holding the second.
            if (paths.length > 1) {
                return Arrays.copyOfRange(paths, 1, paths.length);
            }
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the available bytes of the first secondary volume with a non-zero result, or 0 if no
     * volume has one.
     */
    public static long getExtSDcardAvailableSize(Context context) {
        long avaliableSize = 0;
        String innerPath = null;
        try {
            innerPath = StorageUtil.getInnerSDcardPath(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            String[] extPathArr = StorageUtil.getExtSDCardPath(context);
            if (extPathArr != null)
                for (String extPath : extPathArr) {
                    // A blank inner path cannot be compared, so every volume is then measured.
                    if (StringUtil.isBlank(innerPath) || !innerPath.equals(extPath)) {
                        try {
                            avaliableSize = StorageUtil.getSDcardAvailableSize(extPath);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        // A zero result, from a missing path or a failed StatFs, moves on to the
                        // next volume.
                        if (avaliableSize != 0)
                            break;
                    }
                }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return avaliableSize;
    }

    /**
     * Same scan as getExtSDcardAvailableSize, but for total bytes.
     */
    public static long getExtSDcardTotalSize(Context context) {
        long totalSize = 0;
        String innerPath = null;
        try {
            innerPath = StorageUtil.getInnerSDcardPath(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            String[] extPathArr = StorageUtil.getExtSDCardPath(context);
            if (extPathArr != null)
                for (String extPath : extPathArr) {
                    if (StringUtil.isBlank(innerPath) || !innerPath.equals(extPath)) {
                        try {
                            totalSize = StorageUtil.getSDcardTotalSize(extPath);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        if (totalSize != 0)
                            break;
                    }
                }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return totalSize;
    }

    public static long getInnerSDcardAvailableSize(Context context) {
        long avaliableSize = 0;
        try {
            avaliableSize = StorageUtil.getSDcardAvailableSize(StorageUtil.getInnerSDcardPath(context));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return avaliableSize;
    }

    /**
     * Returns the parent of the app's external cache directory. If any step throws, it returns the
     * parent of the internal files directory instead. With a null context it returns the external
     * storage root.
     */
    public static String getInnerSDcardPath(Context context) {
        if (context != null)
            try {
                // If external storage is unavailable, getExternalFilesDir can return null; the
                // call on null throws, and the catch falls back to internal storage.
                context.getExternalFilesDir("testExterDir").createNewFile();
                context.getExternalFilesDir("testExterDir").delete();
                return context.getExternalCacheDir().getParentFile().getPath();
            } catch (Exception e) {
                return context.getFilesDir().getParentFile().getPath();
            }
        else
            return Environment.getExternalStorageDirectory().getPath();
    }

    public static long getInnerSDcardTotalSize(Context context) {
        long totalSize = 0;
        try {
            totalSize = StorageUtil.getSDcardTotalSize(StorageUtil.getInnerSDcardPath(context));
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return totalSize;
    }

    /**
     * A path that does not exist gives 0 instead of letting StatFs throw.
     */
    public static long getSDcardAvailableSize(String path) {
        if (new File(path).exists()) {
            StatFs statfs = new StatFs(path);
            return statfs.getAvailableBytes();
        }
        return 0;
    }

    public static long getSDcardTotalSize(String path) {
        if (new File(path).exists()) {
            StatFs statfs = new StatFs(path);
            return statfs.getTotalBytes();
        }
        return 0;
    }

    /**
     * Builds {innerSDcardPath, innerSDcardTotalSize, innerSDcardAvailableSize,
     * extSDcard:[{extSDcardPath, extSDcardTotalSize, extSDcardAvailableSize}]}. Keys from a failed
     * step are left out, and the other part is still filled.
     */
    public static JSONObject getStorageInfo(Context context) {
        JSONObject info = new JSONObject();
        String innerPath = null;
        try {
            innerPath = StorageUtil.getInnerSDcardPath(context);
            info.put("innerSDcardPath", innerPath);
            info.put("innerSDcardTotalSize", StorageUtil.getSDcardTotalSize(innerPath));
            info.put("innerSDcardAvailableSize", StorageUtil.getSDcardAvailableSize(innerPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray extArr = new JSONArray();
        try {

            String[] extPathArr = StorageUtil.getExtSDCardPath(context);
            // With no secondary volumes, the result is returned without an extSDcard key, not with
            // an empty array.
            if (extPathArr == null) return info;
            for (String extPath : extPathArr) {
                if (StringUtil.isBlank(innerPath) || !innerPath.equals(extPath)) {
                    JSONObject extObj = new JSONObject();
                    try {
                        extObj.put("extSDcardPath", extPath);
                        extObj.put("extSDcardTotalSize", StorageUtil.getSDcardTotalSize(extPath));
                        extObj.put("extSDcardAvailableSize", StorageUtil.getSDcardAvailableSize(extPath));
                        extArr.put(extObj);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
            info.put("extSDcard", extArr);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return info;
    }
}
