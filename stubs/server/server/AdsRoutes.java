package server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's part of the init answer for ads: the mediation, its app id / key and
 * placements, derived from the game id and package, and the scenes where the game may show an ad.
 */
public final class AdsRoutes {

    /** Game id → (scene → may an ad show there), as the console sets it. */
    private static final Map<String, Map<String, Boolean>> scenes = new ConcurrentHashMap<>();

    private AdsRoutes() {
    }

    /** The console lets (or stops) ads at a scene of a game. */
    public static void showAdAt(String gameId, String scene, boolean show) {
        scenes.computeIfAbsent(gameId, k -> new ConcurrentHashMap<>()).put(scene, show);
    }

    static void install(SdkServerStandIn server) {
        ConfigRoutes.initPart("ads", AdsRoutes::ads);
    }

    private static Object ads(SdkServerStandIn.Request request) throws Exception {
        String gameId = request.field("game_id");
        String key = Integer.toHexString((gameId + "/" + request.field("package_name")).hashCode());
        Map<String, Boolean> gameScenes = scenes.get(gameId);
        return new JSONObject()
                .put("type", "TopOnCn")
                .put("appId", "a" + gameId)
                .put("extra_appKey", key)
                .put("rewarded_placementId", "b" + gameId + "_rv")
                .put("inter_placementId", "b" + gameId + "_inter")
                .put("banner_placementId", "b" + gameId + "_banner")
                .put("scenes", new JSONObject(gameScenes == null ? new ConcurrentHashMap<>() : gameScenes));
    }
}
