package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server stand-in's paths for customer service, rank, cloud files, redeem codes, invite bonus,
 * push and the share campaigns of the init answer. The game's own server (a test or a call file)
 * posts scores, adds redeem codes and answers players through the public console methods.
 */
public final class ServiceRoutes {

    /** The key RedeemManager decrypts the redeem answer with. */
    private static final String REDEEM_KEY = "YOUR_AES_KEY_16B";
    private static final long DAY = 24 * 3600;

    /** game id → uid → score. */
    private static final Map<String, Map<String, Long>> SCORES = new ConcurrentHashMap<>();
    /** game id + ":" + uid → the saved file {fileVersion, fileData, saveTime}. */
    private static final Map<String, JSONObject> CLOUD = new ConcurrentHashMap<>();
    /** game id + ":" + code → the reward it gives. */
    private static final Map<String, String> REDEEM_CODES = new ConcurrentHashMap<>();
    /** game id + ":" + code + ":" + account, for codes already used. */
    private static final Set<String> REDEEMED = ConcurrentHashMap.newKeySet();
    /** inviter + ":" + invitee + ":" + pkey, for bonuses already taken. */
    private static final Set<String> BONUS_TAKEN = ConcurrentHashMap.newKeySet();
    /** account → conversation → messages from support the player has not read. */
    private static final Map<String, Map<String, Integer>> UNREAD = new ConcurrentHashMap<>();
    /** account → the pushes sent to it. */
    private static final Map<String, List<JSONObject>> INBOX = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_PUSH = new AtomicLong(1);

    private ServiceRoutes() {
    }

    /** The game's server posts a player's score to the leaderboard. */
    public static void postScore(String gameId, String uid, long score) {
        SCORES.computeIfAbsent(gameId, g -> new ConcurrentHashMap<>()).put(uid, score);
    }

    /** The game's console adds a gift code; each account may use it once. */
    public static void addRedeemCode(String gameId, String code, String reward) {
        REDEEM_CODES.put(gameId + ":" + code, reward);
    }

    /** Support answers the player in a conversation: one more unread message for the account. */
    public static void supportReply(String accountId, String conversation) {
        UNREAD.computeIfAbsent(accountId, a -> new ConcurrentHashMap<>()).merge(conversation, 1, Integer::sum);
    }

    /** The pushes an account has been sent. */
    public static List<JSONObject> inbox(String accountId) {
        return INBOX.getOrDefault(accountId, new ArrayList<JSONObject>());
    }

    static void install(SdkServerStandIn server) {
        server.route("/rank/query", ServiceRoutes::rank);
        server.route("/cloud/save", ServiceRoutes::cloudSave);
        server.route("/cloud/get", r -> {
            JSONObject file = CLOUD.get(r.header("game-id") + ":" + r.field("uid"));
            return file == null ? SdkServerStandIn.fail(4040, "no cloud file for uid " + r.field("uid"))
                    : SdkServerStandIn.ok(new JSONObject(file.toString()).put("uid", r.field("uid")));
        });
        server.route("/redeem", ServiceRoutes::redeem);
        server.route("/invite/bonus/list", ServiceRoutes::bonusList);
        server.route("/invite/bonus/accept", ServiceRoutes::bonusAccept);
        server.route("/push/friend", ServiceRoutes::friendPush);
        server.route("/unread", r -> {
            AccountRoutes.Account account = AccountRoutes.accountOf(r);
            if (account == null) {
                return SdkServerStandIn.fail(1003, "not logged in");
            }
            return SdkServerStandIn.ok(new JSONObject(UNREAD.getOrDefault(account.id, new ConcurrentHashMap<String, Integer>())));
        });
        server.route("/customer", ServiceRoutes::customerPage);
        server.route("/douyin", r -> page("Douyin", "The Douyin account of game " + r.field("game_id") + "."));
        server.route("/term/user_policy", r -> page("User agreement", "The user agreement of game " + r.field("game_id") + "."));
        server.route("/term/privacy_policy", r -> page("Privacy policy", "The privacy policy of game " + r.field("game_id") + "."));
        ConfigRoutes.initPart("app_share", ServiceRoutes::appShare);
        ConfigRoutes.initPart("weibo_share", r -> new JSONObject().put("enable", true)
                .put("superTopic", "Game " + r.field("game_id"))
                .put("superShareList", new JSONArray().put(shareCopy("main", r)))
                .put("normalShareList", new JSONArray().put(shareCopy("main", r))));
        ConfigRoutes.initPart("xhs_share", r -> new JSONObject().put("enable", true)
                .put("shareList", new JSONArray().put(shareCopy("main", r))));
    }

    /**
     * One page of the game's leaderboard, best first, with the asking player's own place. A uid
     * not on the board, or a page or size below 1, is refused.
     */
    private static Object rank(SdkServerStandIn.Request r) throws Exception {
        int page = Integer.parseInt(r.field("page").isEmpty() ? "0" : r.field("page"));
        int size = Integer.parseInt(r.field("size").isEmpty() ? "0" : r.field("size"));
        if (page < 1 || size < 1) {
            return SdkServerStandIn.fail(4000, "page and size start at 1");
        }
        List<Map.Entry<String, Long>> board = new ArrayList<>(SCORES.getOrDefault(r.header("game-id"),
                new ConcurrentHashMap<String, Long>()).entrySet());
        board.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONObject self = null;
        JSONArray list = new JSONArray();
        for (int i = 0; i < board.size(); i++) {
            JSONObject row = new JSONObject().put("rank", i + 1).put("uid", board.get(i).getKey()).put("score", board.get(i).getValue());
            if (board.get(i).getKey().equals(r.field("uid"))) {
                self = row;
            }
            if (i >= (page - 1) * size && i < page * size) {
                list.put(row);
            }
        }
        if (self == null) {
            return SdkServerStandIn.fail(4041, "uid " + r.field("uid") + " has no rank");
        }
        return SdkServerStandIn.ok(new JSONObject().put("self", self).put("page", page).put("size", size)
                .put("total", board.size()).put("list", list));
    }

    /** Keeps a save unless a save of the same or a later version is already kept. */
    private static Object cloudSave(SdkServerStandIn.Request r) throws Exception {
        String key = r.header("game-id") + ":" + r.field("uid");
        int version = Integer.parseInt(r.field("fileVersion").isEmpty() ? "0" : r.field("fileVersion"));
        JSONObject kept = CLOUD.get(key);
        if (kept != null && kept.getInt("fileVersion") >= version) {
            return SdkServerStandIn.fail(4090, "version " + version + " is not newer than " + kept.getInt("fileVersion"));
        }
        JSONObject file = new JSONObject().put("fileVersion", version).put("fileData", r.field("fileData"))
                .put("saveTime", System.currentTimeMillis() / 1000);
        CLOUD.put(key, file);
        return SdkServerStandIn.ok(new JSONObject().put("uid", r.field("uid")).put("fileVersion", version)
                .put("saveTime", file.getLong("saveTime")));
    }

    /** A gift code's reward, encrypted as RedeemManager expects; once per account. */
    private static Object redeem(SdkServerStandIn.Request r) throws Exception {
        String code = r.header("game-id") + ":" + r.field("code").trim();
        String reward = REDEEM_CODES.get(code);
        if (reward == null) {
            return SdkServerStandIn.fail(3001, "invalid code " + r.field("code"));
        }
        AccountRoutes.Account account = AccountRoutes.accountOf(r);
        String player = account != null ? account.id : r.header("device-id");
        if (!REDEEMED.add(code + ":" + player)) {
            return SdkServerStandIn.fail(3002, "code already used");
        }
        String plain = new JSONObject().put("code", r.field("code").trim()).put("reward", reward).put("account", player).toString();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(REDEEM_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        String data = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        return SdkServerStandIn.ok(new JSONObject().put("data", data));
    }

    /** The accounts that entered the invite code of this one (account ids are given in order). */
    private static List<AccountRoutes.Account> invitees(AccountRoutes.Account inviter) {
        List<AccountRoutes.Account> invitees = new ArrayList<>();
        AccountRoutes.Account other;
        for (long id = 10000001; (other = AccountRoutes.account(String.valueOf(id))) != null; id++) {
            if (inviter.id.equals(other.invitedBy)) {
                invitees.add(other);
            }
        }
        return invitees;
    }

    /** The bonus keys an inviter earns: one per invitee, and one more at three invitees. */
    private static List<String> bonusKeys(int index) {
        List<String> keys = new ArrayList<>();
        keys.add("invite_reward");
        if (index == 2) {
            keys.add("invite_3_reward");
        }
        return keys;
    }

    private static Object bonusList(SdkServerStandIn.Request r) throws Exception {
        AccountRoutes.Account account = AccountRoutes.accountOf(r);
        if (account == null) {
            return SdkServerStandIn.fail(1003, "not logged in");
        }
        List<AccountRoutes.Account> invitees = invitees(account);
        JSONArray bonuses = new JSONArray();
        for (int i = 0; i < invitees.size(); i++) {
            for (String pkey : bonusKeys(i)) {
                bonuses.put(new JSONObject().put("inviteId", invitees.get(i).id).put("pkey", pkey)
                        .put("accept", BONUS_TAKEN.contains(account.id + ":" + invitees.get(i).id + ":" + pkey) ? 1 : 0));
            }
        }
        return SdkServerStandIn.ok(new JSONObject().put("list", new JSONArray().put(new JSONObject()
                .put("total", invitees.size()).put("bonusList", bonuses).put("category", "invite"))));
    }

    private static Object bonusAccept(SdkServerStandIn.Request r) throws Exception {
        AccountRoutes.Account account = AccountRoutes.accountOf(r);
        if (account == null) {
            return SdkServerStandIn.fail(1003, "not logged in");
        }
        List<AccountRoutes.Account> invitees = invitees(account);
        for (int i = 0; i < invitees.size(); i++) {
            if (invitees.get(i).id.equals(r.field("inviteId")) && bonusKeys(i).contains(r.field("pkey"))) {
                if (!BONUS_TAKEN.add(account.id + ":" + r.field("inviteId") + ":" + r.field("pkey"))) {
                    return SdkServerStandIn.fail(4003, "bonus already taken");
                }
                return SdkServerStandIn.ok(new JSONObject().put("inviteId", r.field("inviteId")).put("pkey", r.field("pkey")));
            }
        }
        return SdkServerStandIn.fail(4004, "no such bonus");
    }

    /** Sends a push to each friend; every uid must be an account. */
    private static Object friendPush(SdkServerStandIn.Request r) throws Exception {
        AccountRoutes.Account from = AccountRoutes.accountOf(r);
        if (from == null) {
            return SdkServerStandIn.fail(1003, "not logged in");
        }
        JSONArray uids = new JSONArray(r.field("uids").isEmpty() ? "[]" : r.field("uids"));
        if (uids.length() == 0) {
            return SdkServerStandIn.fail(4000, "no friend to push to");
        }
        for (int i = 0; i < uids.length(); i++) {
            if (AccountRoutes.account(uids.getString(i)) == null) {
                return SdkServerStandIn.fail(4004, "unknown uid " + uids.getString(i));
            }
        }
        String pushId = "push-" + NEXT_PUSH.getAndIncrement();
        for (int i = 0; i < uids.length(); i++) {
            INBOX.computeIfAbsent(uids.getString(i), u -> new ArrayList<JSONObject>()).add(new JSONObject()
                    .put("push_id", pushId).put("from", from.id).put("title", r.field("title")).put("content", r.field("content")));
        }
        return SdkServerStandIn.ok(new JSONObject().put("push_id", pushId));
    }

    /** The customer service page: it asks the SDK for its info and shows who is asking. */
    private static Object customerPage(SdkServerStandIn.Request r) throws Exception {
        return page("Customer service " + r.field("game_id"), "<p id=who></p><script>"
                + "function sendSDKInfo(info){document.getElementById('who').textContent=info.account_id||info.puid;}"
                + "function sendClientMessage(m,p){}"
                + "window.customer&&customer.getSDKInfo();</script>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=utf-8><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** Share copy of one entrance, named after the game. */
    private static JSONObject shareCopy(String entrance, SdkServerStandIn.Request r) throws Exception {
        return new JSONObject().put("entrance", entrance).put("sectionName", "news")
                .put("title", "Play game " + r.field("game_id")).put("text", "Come and play game " + r.field("game_id") + " with me");
    }

    /**
     * The share and invite campaigns (running from a day before the request to a week after) and
     * the WeChat share entrance, whose first counted share fails on purpose.
     */
    private static Object appShare(SdkServerStandIn.Request r) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String gameId = r.field("game_id");
        return new JSONObject()
                .put("shareList", new JSONArray().put(new JSONObject().put("name", "share_" + gameId)
                        .put("startTime", new JSONObject().put("timestamp", now - DAY))
                        .put("endTime", new JSONObject().put("timestamp", now + 7 * DAY))))
                .put("inviteIdList", new JSONArray().put(new JSONObject().put("inviteId", "invite_" + gameId)
                        .put("startTime", new JSONObject().put("timestamp", now - DAY))
                        .put("endTime", new JSONObject().put("timestamp", now + 7 * DAY))))
                .put("entranceList", new JSONArray().put(new JSONObject().put("entrance", "main")
                        .put("failureEnable", "1")
                        .put("threshold", new JSONObject().put("android", "3"))
                        .put("successTemplates", new JSONArray().put(new JSONObject().put("template", "Shared, thanks!")))
                        .put("failureTemplates", new JSONArray().put(new JSONObject().put("template", "Share did not go through")))
                        .put("mediaList", new JSONArray())));
    }
}
