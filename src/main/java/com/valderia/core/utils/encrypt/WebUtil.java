/*
 * Builds request signatures from key/value data: entries are sorted by key, joined as key=value
 * pairs separated by &, a final key=keyValue pair is appended, and the string is hashed with MD5
 * or SHA-256 into hex. Map inputs are sorted directly. JSONObject inputs are first flattened by
 * flattenJson, which walks nested objects and arrays with two work stacks held in JsonParseData
 * and turns each leaf into a dotted or indexed path such as a.b or list[0]. Most signers write the
 * result into the map or JSON they were given, while encryptSHA256ReturnSign and productSign
 * return it. Helpers also hex-encode digests and put values into JSON objects.
 */
package com.valderia.core.utils.encrypt;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUtil {
    /**
     * Callback contract with one success path carrying a result string and one error path carrying
     * a source, a numeric code and a message.
     */
    public interface ResultCallback {
        void onSucceed(String result);

        void onError(String source, int code, String message);
    }

    /**
     * Lower-case hex digits indexed by a 4-bit nibble value, used by bytesToHex; bytesToHexUpper
     * keeps its own upper-case table.
     */
    private static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Does nothing unless the map is non-null and key, keyValue and signName are all non-blank.
     * Keys sort in natural String order and every pair is followed by &, so {b=2, a=1} with key
     * "key" and value K gives a=1&b=2&key=K, whose MD5 hex is upper-cased and stored under
     * signName. An entry already under signName is hashed along with the rest before it is
     * replaced, and a null value appears as the text null.
     */
    private static void putMd5Sign(Map<String, String> paireList, String key, String keyValue, String signName) {
        if (paireList != null && !StringUtil.isBlank(key) && !StringUtil.isBlank(keyValue) && !StringUtil.isBlank(signName)) {
            List<String> list = new ArrayList(paireList.keySet());
            Collections.sort(list, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            Iterator iterator = list.iterator();

            StringBuilder sbSign;
            String strKey;
            for (sbSign = new StringBuilder(); iterator.hasNext(); sbSign.append("&")) {
                strKey = (String) iterator.next();
                sbSign.append(strKey).append("=").append(paireList.get(strKey));
            }

            sbSign.append(key).append("=").append(keyValue);
            strKey = MD5Util.getMD5String(sbSign.toString()).toUpperCase();
            paireList.put(signName, strKey);
        }
    }

    /**
     * Builds the same joined form as putMd5Sign, but the TreeMap copy does the sorting and only
     * the map and key are checked for null. The hash is not upper-cased here, and the string is
     * logged before and after hashing. The caller's map receives the new entry under signName,
     * while the copy is only read.
     */
    private static void putMd5SignLogged(Map<String, String> paireList, String key, String keyValue, String signName) {
        if (paireList != null && key != null) {
            SortedMap<String, String> signList = new TreeMap(paireList);
            StringBuilder sbSign = new StringBuilder();

            String signMd5;
            for (Iterator iterator = signList.entrySet().iterator(); iterator.hasNext(); sbSign.append("&")) {
                Map.Entry<String, String> signEntry = (Map.Entry) iterator.next();
                String signKey = signEntry.getKey();
                String signValue = signEntry.getValue();
                sbSign.append(signKey).append("=").append(signValue);
            }

            // the signing secret is left out of the log
            String signParams = sbSign.toString();
            sbSign.append(key).append("=").append(keyValue);
            String signStr = sbSign.toString();
            LogUtil.d("MD5_JSON_before:" + signParams);
            signMd5 = MD5Util.getMD5String(signStr);
            LogUtil.d("MD5_JSON_after:" + signMd5);
            paireList.put(signName, signMd5);
        }
    }

    public static void encrypt(Map<String, String> paireList) {
        // Signs through the upper-case MD5 path with the pair name key and a fixed value, writing
        // the result under sign.
        encrypt(paireList, "key", "SIGN_KEY_PLACEHOLDER");
    }

    public static void encryptMD5(Map<String, String> paireList) {
        // Signs through the logged MD5 path with the pair name secret, writing the result under
        // sign.
        encryptMD5(paireList, "secret", "MD5_SECRET_PLACEHOLDER");
    }

    /**
     * Signs five header values from HeaderManager plus the whole body text under _body. Because _
     * sorts before lower-case letters, the joined string starts with _body=, continues with
     * device-id, game-id, package-name, session-token and system, and ends with secret=. Header
     * values that are absent enter as the text null. The body is serialized before sign is added,
     * so a body without a sign field is not signed over one.
     */
    public static void encryptMD5WithNetworkHeader(JSONObject body) throws JSONException {
        Map<String, String> signMap = new HashMap();
        Map<String, String> netHeader = HeaderManager.getInstance().getHeadersMap();
        signMap.put("game-id", netHeader.get("game-id"));
        signMap.put("package-name", netHeader.get("package-name"));
        signMap.put("device-id", netHeader.get("device-id"));
        signMap.put("system", netHeader.get("system"));
        signMap.put("session-token", netHeader.get("session-token"));
        signMap.put("_body", body.toString());
        encryptMD5(signMap, "secret", "SHA256_SECRET_PLACEHOLDER");
        body.putOpt("sign", signMap.get("sign"));
    }

    /**
     * Runs the same signing steps as encryptMD5WithNetworkHeader, including its debug logging,
     * without writing sign into body.
     */
    public static void encryptMD5WithNetworkHeaderWithOutSign(JSONObject body) throws JSONException {
        Map<String, String> signMap = new HashMap();
        Map<String, String> netHeader = HeaderManager.getInstance().getHeadersMap();
        signMap.put("game-id", netHeader.get("game-id"));
        signMap.put("package-name", netHeader.get("package-name"));
        signMap.put("device-id", netHeader.get("device-id"));
        signMap.put("system", netHeader.get("system"));
        signMap.put("session-token", netHeader.get("session-token"));
        signMap.put("_body", body.toString());
        encryptMD5(signMap, "secret", "SHA256_SECRET_PLACEHOLDER");
    }

    public static void encrypt(Map<String, String> paireList, String key, String keyValue) {
        putMd5Sign(paireList, key, keyValue, "sign");
    }

    public static void encryptMD5(Map<String, String> paireList, String key, String keyValue) {
        putMd5SignLogged(paireList, key, keyValue, "sign");
    }

    /**
     * Flattens the JSON, hashes it with SHA-256 and a secret pair, and stores the lower-case hex
     * under sign in the same object.
     */
    public static void encryptSHA256(JSONObject paireList) {
        putSha256Sign(paireList, "secret", "SHA256_SECRET_PLACEHOLDER");
    }

    /**
     * Returns the lower-case SHA-256 hex without storing it, or an empty string when the object or
     * key is null. The input is changed: a string field named data is parsed, its sign member is
     * removed, and it is put back as a nested object so that it flattens to data.* paths. Example:
     * {"data":"{\"id\":1,\"sign\":\"x\"}","t":"5"} becomes {"data":{"id":1},"t":"5"}, and the
     * signed string is data.id=1&t=5&secret=V.
     */
    public static String encryptSHA256ReturnSign(JSONObject jsonPaireList, String key, String keyValue) {
        if (jsonPaireList != null && key != null) {
            try {
                // If data is missing or does not parse, the exception is only logged and the
                // object is signed as it stands.
                JSONObject jsonObject = new JSONObject(jsonPaireList.getString("data"));
                jsonObject.remove("sign");
                jsonPaireList.put("data", jsonObject);
            } catch (JSONException e) {
                LogUtil.d("checkPurchasedItemsReturn_JSON_exchange_error:" + e.getMessage());
            }

            SortedMap<String, String> signList = flattenJson(jsonPaireList);
            StringBuilder sbSign = new StringBuilder();
            Iterator iterator;
            if (signList != null) {
                for (iterator = signList.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, String> signEntry = (Map.Entry) iterator.next();
                    // Unlike putSha256SignAs, pairs whose value is blank are left out of the
                    // signed string.
                    if (!StringUtil.isBlank(signEntry.getValue())) {
                        String signKey = signEntry.getKey();
                        String signValue = signEntry.getValue();
                        sbSign.append(signKey).append("=").append(signValue).append("&");
                    }
                }
            }

            // the signing secret is left out of the log
            String signParams = sbSign.toString();
            sbSign.append(key).append("=").append(keyValue);
            String signStr = sbSign.toString();
            LogUtil.d("checkPurchasedItemsReturn_JSON_before:" + signParams);
            String signSha = sha256Hex(signStr).toLowerCase();
            LogUtil.d("checkPurchasedItemsReturn_JSON_after:" + signSha);
            return signSha;
        } else {
            return "";
        }
    }

    private static void putSha256Sign(JSONObject jsonPaireList, String key, String keyValue) {
        putSha256SignAs(jsonPaireList, key, keyValue, "sign");
    }

    /**
     * Joins all flattened pairs, blank values included, each followed by &. Keys compare as plain
     * strings, so {"b":[1,2],"a":{"c":"x"}} gives a.c=x&b[0]=1&b[1]=2&secret=V, and index 10 sorts
     * before 2 because [1 precedes [2. Any existing member under signName is hashed with the rest
     * before putOpt replaces it.
     */
    private static void putSha256SignAs(JSONObject jsonPaireList, String key, String keyValue, String signName) {
        if (jsonPaireList != null && key != null) {
            SortedMap<String, String> signList = flattenJson(jsonPaireList);
            StringBuilder sbSign = new StringBuilder();

            String signSha;
            for (Iterator iterator = (signList != null ? signList.entrySet() : Collections.emptySet()).iterator(); iterator.hasNext(); sbSign.append("&")) {
                Map.Entry<String, String> signEntry = (Map.Entry) iterator.next();
                String signKey = signEntry.getKey();
                String signValue = signEntry.getValue();
                sbSign.append(signKey).append("=").append(signValue);
            }

            // the signing secret is left out of the log
            String signParams = sbSign.toString();
            sbSign.append(key).append("=").append(keyValue);
            String signStr = sbSign.toString();
            LogUtil.d("SHA256_JSON_before:" + signParams);
            signSha = sha256Hex(signStr).toLowerCase();
            LogUtil.d("SHA256_JSON_after:" + signSha);

            try {
                jsonPaireList.putOpt(signName, signSha);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Concatenates the parameters with no separator, skipping nulls and the literal text null in
     * any letter case, so ("a", null, "NULL", "b") hashes ab. The 32-character lower-case MD5 hex
     * is cut to characters 8 through 23, giving a 16-character result.
     */
    public static String productSign(String... params) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String param : params) {
            if (param != null && !"null".equalsIgnoreCase(param)) {
                stringBuilder.append(param);
            }
        }

        return md5Hex(stringBuilder.toString()).substring(8, 24);
    }

    /**
     * A null value is stored as an empty string rather than passed to put. Returns the same
     * object, or null when it was null.
     */
    public static JSONObject putJsonParam(JSONObject jsonPaireList, String name, String value) {
        String valueAdapter = value == null ? "" : value;
        return putJsonValue(jsonPaireList, name, (Object) valueAdapter);
    }

    /**
     * Masking with 255 turns the signed byte into 0..255 before the nibbles are split, so byte -1
     * becomes 255 and yields FF. Without the mask, >>> on the negative int would give an index
     * past the table.
     */
    private static String bytesToHexUpper(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; ++j) {
            int v = bytes[j] & 255;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 15];
        }

        return new String(hexChars);
    }

    /**
     * A JSONException from put is printed and swallowed, so callers always get the object back.
     */
    private static JSONObject putJsonValue(JSONObject jsonPaireList, String key, Object value) {
        if (jsonPaireList != null) {
            try {
                jsonPaireList.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonPaireList;
    }

    /**
     * Returns null when the runtime offers no MD5 algorithm.
     */
    private static MessageDigest getMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Encodes the string with the platform default charset, unlike sha256Hex, which uses UTF-8.
     */
    private static String md5Hex(String src) {
        MessageDigest md5 = getMd5Digest();
        md5.update(src.getBytes());
        return bytesToHex(md5.digest());
    }

    /**
     * Returns the upper-case hex of the SHA-256 digest of the UTF-8 bytes, and callers lower-case
     * it. Either caught exception returns null.
     */
    private static String sha256Hex(String src) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("SHA-256");
            md5.reset();
            md5.update(src.getBytes("UTF-8"));
            return bytesToHexUpper(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lower-case counterpart of bytesToHexUpper: 240 keeps the high nibble, which >>> 4 shifts
     * down, and 15 keeps the low nibble, so byte 0xA3 yields a3.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i) {
            sb.append(hexDigits[(bytes[i] & 240) >>> 4]);
            sb.append(hexDigits[bytes[i] & 15]);
        }

        return sb.toString();
    }

    /**
     * Flattens iteratively. The root's scalar leaves land in data at once, while nested objects
     * and arrays wait on two stacks with their full path. Each round pops at most one object and
     * one array, parses one level of each, and merges the new leaves and newly found containers
     * back into data. A null root returns null. The result is a sorted map, so the order of
     * popping does not change the output, but two paths that flatten to the same string keep
     * whichever was merged last.
     */
    private static SortedMap<String, String> flattenJson(JSONObject json) {
        JsonParseData data = parseJsonObject("", json);
        boolean over = false;

        while (!over) {
            over = true;
            if (data != null && (!data.getJsonObjectStack().isEmpty() || !data.getJsonArrayStack().isEmpty())) {
                over = false;
            } else {
                // The continue jumps to the loop test, which now sees over as true and ends the
                // loop.
                continue;
            }

            if (!data.getJsonObjectStack().isEmpty()) {
                JsonParseData.JsonObjStackData stackData = data.getJsonObjectStack().pop();
                if (stackData != null) {
                    data.add(parseJsonObject(stackData.getKey(), stackData.getJsonObject()));
                }
            }

            if (!data.getJsonArrayStack().isEmpty()) {
                JsonParseData.JsonArrayStackData stackData = data.getJsonArrayStack().pop();
                if (stackData != null) {
                    data.add(parseJsonArray(stackData.getKey(), stackData.getJsonArray()));
                }
            }
        }

        return data != null ? data.getStringPair() : null;
    }

    /**
     * Flattens one level only. A non-empty prefix gets a dot unless it already ends with one, so
     * root "" with key id gives id, and root a with key c gives a.c. Nested containers are pushed
     * onto the stacks, not descended into.
     */
    private static JsonParseData parseJsonObject(String keyRoot, JSONObject json) {
        if (json == null) {
            return null;
        } else {
            String keyPreffix = keyRoot == null ? "" : keyRoot;
            keyPreffix = keyPreffix.length() > 0 && !keyPreffix.endsWith(".") ? keyPreffix + "." : keyPreffix;
            JsonParseData data = new JsonParseData();
            Iterator<String> iterator = json.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                // opt returns null only for a missing key; a JSON null comes back as
                // JSONObject.NULL and is stored as the text null.
                Object valueObj = json.opt(key);
                key = keyPreffix + key;
                if (valueObj == null) {
                    continue;
                }

                if (valueObj instanceof JSONObject) {
                    data.add(key, (JSONObject) valueObj);
                    continue;
                }

                if (valueObj instanceof JSONArray) {
                    data.add(key, (JSONArray) valueObj);
                    continue;
                }

                try {
                    data.add(key, valueObj.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return data;
        }
    }

    /**
     * A trailing dot on the prefix is dropped because indexes attach directly: list gives list[0]
     * and list[1], and an array inside an array gives list[0][1]. Unlike object members, empty
     * string elements are skipped.
     */
    private static JsonParseData parseJsonArray(String keyRoot, JSONArray json) {
        if (json == null) {
            return null;
        } else {
            String keyPreffix = keyRoot == null ? "" : keyRoot;
            if (keyPreffix.length() > 0 && keyPreffix.trim().endsWith(".")) {
                keyPreffix = keyPreffix.substring(0, keyPreffix.length() - 1);
            }

            JsonParseData data = new JsonParseData();
            int l = json.length();

            for (int i = 0; i < l; ++i) {
                String key = keyPreffix + "[" + i + "]";
                Object valueObj = json.opt(i);
                if (valueObj != null) {
                    if (valueObj instanceof JSONObject) {
                        data.add(key, (JSONObject) valueObj);
                    } else if (valueObj instanceof JSONArray) {
                        data.add(key, (JSONArray) valueObj);
                    } else if (!(valueObj instanceof String) || ((String) valueObj).length() > 0) {
                        try {
                            data.add(key, valueObj.toString());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return data;
        }
    }

    /**
     * Holds the result of parsing one level: sorted leaf pairs plus stacks of containers still to
     * be flattened, each tagged with its path. flattenJson keeps one instance and merges each
     * level's instance into it.
     */
    static class JsonParseData {
        /**
         * The comparator gives plain String order, the same as natural ordering, so keys sort by
         * UTF-16 code units.
         */
        SortedMap<String, String> stringPair = new TreeMap(new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        Stack<JsonParseData.JsonObjStackData> jsonObjectStack = new Stack();
        Stack<JsonParseData.JsonArrayStackData> jsonArrayStack = new Stack();

        JsonParseData() {
        }

        /**
         * Null keys or values are ignored, and a repeated key replaces the earlier value.
         */
        public JsonParseData add(String key, String keyValues) {
            if (key != null && keyValues != null) {
                this.stringPair.put(key, keyValues);
            }

            return this;
        }

        public Stack<JsonParseData.JsonArrayStackData> getJsonArrayStack() {
            return this.jsonArrayStack;
        }

        public Stack<JsonParseData.JsonObjStackData> getJsonObjectStack() {
            return this.jsonObjectStack;
        }

        public SortedMap<String, String> getStringPair() {
            return this.stringPair;
        }

        public JsonParseData add(String key, JSONObject jsonKeyValues) {
            if (jsonKeyValues != null) {
                this.jsonObjectStack.push(new JsonParseData.JsonObjStackData(key, jsonKeyValues));
            }

            return this;
        }

        public JsonParseData add(String key, JSONArray jsonKeyValues) {
            if (jsonKeyValues != null) {
                this.jsonArrayStack.push(new JsonParseData.JsonArrayStackData(key, jsonKeyValues));
            }

            return this;
        }

        /**
         * Copies the leaves and drains other's stacks into this one. Popping and pushing reverses
         * their order, which only changes which container is handled next. other is left with
         * empty stacks.
         */
        public JsonParseData add(JsonParseData other) {
            if (other != null) {
                this.stringPair.putAll(other.stringPair);

                while (!other.jsonObjectStack.isEmpty()) {
                    JsonParseData.JsonObjStackData stackData = other.jsonObjectStack.pop();
                    if (stackData != null) {
                        this.jsonObjectStack.push(stackData);
                    }
                }

                while (!other.jsonArrayStack.isEmpty()) {
                    JsonParseData.JsonArrayStackData stackData = other.jsonArrayStack.pop();
                    if (stackData != null) {
                        this.jsonArrayStack.push(stackData);
                    }
                }
            }

            return this;
        }

        /**
         * A pending array with the path it was found under. A null key becomes empty so that later
         * concatenation never produces the text null.
         */
        static class JsonArrayStackData {
            String key = "";
            JSONArray jsonArray = null;

            public JsonArrayStackData(String key, JSONArray jsonArray) {
                this.key = key == null ? "" : key;
                this.jsonArray = jsonArray;
            }

            public JSONArray getJsonArray() {
                return this.jsonArray;
            }

            public String getKey() {
                return this.key;
            }
        }

        /**
         * A pending object paired with its path. A null key is stored as empty, which
         * parseJsonObject treats as having no prefix.
         */
        static class JsonObjStackData {
            String key = "";
            JSONObject jsonObject = null;

            public JsonObjStackData(String key, JSONObject jsonObject) {
                this.key = key == null ? "" : key;
                this.jsonObject = jsonObject;
            }

            public JSONObject getJsonObject() {
                return this.jsonObject;
            }

            public String getKey() {
                return this.key;
            }
        }
    }
}
