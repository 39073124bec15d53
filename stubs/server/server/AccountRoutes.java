package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server stand-in's paths for accounts, session tokens, auth codes, links and invite codes.
 * Other areas find the player of a request with {@link #accountOf} (the session-token header the
 * SDK sends after login, else its game-account-id header).
 */
public final class AccountRoutes {

    /** One SDK account: its game account id, session, relogin token, links and password hash. */
    public static final class Account {
        /**
         * A decimal string taken from NEXT_ID; invite/create parses it back as a long.
         */
        public final String id;
        /**
         * The one key of this account in BY_SESSION; login removes the previous key before storing
         * a new one, so at most one session per account is accepted.
         */
        public volatile String sessionToken;
        /**
         * Compared against relogin_token on a RELOGIN_AUTH login and replaced on every login, so
         * only the newest token works.
         */
        public volatile String reloginToken;
        /** The salted MD5 the SDK sent for email / mobile / account logins, or null. */
        public volatile String password;
        /**
         * Seconds since the epoch when the account was created; login reports it as both regtime
         * and firstSeen.
         */
        public final long registerTime = System.currentTimeMillis() / 1000;
        /**
         * Entries shaped {type, id, params} as built by linkOf; link and unlink change the list
         * while holding this account's lock.
         */
        public final List<JSONObject> links = new ArrayList<>();
        public volatile String inviteCode;
        public volatile String invitedBy;

        Account(String id) {
            this.id = id;
        }

        public synchronized boolean hasLink(String type) {
            return link(type) != null;
        }

        /**
         * Linear scan that returns the first link of the given type, or null; outside this class's
         * synchronized methods, callers hold the account lock, as link() does when it removes from
         * the owner.
         */
        synchronized JSONObject link(String type) {
            for (JSONObject link : links) {
                if (link.optString("type").equals(type)) {
                    return link;
                }
            }
            return null;
        }

        /**
         * Builds a new array while holding the lock, so the list does not change while it is being
         * copied.
         */
        synchronized JSONArray linksJson() {
            return new JSONArray(links);
        }
    }

    /**
     * Account ids count up from here: the first account created gets 10000001 and the next
     * 10000002.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(10000001);
    private static final Map<String, Account> BY_ID = new ConcurrentHashMap<>();
    /** "TYPE:id" of a linked sign-in → its account. */
    private static final Map<String, Account> BY_LINK = new ConcurrentHashMap<>();
    /**
     * Holds only current session tokens; logout and each new login remove the old ones.
     */
    private static final Map<String, Account> BY_SESSION = new ConcurrentHashMap<>();
    /**
     * Filled lazily: an account appears here only after its first invite/create call.
     */
    private static final Map<String, Account> BY_INVITE_CODE = new ConcurrentHashMap<>();
    /** Auth codes sent to an email address or phone number and not used yet. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** Auth codes issued by the user-verify path → "TYPE:id" they vouch for. */
    private static final Map<String, String> VERIFIED = new ConcurrentHashMap<>();
    /** android id → the tourist id first used on that device. */
    private static final Map<String, String> TOURISTS = new ConcurrentHashMap<>();

    private AccountRoutes() {
    }

    /** The account of a request: by its session-token header, else its game-account-id header. */
    public static Account accountOf(SdkServerStandIn.Request request) {
        // The session token is tried first, and an unknown or removed token falls back to the
        // game-account-id header.
        Account account = BY_SESSION.get(request.header("session-token"));
        return account != null ? account : BY_ID.get(request.header("game-account-id"));
    }

    /** The account with this game account id, or null. */
    public static Account account(String id) {
        // The null check matters because ConcurrentHashMap rejects null keys.
        return id == null ? null : BY_ID.get(id);
    }

    /** The auth code last sent to an email address or phone number and not used yet, or null. */
    public static String codeSentTo(String address) {
        // Returns null once the code has been used, because useCode removes it.
        return CODES.get(address);
    }

    static void install(SdkServerStandIn server) {
        server.route("/account/login", AccountRoutes::login);
        server.route("/account/verify", AccountRoutes::verify);
        // Removes only the map entry; the account's sessionToken field keeps the old value, and
        // the next login's remove of it then finds nothing.
        server.route("/account/logout", r -> {
            Account account = BY_SESSION.remove(r.header("session-token"));
            return account == null ? SdkServerStandIn.fail(1003, "session expired") : SdkServerStandIn.ok(new JSONObject());
        });
        // The whole request body, trimmed, is taken as the token.
        server.route("/token/verify", r -> {
            Account account = BY_SESSION.get(r.body.trim());
            return account == null ? SdkServerStandIn.fail(1003, "invalid session token")
                    : SdkServerStandIn.ok(new JSONObject().put("game_account_id", account.id));
        });
        // Email codes have six digits.
        server.route("/account/email/code", r -> sendCode(r.field("email"), 6));
        // SMS codes have four digits: the login screen sends the code once four are typed
        server.route("/account/mobile/code", r -> sendCode(r.field("phone_number"), 4));
        server.route("/account/password/reset/email", r -> resetPassword("EMAIL", r.field("email"), r));
        server.route("/account/password/reset/mobile", r -> resetPassword("MOBILE", r.field("phone_number"), r));
        // An account that has no password yet can set one without giving an old password.
        server.route("/account/password/change", r -> {
            Account account = accountOf(r);
            if (account == null) {
                return SdkServerStandIn.fail(1003, "not logged in");
            }
            if (account.password != null && !account.password.equals(r.field("oldPassword"))) {
                return SdkServerStandIn.fail(2003, "old password is wrong");
            }
            account.password = r.field("newPassword");
            return SdkServerStandIn.ok(new JSONObject());
        });
        server.route("/account/link", AccountRoutes::link);
        server.route("/account/link/info", r -> {
            Account account = accountOf(r);
            return account == null ? SdkServerStandIn.fail(1003, "not logged in") : SdkServerStandIn.ok(
                    new JSONObject().put("link_accounts", account.linksJson()).put("has_password", account.password != null));
        });
        server.route("/account/unlink", AccountRoutes::unlink);
        // The android_id field is looked up first and the device-id header is the fallback; the
        // fallback is evaluated even when unused, and an unknown device gives uid "".
        server.route("/account/tourist/find", r -> {
            String uid = TOURISTS.getOrDefault(r.field("android_id"), TOURISTS.get(r.header("device-id")));
            return SdkServerStandIn.ok(new JSONObject().put("uid", uid == null ? "" : uid));
        });
        server.route("/account/invite/create", r -> {
            Account account = accountOf(r);
            if (account == null) {
                return SdkServerStandIn.fail(1003, "not logged in");
            }
            if (account.inviteCode == null) {
                // The id is multiplied by 7919 and written in base 36, upper case: for id 10000001
                // the product 79190007919 gives "10DNOP67". The code is created once and kept.
                account.inviteCode = Long.toString(Long.parseLong(account.id) * 7919L, 36).toUpperCase();
                BY_INVITE_CODE.put(account.inviteCode, account);
            }
            return SdkServerStandIn.ok(new JSONObject().put("code", account.inviteCode));
        });
        server.route("/account/invite/upload", r -> {
            Account account = accountOf(r);
            // The code is trimmed and upper-cased, so "10dnop67 " matches "10DNOP67".
            Account inviter = BY_INVITE_CODE.get(r.field("code").trim().toUpperCase());
            if (account == null) {
                return SdkServerStandIn.fail(1003, "not logged in");
            }
            // A player cannot use their own code, and each player can be invited only once.
            if (inviter == null || inviter == account) {
                return SdkServerStandIn.fail(4001, "invalid invite code");
            }
            if (account.invitedBy != null) {
                return SdkServerStandIn.fail(4002, "already invited");
            }
            account.invitedBy = inviter.id;
            return SdkServerStandIn.ok(new JSONObject().put("invitor_game_account_id", inviter.id));
        });
        server.route("/account/invite/list", r -> {
            Account account = accountOf(r);
            if (account == null) {
                return SdkServerStandIn.fail(1003, "not logged in");
            }
            JSONArray invitees = new JSONArray();
            // Scans every account, so the cost grows with the number of accounts; the ids come
            // back in the map's iteration order.
            for (Account other : BY_ID.values()) {
                if (account.id.equals(other.invitedBy)) {
                    invitees.put(other.id);
                }
            }
            return SdkServerStandIn.ok(invitees);
        });
    }

    /** The code for an address: its last digits of the address's hash, so a run can be replayed. */
    private static JSONObject sendCode(String address, int digits) throws Exception {
        // A blank address fails with 2001 and stores no code.
        if (address.trim().isEmpty()) {
            return SdkServerStandIn.fail(2001, "no address to send the code to");
        }
        // The hash is masked to a non-negative value and reduced modulo 10^digits, then
        // zero-padded: a masked hash of 1234567 gives "4567" for SMS and "234567" for email, and a
        // hash of 42 gives "0042". Asking again for the same address stores the same code.
        String code = String.format("%0" + digits + "d", (address.hashCode() & 0x7fffffffL) % (long) Math.pow(10, digits));
        CODES.put(address, code);
        return SdkServerStandIn.ok(new JSONObject());
    }

    /** Takes the code sent to address if it matches; a used code is gone. */
    private static boolean useCode(String address, String code) {
        // The two-argument remove is atomic and removes only when the code matches, so a wrong
        // guess leaves the code usable. An empty code is refused before the lookup.
        return !code.isEmpty() && CODES.remove(address, code);
    }

    private static JSONObject resetPassword(String type, String address, SdkServerStandIn.Request r) throws Exception {
        // The account is looked up before the code is checked, so a reset for an unknown address
        // leaves its code unused.
        Account account = BY_LINK.get(type + ":" + address);
        if (account == null) {
            return SdkServerStandIn.fail(2004, "no account for " + address);
        }
        if (!useCode(address, r.field("code"))) {
            return SdkServerStandIn.fail(2002, "auth code is wrong");
        }
        account.password = r.field("new_password");
        return SdkServerStandIn.ok(new JSONObject());
    }

    /** Checks the credentials of a login or link; null when they hold, else the refusal. */
    private static JSONObject checkAuth(String type, String id, String method, JSONObject params, Account existing) throws Exception {
        // An auth code from verify takes the place of every method's own check. It is removed even
        // when it vouches for a different "TYPE:id", so a code presented with the wrong sign-in
        // can no longer be used.
        String authCode = params.optString("authCode");
        if (!authCode.isEmpty()) {
            return (type + ":" + id).equals(VERIFIED.remove(authCode)) ? null : SdkServerStandIn.fail(2002, "auth code is wrong");
        }
        String password = params.optString("password");
        switch (method) {
            case "EMAIL_AUTH":
            case "MOBILE_AUTH":
                // For code sign-ins, the id is the address the code was sent to.
                return useCode(id, params.optString("code")) ? null : SdkServerStandIn.fail(2002, "auth code is wrong");
            case "EMAIL_PASSWORD_AUTH":
            case "MOBILE_PASSWORD_AUTH":
                // An existing account must have a stored password equal to the one given; an
                // account with no password always fails here.
                return existing != null && password.equals(existing.password) ? null : SdkServerStandIn.fail(2003, "account or password is wrong");
            case "ACCOUNT_AUTH":
                // Registering passes only while the name is free and does no password check; the
                // password is then stored by login.
                if (params.optInt("register") == 1) {
                    return existing == null ? null : SdkServerStandIn.fail(2005, "account exists");
                }
                return existing != null && password.equals(existing.password) ? null : SdkServerStandIn.fail(2003, "account or password is wrong");
            case "WECHAT_AUTH":
                // stands in for the exchange of the code the WeChat app answered with
                return params.optString("code").isEmpty() ? SdkServerStandIn.fail(2002, "no WeChat code") : null;
            default:
                // Any other method, including an empty one such as a tourist login, passes as long
                // as the id is not empty.
                return id.isEmpty() ? SdkServerStandIn.fail(2006, "no " + type + " id") : null;
        }
    }

    /**
     * Only nickname, avatar and email are copied into the link, so a password in params never
     * appears in the links that link_accounts returns.
     */
    private static JSONObject linkOf(String type, String id, JSONObject params) throws Exception {
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"nickname", "avatar", "email"}) {
            if (params.has(key)) {
                shown.put(key, params.get(key));
            }
        }
        return new JSONObject().put("type", type).put("id", id).put("params", shown);
    }

    private static JSONObject login(SdkServerStandIn.Request r) throws Exception {
        // A missing link_account field is parsed as {}, and the opt lookups then give empty
        // strings instead of throwing.
        JSONObject linked = new JSONObject(r.field("link_account").isEmpty() ? "{}" : r.field("link_account"));
        JSONObject auth = linked.optJSONObject("auth") == null ? new JSONObject() : linked.optJSONObject("auth");
        JSONObject params = auth.optJSONObject("params") == null ? new JSONObject() : auth.optJSONObject("params");
        String type = linked.optString("type");
        String id = linked.optString("id");
        String method = auth.optString("method");
        Account account;
        boolean created = false;
        if ("RELOGIN_AUTH".equals(method)) {
            account = BY_LINK.get(type + ":" + id);
            if (account == null || !params.optString("relogin_token").equals(account.reloginToken)) {
                return SdkServerStandIn.fail(5006, "relogin token is not valid");
            }
        } else {
            account = BY_LINK.get(type + ":" + id);
            JSONObject refusal = checkAuth(type, id, method, params, account);
            if (refusal != null) {
                return refusal;
            }
            if (account == null) {
                // For ACCOUNT_AUTH, checkAuth has already refused a missing account unless
                // register is 1, so only a registration reaches the creation below without
                // create_account set to 1.
                if (!"1".equals(r.field("create_account")) && !"ACCOUNT_AUTH".equals(method)) {
                    return SdkServerStandIn.fail(2004, "no account for " + type + " " + id);
                }
                account = new Account(String.valueOf(NEXT_ID.getAndIncrement()));
                account.links.add(linkOf(type, id, params));
                if (!params.optString("password").isEmpty()) {
                    account.password = params.optString("password");
                }
                // The account is put into both maps only after its link and password are set.
                BY_ID.put(account.id, account);
                BY_LINK.put(type + ":" + id, account);
                // Only the first tourist id seen with a device-id is kept for that device.
                if ("TOURIST".equals(type)) {
                    TOURISTS.putIfAbsent(r.header("device-id"), id);
                }
                created = true;
            }
        }
        // The previous session is removed first, so an older token no longer finds this account.
        if (account.sessionToken != null) {
            BY_SESSION.remove(account.sessionToken);
        }
        account.sessionToken = UUID.randomUUID().toString().replace("-", "");
        account.reloginToken = UUID.randomUUID().toString().replace("-", "");
        BY_SESSION.put(account.sessionToken, account);
        // expire_at is the current time plus 30 days in seconds (2592000).
        JSONObject data = new JSONObject()
                .put("game_account_id", account.id)
                .put("session_token", account.sessionToken)
                .put("new_account", created)
                .put("extValues", new JSONObject().put("regtime", account.registerTime).put("firstSeen", account.registerTime))
                .put("relogin", new JSONObject().put("account_type", type).put("account_id", id)
                        .put("token", account.reloginToken).put("expire_at", System.currentTimeMillis() / 1000 + 30 * 86400))
                .put("link_accounts", account.linksJson());
        // login_account is returned only for account-name logins.
        if ("ACCOUNT_AUTH".equals(method)) {
            data.put("login_account", id);
        }
        return SdkServerStandIn.ok(data);
    }

    /** The user-verify path: checks the credentials and vouches for them with a one-time auth code. */
    private static JSONObject verify(SdkServerStandIn.Request r) throws Exception {
        // No account is needed: an unknown sign-in is still vouched for, with uid "".
        JSONObject linked = new JSONObject(r.field("link_account").isEmpty() ? "{}" : r.field("link_account"));
        JSONObject auth = linked.optJSONObject("auth") == null ? new JSONObject() : linked.optJSONObject("auth");
        JSONObject params = auth.optJSONObject("params") == null ? new JSONObject() : auth.optJSONObject("params");
        String type = linked.optString("type");
        String id = linked.optString("id");
        Account account = BY_LINK.get(type + ":" + id);
        JSONObject refusal = checkAuth(type, id, auth.optString("method"), params, account);
        if (refusal != null) {
            return refusal;
        }
        String authCode = UUID.randomUUID().toString().replace("-", "");
        // The code is removed in checkAuth the first time it is presented, so it works once.
        VERIFIED.put(authCode, type + ":" + id);
        return SdkServerStandIn.ok(new JSONObject().put("authCode", authCode).put("uid", account == null ? "" : account.id)
                .put("puid", r.header("device-id")).put("openId", id).put("unionId", "")
                .put("phoneNum", "MOBILE".equals(type) ? id : ""));
    }

    private static JSONObject link(SdkServerStandIn.Request r) throws Exception {
        Account account = accountOf(r);
        if (account == null) {
            return SdkServerStandIn.fail(1003, "not logged in");
        }
        // The request field here is linked_account, while login reads link_account.
        JSONObject linked = new JSONObject(r.field("linked_account").isEmpty() ? "{}" : r.field("linked_account"));
        JSONObject auth = linked.optJSONObject("auth") == null ? new JSONObject() : linked.optJSONObject("auth");
        JSONObject params = auth.optJSONObject("params") == null ? new JSONObject() : auth.optJSONObject("params");
        String type = linked.optString("type");
        String id = linked.optString("id");
        Account owner = BY_LINK.get(type + ":" + id);
        // The link is already on this account: the reply is built with code 0 and the message
        // "linked before" rather than through ok().
        if (owner == account) {
            // the SDK reads a success state with this message as "linked before"
            return new JSONObject().put("state", new JSONObject().put("code", 0).put("msg", "linked before"))
                    .put("data", new JSONObject().put("linkAccounts", account.linksJson()));
        }
        String method = auth.optString("method");
        // a password given with a new sign-in becomes its password; an existing one must match
        JSONObject refusal = owner == null && method.endsWith("PASSWORD_AUTH") ? null : checkAuth(type, id, method, params, owner);
        if (refusal != null) {
            return refusal;
        }
        // Taking a sign-in away from another account requires force set to 1.
        if (owner != null && params.optInt("force") != 1) {
            return SdkServerStandIn.fail(1008, type + " " + id + " is linked to another account");
        }
        // An account may hold one link per type. This is checked before anything is removed, so a
        // refusal leaves the other account's link in place.
        if (account.hasLink(type)) {
            return SdkServerStandIn.fail(1009, "a " + type + " account is linked already");
        }
        // The old owner's link is removed while holding its lock; its BY_LINK entry is overwritten
        // further down.
        if (owner != null) {
            synchronized (owner) {
                owner.links.remove(owner.link(type));
            }
        }
        synchronized (account) {
            account.links.add(linkOf(type, id, params));
        }
        // A non-empty password in params replaces the account's password, whatever method the link
        // uses.
        if (!params.optString("password").isEmpty()) {
            account.password = params.optString("password");
        }
        BY_LINK.put(type + ":" + id, account);
        return SdkServerStandIn.ok(new JSONObject().put("linkAccounts", account.linksJson()));
    }

    private static JSONObject unlink(SdkServerStandIn.Request r) throws Exception {
        Account account = accountOf(r);
        if (account == null) {
            return SdkServerStandIn.fail(1003, "not logged in");
        }
        String type = r.field("account_type");
        // the SDK's unLink flag: true unlinks that type (its own login type deletes the account's
        // way in), false only records that the player kept it
        boolean unlink = "true".equals(r.field("unlink_all"));
        // Works on a copy of the list, so entries can be removed from the real list during the
        // loop. Every link of the type is removed together with its BY_LINK entry, after which a
        // login with that sign-in finds no account. When unlink_all is not "true", nothing changes
        // and the current links are still returned.
        synchronized (account) {
            for (JSONObject link : new ArrayList<>(account.links)) {
                if (unlink && link.optString("type").equals(type)) {
                    account.links.remove(link);
                    BY_LINK.remove(link.optString("type") + ":" + link.optString("id"));
                }
            }
        }
        return SdkServerStandIn.ok(new JSONObject().put("link_accounts", account.linksJson()));
    }
}
