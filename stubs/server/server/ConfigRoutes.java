package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's paths for start-up: config/init and the other config, role, language, IPv4 and serve-state paths.
 * The console's switches for a game (service stopped) are kept in memory per game id.
 */
public final class ConfigRoutes {

    /** Game id → stop-serve message, for games whose service is down. */
    private static final Map<String, String> stoppedGames = new ConcurrentHashMap<>();
    /** Game id → the region of the device that last started it, from its locale. */
    private static final Map<String, String> regions = new ConcurrentHashMap<>();
    /** Game id + character id → the character as last uploaded. */
    private static final Map<String, JSONObject> characters = new ConcurrentHashMap<>();
    /** Parts of the init answer other areas add: key → its handler, computed per request. */
    private static final Map<String, SdkServerStandIn.Handler> initParts = new ConcurrentHashMap<>();
    /** The play-time limit of the init answer (China): minutes a day, and "continue" (remind) or "return" (end the game). */
    private static volatile String[] onlineTimeLimit = {"90", "continue"};

    private ConfigRoutes() {
    }

    /** The console stops (message not null) or restarts the service of a game. */
    public static void stopServe(String gameId, String message) {
        if (message == null) {
            stoppedGames.remove(gameId);
        } else {
            stoppedGames.put(gameId, message);
        }
    }

    /** The console sets the play-time limit the next init answers: minutes a day and its rule. */
    public static void onlineTimeLimit(String minutes, String rule) {
        onlineTimeLimit = new String[]{minutes, rule};
    }

    /** Another area's part of the init answer, e.g. "ads" or "app_share". */
    static void initPart(String key, SdkServerStandIn.Handler handler) {
        initParts.put(key, handler);
    }

    static void install(SdkServerStandIn server) {
        server.route("/config/init", ConfigRoutes::init);
        server.route("/config/ipv4", ConfigRoutes::ipv4);
        server.route("/addictionPrevent/serve/state", ConfigRoutes::serveState);
        server.route("/character/upload", ConfigRoutes::characterUpload);
    }

    /** The host a request came to, for the URLs the answers name. */
    static String host(SdkServerStandIn.Request request) {
        return "http://" + request.header("host");
    }

    /**
     * The game's start-up config: the online params (sdk_params, open_params) and the start-up
     * keys BranelinSDKCore applies, each from the game id, package, distributor and device the
     * request names. A request without a game id is refused.
     */
    private static Object init(SdkServerStandIn.Request request) throws Exception {
        String gameId = request.field("game_id");
        if (gameId.isEmpty()) {
            return SdkServerStandIn.fail(40001, "game_id missing");
        }
        String pkg = request.field("package_name");
        String distributor = request.field("distributor");
        JSONObject device = new JSONObject(request.field("device_info").isEmpty() ? "{}" : request.field("device_info"));
        String locale = device.optString("locale");
        String region = locale.contains("-") ? locale.substring(locale.lastIndexOf('-') + 1) : "";
        regions.put(gameId, region);
        String host = host(request);
        boolean chinese = distributor.startsWith("CHN") || distributor.startsWith("DUA") || "OPPO".equals(distributor)
                || "VIVO".equals(distributor);

        JSONObject sdkParams = new JSONObject()
                .put("loginui_config", new JSONObject()
                        .put("priorityLoginType", chinese ? "mobile" : "device")
                        // the login screens' other ways in: WeChat and the phone (China), the device, TapTap (TapTap builds)
                        .put("otherLogin", otherLogin(chinese, distributor.toLowerCase().contains("taptap")))
                        .put("showRewarded", "0")
                        .put("pasteboardGiftCode", ""))
                // TapTap's client id; the SDK starts TapTap only in a TapTap-distributed build
                .put("taptap", new JSONArray().put(new JSONObject().put("clientID", "tap" + gameId)))
                .put("noticeList", new JSONArray().put(new JSONObject()
                        .put("title", "Game " + gameId)
                        .put("content", "Version " + (request.field("version_name").isEmpty() ? request.field("version_code")
                                : request.field("version_name")) + " for " + distributor)
                        .put("link", host + "/notice/" + gameId)
                        .put("params", new JSONArray().put(new JSONObject().put("kv", "btn_txt=OK")))))
                .put("notification_permission", new JSONArray().put(new JSONObject().put("notification_permission", true)))
                .put("social", new JSONArray().put(new JSONObject().put("douyin", host + "/douyin?game_id=" + gameId)))
                // the Google Play pre-registration reward item, on Google channels
                .put("store_pre_register", PayRoutes.googleChannel(distributor) ? new JSONArray().put(new JSONObject()
                        .put("store", "GOOGLE_PLAY").put("item_id", "pre_register_" + gameId)) : null)
                .put("switching", new JSONObject()
                        .put("attributeInit", new JSONArray().put(new JSONObject().put("attributeInit", "true")))
                        .put("addiction", new JSONArray().put(new JSONObject().put("enable", String.valueOf(chinese))
                                .put("onlineTimeLimit", new JSONArray()
                                        .put(new JSONObject().put("time_minute", onlineTimeLimit[0]).put("rule", onlineTimeLimit[1]))))));
        JSONObject data = new JSONObject()
                .put("sdk_params", sdkParams)
                .put("open_params", new JSONObject().put("cp_params", new JSONObject()
                        .put("game_id", gameId).put("package_name", pkg).put("distributor", distributor)))
                .put("region", region)
                .put("ip", request.remote)
                .put("timestamp", System.currentTimeMillis())
                .put("group_qr_code", host + "/group/" + gameId + ".png")
                .put("enable_customer", true)
                .put("customer_url", host + "/customer/?game_id=" + gameId)
                .put("add_chat_group_url", host + "/group/" + gameId)
                .put("whatsapp_chat_url", host + "/whatsapp/" + gameId)
                .put("enable_rating", true)
                .put("rating_information", new JSONArray().put(new JSONObject()
                        .put("shop", chinese ? "TAPTAP" : "GOOGLEPLAY").put("rating_pgk", pkg)))
                .put("open_serve_state", true)
                .put("ipv4_url", host + "/config/ipv4/");
        for (Map.Entry<String, SdkServerStandIn.Handler> part : initParts.entrySet()) {
            data.put(part.getKey(), part.getValue().handle(request));
        }
        return SdkServerStandIn.ok(data);
    }

    /** Where the caller is: its address as seen here, and the region its game last started in. */
    private static Object ipv4(SdkServerStandIn.Request request) throws Exception {
        String region = regions.get(request.header("game-id"));
        if (region == null) {
            return SdkServerStandIn.fail(40002, "game not started");
        }
        return SdkServerStandIn.ok(new JSONObject()
                .put("ip", request.remote)
                .put("countryCode", region)
                .put("country", new java.util.Locale("", region).getDisplayCountry(java.util.Locale.ENGLISH))
                .put("countryChinese", new java.util.Locale("", region).getDisplayCountry(java.util.Locale.CHINESE))
                .put("region", region)
                .put("city", "")
                .put("isp", "loopback"));
    }

    /** Whether the game's service is stopped, with the console's message. */
    private static Object serveState(SdkServerStandIn.Request request) throws Exception {
        String message = stoppedGames.get(request.header("game-id"));
        JSONObject data = new JSONObject().put("stop", message != null);
        if (message != null) {
            data.put("title", "Service stopped").put("content", message)
                    .put("url", host(request) + "/notice/" + request.header("game-id"));
        }
        return SdkServerStandIn.ok(data);
    }

    /** Keeps the game's character as uploaded; one without an id is refused. */
    private static Object characterUpload(SdkServerStandIn.Request request) throws Exception {
        JSONObject character = new JSONObject(request.field("characterInfo").isEmpty() ? "{}" : request.field("characterInfo"));
        if (character.optString("characterId").isEmpty()) {
            return SdkServerStandIn.fail(40003, "characterId missing");
        }
        String key = request.header("game-id") + "/" + character.getString("characterId");
        boolean known = characters.containsKey(key);
        characters.put(key, character);
        return SdkServerStandIn.ok(new JSONObject().put("characterId", character.getString("characterId"))
                .put("created", !known));
    }

    private static JSONArray otherLogin(boolean chinese, boolean tapTap) throws Exception {
        JSONArray methods = new JSONArray();
        if (chinese) {
            methods.put(new JSONObject().put("method", "WECHAT")).put(new JSONObject().put("method", "MOBILE"));
        }
        methods.put(new JSONObject().put("method", "DEVICE"));
        return tapTap ? methods.put(new JSONObject().put("method", "TAP_TAP")) : methods;
    }
}
