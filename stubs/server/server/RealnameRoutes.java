package server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's paths for ID cards, real-name state, play time and paid amounts per account
 * (sdk_host/addictionPrevent/). An ID number is checked for its form (18 characters, a real birth
 * date, the check character of GB 11643); the age comes from the birth date in it. Amounts are in
 * yuan, with the minors' limits: none under 8, 50 a payment and 200 a month under 16, 100 and 400
 * under 18.
 */
public final class RealnameRoutes {

    static final int VERIFIED = 0;
    static final int NOT_AUTHENTICATED = 5024;
    static final int VERIFY_FAILED = 5023;
    static final int ID_EXIST = 5031;
    static final int OVER_TIMES = 5027;
    static final int ID_ILLEGAL = 5034;
    /** Failed tries before an account must wait, and how long it waits. */
    static final int MAX_FAILURES = 5;
    static final long LOCK_MS = 10 * 60 * 1000L;

    /** An ID card an account was verified with. */
    private static final class Card {
        final String name;
        final String number;
        final LocalDate birthday;

        Card(String name, String number, LocalDate birthday) {
            this.name = name;
            this.number = number;
            this.birthday = birthday;
        }

        int age() {
            return Period.between(birthday, LocalDate.now()).getYears();
        }
    }

    private static final Map<String, Card> cards = new ConcurrentHashMap<>();
    private static final Map<String, Long> playMs = new ConcurrentHashMap<>();
    /** account + " " + month → yuan paid that month. */
    private static final Map<String, Integer> paidYuan = new ConcurrentHashMap<>();
    private static final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private static final Map<String, Long> lockedUntil = new ConcurrentHashMap<>();

    private RealnameRoutes() {
    }

    /** A paid order of the account, counted in this month's paid amount. */
    public static void paid(String accountId, int yuan) {
        paidYuan.merge(accountId + " " + YearMonth.now(), yuan, Integer::sum);
    }

    static void install(SdkServerStandIn server) {
        server.route("/addictionPrevent/idcard", RealnameRoutes::idCard);
        server.route("/addictionPrevent/idcard/verify", RealnameRoutes::verifyIdCard);
        server.route("/addictionPrevent/realname/info", RealnameRoutes::realnameInfo);
        server.route("/addictionPrevent/realname/auth", RealnameRoutes::realnameAuth);
        server.route("/addictionPrevent/heartbeat", RealnameRoutes::heartbeat);
        server.route("/addictionPrevent/paidAmount", RealnameRoutes::paidAmount);
    }

    /** The game account id of the request's player, or null. */
    private static String account(SdkServerStandIn.Request request) {
        AccountRoutes.Account account = AccountRoutes.accountOf(request);
        return account == null ? null : account.id;
    }

    private static JSONObject notLoggedIn() throws Exception {
        return SdkServerStandIn.fail(1003, "not logged in");
    }

    /** The birth date an ID number holds, or null when the number is not of the right form. */
    static LocalDate birthday(String number) {
        if (number == null || !number.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(number.charAt(17))) {
            return null;
        }
        try {
            LocalDate birthday = LocalDate.parse(number.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birthday.isAfter(LocalDate.now()) ? null : birthday;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Verifies the account with a name and ID number and returns the state code: VERIFIED (the
     * card is kept, or was already), ID_ILLEGAL, VERIFY_FAILED (no name, or the number is held
     * under another name), ID_EXIST (the account holds another card) or OVER_TIMES (too many
     * failures, see waitSec).
     */
    private static int verify(String account, String name, String number) {
        if (waitSec(account) > 0) {
            return OVER_TIMES;
        }
        LocalDate birthday = birthday(number);
        boolean otherName = false;
        for (Card other : cards.values()) {
            otherName |= other.number.equalsIgnoreCase(number) && !other.name.equals(name.trim());
        }
        Card card = cards.get(account);
        int code = birthday == null ? ID_ILLEGAL : name.trim().isEmpty() || otherName ? VERIFY_FAILED
                : card == null || card.number.equalsIgnoreCase(number) ? VERIFIED : ID_EXIST;
        if (code == VERIFIED) {
            cards.putIfAbsent(account, new Card(name.trim(), number.toUpperCase(), birthday));
            failures.remove(account);
        } else if (code != ID_EXIST && failures.merge(account, 1, Integer::sum) >= MAX_FAILURES) {
            failures.remove(account);
            lockedUntil.put(account, System.currentTimeMillis() + LOCK_MS);
        }
        return code;
    }

    private static long waitSec(String account) {
        Long until = lockedUntil.get(account);
        return until == null ? 0 : Math.max(0, (until - System.currentTimeMillis() + 999) / 1000);
    }

    private static String message(int code) {
        switch (code) {
            case VERIFIED:
                return "";
            case ID_ILLEGAL:
                return "ID card number illegal";
            case VERIFY_FAILED:
                return "real name and ID card number do not match";
            case ID_EXIST:
                return "account already verified with another ID card";
            case OVER_TIMES:
                return "too many failed tries";
            default:
                return "not authenticated";
        }
    }

    /** NORMAL for an account verified as an adult, else ADDICTION_PREVENT. */
    private static String status(String account) {
        Card card = cards.get(account);
        return card != null && card.age() >= 18 ? "NORMAL" : "ADDICTION_PREVENT";
    }

    /** The real-name answer: the state code with birthday, status and seconds to wait. */
    private static JSONObject realnameAnswer(String account, int code) throws Exception {
        Card card = cards.get(account);
        JSONObject data = new JSONObject().put("waitSec", waitSec(account)).put("status", status(account));
        if (card != null) {
            data.put("birthday", card.birthday.toString());
        }
        return new JSONObject()
                .put("state", new JSONObject().put("code", code).put("msg", message(code)))
                .put("data", data);
    }

    /** GET idcard: the birthday of the account's card. */
    private static Object idCard(SdkServerStandIn.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return notLoggedIn();
        }
        Card card = cards.get(account);
        return card == null ? SdkServerStandIn.fail(NOT_AUTHENTICATED, message(NOT_AUTHENTICATED))
                : SdkServerStandIn.ok(new JSONObject().put("birthday", card.birthday.toString()));
    }

    /** POST idcard/verify {id_card_num, real_name}: a refusal carries the state code. */
    private static Object verifyIdCard(SdkServerStandIn.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return notLoggedIn();
        }
        int code = verify(account, request.field("real_name"), request.field("id_card_num"));
        return code == VERIFIED ? SdkServerStandIn.ok(null) : SdkServerStandIn.fail(code, message(code));
    }

    /** GET realname/info: verified, waiting after failures, or not authenticated. */
    private static Object realnameInfo(SdkServerStandIn.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return notLoggedIn();
        }
        int code = cards.containsKey(account) ? VERIFIED : waitSec(account) > 0 ? OVER_TIMES : NOT_AUTHENTICATED;
        return realnameAnswer(account, code);
    }

    /** POST realname/auth {id_card_num, real_name, version}. */
    private static Object realnameAuth(SdkServerStandIn.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return notLoggedIn();
        }
        return realnameAnswer(account, verify(account, request.field("real_name"), request.field("id_card_num")));
    }

    /**
     * POST heartbeat {accumulate (ms)}: adds the time to the account's play time and answers the
     * account's total, the total of every account on the same card, and the status.
     */
    private static Object heartbeat(SdkServerStandIn.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return notLoggedIn();
        }
        String accumulate = request.field("accumulate");
        long total = playMs.merge(account, accumulate.isEmpty() ? 0 : Math.max(0, Long.parseLong(accumulate)), Long::sum);
        Card card = cards.get(account);
        long cardTotal = 0;
        for (Map.Entry<String, Card> other : cards.entrySet()) {
            if (card != null && other.getValue().number.equals(card.number)) {
                cardTotal += playMs.getOrDefault(other.getKey(), 0L);
            }
        }
        return SdkServerStandIn.ok(new JSONObject().put("total_time", total).put("total_time_idcard", cardTotal)
                .put("status", status(account)));
    }

    /**
     * POST paidAmount {amount}: this month's paid amount of the account and whether a payment of
     * amount is allowed by its age.
     */
    private static Object paidAmount(SdkServerStandIn.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return notLoggedIn();
        }
        Card card = cards.get(account);
        if (card == null) {
            return SdkServerStandIn.fail(NOT_AUTHENTICATED, message(NOT_AUTHENTICATED));
        }
        int amount = Integer.parseInt(request.field("amount"));
        int paid = paidYuan.getOrDefault(account + " " + YearMonth.now(), 0);
        int age = card.age();
        int once = age < 16 ? 50 : 100;
        int month = age < 16 ? 200 : 400;
        String status = age >= 18 ? "NORMAL"
                : age < 8 ? "FORBIDDEN_USER_UNDER_EIGHT"
                : amount > once ? "FORBIDDEN_ONCE_EXCEED_LIMIT"
                : paid + amount > month ? "FORBIDDEN_AMOUNT_EXCEED_LIMIT" : "NORMAL";
        return SdkServerStandIn.ok(new JSONObject().put("amount", paid).put("status", status));
    }
}
