package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server stand-in's paths for analytics events, attribution and system logs, kept so a run can show they arrived.
 */
public final class AnalyticsRoutes {

    /** Every event stored from the analytics batches, in arrival order. */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Attribution secret handed out per device (puid). */
    static final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** Attribution computed per device (puid), from the attribute data it reported. */
    public static final Map<String, JSONObject> attributions = new ConcurrentHashMap<>();

    private AnalyticsRoutes() {
    }

    static void install(SdkServerStandIn server) {
        server.route("/analyze/time", request -> SdkServerStandIn.ok(new JSONObject().put("time", System.currentTimeMillis() / 1000)));
        server.route("/analyze/events", AnalyticsRoutes::events);
        server.route("/attribute/init", request -> SdkServerStandIn.ok(new JSONObject().put("secret", newSecret(request))));
        // a device already attributed keeps its attribution: blank secret
        server.route("/attribute/init/active", request -> SdkServerStandIn.ok(new JSONObject().put("secret",
                attributions.containsKey(request.header("puid")) ? "" : newSecret(request))));
        server.route("/attribute/report", AnalyticsRoutes::report);
        server.route("/attribute/system/config", request -> {
            JSONObject params = new JSONObject(request.body);
            // the ad channel starts for a device that came through an ad tag
            JSONObject config = new JSONObject().put("init", !params.optString("adTag").isEmpty()).put("autoReportPay", false);
            return SdkServerStandIn.ok(aes(systemKey(), config.toString(), true));
        });
        server.route("/attribute/system/logs", request -> {
            String puid = new JSONObject(request.body).optString("puid");
            JSONArray purchases = new JSONArray();
            synchronized (events) {
                for (JSONObject event : events) {
                    if ("purchase".equals(event.optString("ev")) && puid.equals(event.optString("puid"))) {
                        purchases.put(new JSONObject().put("itemType", event.optString("content_type"))
                                .put("itemName", event.optString("content")).put("itemId", event.optString("content_id"))
                                .put("paymentMethod", event.optString("paymentMethod")).put("currency", event.optString("currency"))
                                .put("minorAmount", Math.round(event.optDouble("price", 0) * 100)));
                    }
                }
            }
            return SdkServerStandIn.ok(aes(systemKey(), new JSONObject().put("events", purchases).toString(), true));
        });
    }

    /** Stores each named event of the batch; an event with a blank name is dropped and counted. */
    private static Object events(SdkServerStandIn.Request request) throws Exception {
        JSONObject batch = new JSONObject(request.body);
        if (batch.optString("key").isEmpty() || !batch.has("events")) {
            return SdkServerStandIn.fail(400, "key and events required");
        }
        JSONArray list = batch.getJSONArray("events");
        int dropped = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject event = list.getJSONObject(i);
            if (event.optString("ev").trim().isEmpty()) {
                dropped++;
                continue;
            }
            events.add(event.put("puid", batch.optString("puid")));
        }
        return SdkServerStandIn.ok(new JSONObject().put("stored", list.length() - dropped).put("dropped", dropped));
    }

    /** Decrypts the device's attribute data and answers its attribution, encrypted the same way. */
    private static Object report(SdkServerStandIn.Request request) throws Exception {
        String puid = request.header("puid");
        String secret = secrets.get(puid);
        if (secret == null) {
            return SdkServerStandIn.fail(401, "no attribution secret for this device");
        }
        String key = keyOf(secret);
        JSONObject data = new JSONObject(aes(key, new JSONObject(request.body).getString("encrypt_data"), false));
        String clipboard = data.optString("clipboard");
        JSONObject attribution = new JSONObject()
                .put("puid", puid)
                .put("adTag", data.optString("adTag"))
                .put("channel", clipboard.isEmpty() ? "organic" : clipboard)
                .put("install_event", data.optString("event"))
                .put("fingerprinted", data.has("fp"));
        attributions.put(puid, attribution);
        return SdkServerStandIn.ok(aes(key, attribution.toString(), true));
    }

    private static String newSecret(SdkServerStandIn.Request request) {
        String secret = UUID.randomUUID().toString().replace("-", "");
        secrets.put(request.header("puid"), secret);
        return secret;
    }

    /** The AES-256 key text both sides make from a secret: upper-case MD5 hex of its character codes. */
    private static String keyOf(String secret) throws Exception {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < secret.length(); i++) {
            codes.append(i == 0 ? "" : ",").append((int) secret.charAt(i));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(codes.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().toUpperCase(Locale.US);
    }

    /** The key of the system config / log answers, made from the seed the SDK names. */
    private static String systemKey() throws Exception {
        return keyOf("SYSTEM_LOG_AES_KEY_PLACEHOLDER");
    }

    private static String aes(String key, String text, boolean encrypt) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (encrypt) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
