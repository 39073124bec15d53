/*
 * Loads one JSON object from an Android asset named by the subclass through getConfigFileName, and
 * answers typed lookups from it. Every getter goes through getPropertyContent, which reads and
 * parses the asset on first use and caches the result in jsonConfig. Later calls reuse that cache
 * without touching the assets. A failed load caches an empty object instead, so each lookup gives
 * its default or null and the load is not retried.
 */
package com.valderia.core.config.base;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseConfigManager {
    /**
     * Cached parse of the config asset; null means not loaded yet, and an empty object means the
     * load failed.
     */
    protected JSONObject jsonConfig = null;

    public BaseConfigManager() {
    }

    public boolean getBooleanConfig(String key, boolean bDefaultConfig, Context context) {
        try {
            JSONObject object = this.getPropertyContent(context);
            // A missing key returns bDefaultConfig through optBoolean; a null key throws in
            // key.toString(), which the catch also turns into the default.
            return object == null ? bDefaultConfig : object.optBoolean(key.toString(), bDefaultConfig);
        } catch (Exception e) {
            return bDefaultConfig;
        }
    }

    public JSONArray getJSONArrayConfig(String key, Context context) {
        try {
            JSONObject object = this.getPropertyContent(context);
            // getJSONArray throws when the key is absent or not an array, so both cases come back
            // as null through the catch.
            return object == null ? null : object.getJSONArray(key.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public abstract String getConfigFileName();

    protected JSONObject getPropertyContent(Context context) {
        if (this.jsonConfig != null) {
            return this.jsonConfig;
        } else {
            // Double-checked lock on BaseConfigManager.class, which every subclass shares, so only
            // one config of any kind loads at a time; the inner check returns what an earlier lock
            // holder already cached.
            synchronized(BaseConfigManager.class) {
                if (this.jsonConfig != null) {
                    return this.jsonConfig;
                } else {
                    LogUtil.i(BaseConfigManager.class.getName() + "---getPropertyContent");
                    InputStream inputStream = null;
                    StringBuilder builder = new StringBuilder();

                    BufferedReader bufferedReader;
                    try {
                        // A failure to open the exact name is swallowed so that the prefix search
                        // below still runs.
                        inputStream = context.getAssets().open(this.getConfigFileName());
                    } catch (Throwable ignored) {
                    }

                    try {
                        if (inputStream == null) {
                            // Fall back to the first asset whose name starts with the config file name
                            String[] list = context.getAssets().list("");
                            String path = null;
                            int length = list.length;

                            for(int i = 0; i < length; ++i) {
                                String s = list[i];
                                if (s.startsWith(this.getConfigFileName())) {
                                    path = s;
                                    break;
                                }
                            }

                            // path stays null when no asset name starts with the config name; for
                            // example, a config name of app.json would match an asset named
                            // app.json.bak.
                            inputStream = context.getAssets().open(path);
                        }

                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        // readLine strips line endings and the lines are joined with no separator,
                        // so JSONObject receives the whole file as one line.
                        while((line = bufferedReader.readLine()) != null) {
                            builder.append(line);
                        }

                        String result = builder.toString();
                        this.jsonConfig = new JSONObject(result);
                        LogUtil.i(BaseConfigManager.class.getName() + "---getPropertyContent finish:" + result);
                    } catch (Exception e) {
                        LogUtil.e(BaseConfigManager.class.getName() + "---getPropertyContent error", e);
                        e.printStackTrace();
                        // Any failure in lookup, reading or parsing caches an empty object, so
                        // later getters return their defaults instead of reloading.
                        this.jsonConfig = new JSONObject();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    return this.jsonConfig;
                }
            }
        }
    }

    public String getStringConfig(String key, Context context) {
        JSONObject object = this.getPropertyContent(context);
        // Unlike the other getters nothing is caught here; optString gives the empty string for a
        // missing key.
        return object == null ? null : object.optString(key.toString());
    }

    public List<String> getStringListConfig(String key, Context context) {
        try {
            JSONObject object = this.getPropertyContent(context);
            if (object == null) {
                return null;
            } else {
                // A missing or non-array key throws, and the catch returns null rather than an
                // empty list.
                JSONArray arrayConfig = object.getJSONArray(key.toString());
                int iCount = arrayConfig.length();
                List<String> toReturn = new ArrayList<String>();

                for(int i = 0; i < iCount; ++i) {
                    String iValue = arrayConfig.getString(i);
                    toReturn.add(iValue);
                }

                return toReturn;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getStringConfig(String key, Context context, String defaultConfig) {
        String str = this.getStringConfig(key, context);
        // A missing key arrives here as the empty string from optString, and StringUtil.isBlank
        // decides whether defaultConfig is used.
        return StringUtil.isBlank(str) ? defaultConfig : str;
    }
}
