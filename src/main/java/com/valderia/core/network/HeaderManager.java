package com.valderia.core.network;

import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.ConfigName;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The headers every backend request carries: the game and app identity from the config, plus
 * the device and account headers put in as they become known.
 */
public class HeaderManager {

    private static final HeaderManager instance = new HeaderManager();
    private static final String[] SIGNED_HEADERS = {"game-id", "package-name", "device-id", "system", "session-token"};

    private final Map<String, String> headers = new ConcurrentHashMap<>();

    public static HeaderManager getInstance() {
        return instance;
    }

    /**
     * Sets game-id (the config's when gameId is blank), package-name, system, publisher and
     * distributor. Headers put before, such as device-id, are kept.
     */
    public void init(Context context, String gameId) {
        SDKConfigManager config = SDKConfigManager.getInstance();
        putHeader("game-id", StringUtil.isBlank(gameId) ? config.getStringConfig(ConfigName.KEY_GAMEID, context) : gameId);
        putHeader("package-name", context.getPackageName());
        putHeader("system", "android");
        putHeader("publisher", config.getStringConfig(ConfigName.KEY_PUBLISHER, context));
        putHeader("distributor", config.getFinalDistributor(context));
    }

    /**
     * A null value removes the header.
     */
    public void putHeader(String key, String value) {
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    /**
     * A copy: later changes to the headers do not reach a map already handed out.
     */
    public Map<String, String> getHeadersMap() {
        return new HashMap<>(headers);
    }

    /**
     * The headers plus "sign", signed over the identity headers and the request body as
     * WebUtil signs a network request.
     */
    public Map<String, String> getHeaderSign(String body) {
        Map<String, String> result = getHeadersMap();
        Map<String, String> signMap = new HashMap<>();
        for (String key : SIGNED_HEADERS) {
            signMap.put(key, result.get(key));
        }
        signMap.put("_body", body);
        WebUtil.encryptMD5(signMap);
        result.put("sign", signMap.get("sign"));
        return result;
    }
}
