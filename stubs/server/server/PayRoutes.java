package server;

import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server stand-in's paths for catalog, orders, purchased items, subscriptions and receipt
 * validation. Orders, payments, E-point balances and receipts live in memory; a payment counts as
 * paid only once a test called {@link #setPaid} (the channel's notice that the player paid), and
 * E-points only cover what a test put on the account with {@link #addEpoints}.
 */
public final class PayRoutes {

    /** One item of the game's catalog: price in cents of CNY and of USD. */
    private static final String[][] CATALOG = {
            {"gem_60", "60 Gems", "1", "600", "99"},
            {"gem_300", "300 Gems", "1", "3000", "499"},
            {"month_card", "Monthly Card", "2", "3000", "499"},
    };
    /** The client's own key seeds: the answers are encrypted the way the client decrypts them. */
    private static final String ORDER_KEY = MD5Util.getMD5String("YOUR_AES_KEY_SEED").toLowerCase();
    private static final String PAYMENT_KEY = MD5Util.getMD5String("PAYMENT_DATA_KEY_PLACEHOLDER").toLowerCase();
    private static final long MONTH_MS = 30L * 24 * 3600 * 1000;

    /** One order of an account, from payment-method list to consumption. */
    static final class Order {
        final long id;
        final String accountId;
        final JSONObject item;
        final JSONObject request;
        String paymentId;
        String method;
        String receipt;
        long paidTime;
        long consumeTime;
        boolean reported;

        Order(long id, String accountId, JSONObject item, JSONObject request) {
            this.id = id;
            this.accountId = accountId;
            this.item = item;
            this.request = request;
        }
    }

    private static final AtomicLong NEXT_ORDER = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    private static final Map<Long, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, Order> BY_PAYMENT = new ConcurrentHashMap<>();
    private static final Map<String, Integer> EPOINTS = new ConcurrentHashMap<>();
    private static volatile boolean paid;

    private PayRoutes() {
    }

    /** Test hook: whether the channels report the payments validated from now on as paid. */
    public static void setPaid(boolean paidFromNowOn) {
        paid = paidFromNowOn;
    }

    /** Test hook: E-points put on an account (a top-up). */
    public static void addEpoints(String accountId, int points) {
        EPOINTS.merge(accountId, points, Integer::sum);
    }

    static void install(SdkServerStandIn server) {
        server.route("/pay/catalog", r -> SdkServerStandIn.ok(new JSONObject().put("items", catalog(r))));
        server.route("/pay/create", PayRoutes::create);
        server.route("/pay/items", PayRoutes::items);
        server.route("/pay/consume", PayRoutes::consume);
        server.route("/pay/subscription/query", PayRoutes::querySubscription);
        server.route("/pay/record", PayRoutes::record);
        server.route("/pay/epoint/balance", r -> account(r) == null ? notLoggedIn()
                : SdkServerStandIn.ok(new JSONObject().put("epointBalance", EPOINTS.getOrDefault(account(r), 0))));
        for (String channel : new String[]{"google", "hms", "onestore", "alipay", "wechat", "oppo", "vivo", "mock", "epoint"}) {
            server.route("/pay/validate/" + channel, r -> validate(channel, r));
        }
    }

    private static String account(SdkServerStandIn.Request r) {
        AccountRoutes.Account account = AccountRoutes.accountOf(r);
        return account == null ? null : account.id;
    }

    private static JSONObject notLoggedIn() throws Exception {
        return SdkServerStandIn.fail(5006, "session invalid");
    }

    /** Distributors whose players pay through Google Play. */
    static boolean googleChannel(String distributor) {
        return distributor.equals("GOOGLE_PLAY") || distributor.startsWith("DUAOS");
    }

    /** Chinese distributors pay in CNY, the others in USD. */
    private static boolean cny(SdkServerStandIn.Request r) {
        String d = r.header("distributor");
        return d.startsWith("CHN") || d.startsWith("DUA") && !d.startsWith("DUAOS") || d.equals("OPPO") || d.equals("VIVO");
    }

    private static JSONArray catalog(SdkServerStandIn.Request r) throws Exception {
        boolean cny = cny(r);
        JSONArray items = new JSONArray();
        for (String[] item : CATALOG) {
            long price = Long.parseLong(cny ? item[3] : item[4]);
            items.put(new JSONObject().put("id", item[0]).put("name", item[1]).put("type", item[2])
                    .put("price", price).put("currency", cny ? "CNY" : "USD")
                    .put("formatted_price", String.format(Locale.US, cny ? "¥%.2f" : "$%.2f", price / 100.0))
                    .put("usd", Long.parseLong(item[4]) / 100.0));
        }
        return items;
    }

    /** pay/create: a new order and its payment methods, or (gameOrderId given) a payment of the chosen method. */
    private static Object create(SdkServerStandIn.Request r) throws Exception {
        String accountId = account(r);
        if (accountId == null) {
            return notLoggedIn();
        }
        if (!r.field("gameOrderId").isEmpty()) {
            return payment(r, accountId);
        }
        JSONObject request = new JSONObject(AESUtil.decryptAesEcbP5_256_Base64(ORDER_KEY, r.field("cpItemData")));
        String itemId = request.getJSONObject("item").optString("id");
        JSONObject item = null;
        JSONArray catalog = catalog(r);
        for (int i = 0; i < catalog.length(); i++) {
            if (catalog.getJSONObject(i).getString("id").equals(itemId)) {
                item = catalog.getJSONObject(i);
            }
        }
        if (item == null) {
            return SdkServerStandIn.fail(5001, "item " + itemId + " is not in the catalog");
        }
        request.put("cpOrderId", r.field("cpOrderId"));
        Order order = new Order(NEXT_ORDER.incrementAndGet(), accountId, item, request);
        ORDERS.put(order.id, order);
        String d = r.header("distributor");
        String[] types = googleChannel(d) ? new String[]{"GOOGLE_PLAY_STORE"}
                : d.equals("OVERSEA_HUAWEI") ? new String[]{"HUAWEI_IAP"}
                : d.equals("OVERSEA_ONESTORE") ? new String[]{"ONE_STORE"}
                : d.equals("OPPO") ? new String[]{"OPPO_PAY"}
                : d.equals("VIVO") ? new String[]{"VIVO_PAY"}
                : d.equals("CATAPPULT") ? new String[]{"CATAPPULT_PAY"}
                : cny(r) ? new String[]{"ALI_PAY", "WECHAT_PAY", "WEB_ALI_PAY", "WEB_WECHAT_PAY", "EPOINT_PAY", "MOCK_PAY", "WEB_PAY"}
                : new String[]{"WEB_PAY", "EPOINT_PAY", "MOCK_PAY"};
        JSONArray list = new JSONArray();
        for (int i = 0; i < types.length; i++) {
            list.put(new JSONObject().put("display_name", types[i]).put("sn", i + 1)
                    .put("price", item.getLong("price")).put("currency", item.getString("currency"))
                    .put("formatted_price", item.getString("formatted_price"))
                    .put("action", new JSONObject().put("type", types[i]).put("params", new JSONObject()
                            .put("payload", order.id + ":" + types[i]).put("store_item_id", itemId)
                            .put("webViewMode", "1")))
                    .put("extValues", new JSONObject().put("epointPrice", item.getLong("price"))
                            .put("epointBalance", EPOINTS.getOrDefault(accountId, 0))
                            .put("epointRechargeLink", ConfigRoutes.host(r) + "/pay/epoint/recharge")));
        }
        // the guide shown once a day after a payment: where to ask when the goods do not arrive
        JSONObject guide = new JSONObject().put("title", item.getString("name")).put("content", "Order " + order.id)
                .put("links", new JSONArray().put(new JSONObject().put("type", "customer")
                        .put("link", ConfigRoutes.host(r) + "/customer?order=" + order.id).put("webview", "1")))
                .put("frequencies", new JSONArray().put(new JSONObject().put("period", "day").put("count", 1)));
        String data = new JSONObject().put("list", list).put("rebate", "").put("popup", guide).toString();
        return SdkServerStandIn.ok(new JSONObject().put("gameOrderId", String.valueOf(order.id))
                .put("gameOrderData", AESUtil.encryptAesEcbP5_256_Base64(ORDER_KEY, data)));
    }

    /** The chosen method's payment params, shaped for the channel's client. */
    private static Object payment(SdkServerStandIn.Request r, String accountId) throws Exception {
        Order order = ORDERS.get(Long.parseLong(r.field("gameOrderId")));
        JSONObject data = new JSONObject(AESUtil.decryptAesEcbP5_256_Base64(ORDER_KEY, r.field("gameOrderData")));
        String payload = data.optString("payload");
        if (order == null || !order.accountId.equals(accountId) || !payload.startsWith(order.id + ":")) {
            return SdkServerStandIn.fail(5002, "no such order");
        }
        order.method = payload.substring(payload.indexOf(':') + 1);
        order.paymentId = UUID.randomUUID().toString().replace("-", "");
        BY_PAYMENT.put(order.paymentId, order);
        String host = ConfigRoutes.host(r);
        boolean wechatApp = data.getJSONObject("extValues").optInt("install_wechat") == 1;
        String amount = String.format(Locale.US, "%.2f", order.item.getLong("price") / 100.0);
        JSONObject params = new JSONObject().put("developer_payload", order.paymentId);
        switch (order.method) {
            case "GOOGLE_PLAY_STORE":
                params.put("package_name", r.header("package-name")).put("sku", order.item.getString("id"))
                        .put("type", "1".equals(order.item.getString("type")) ? "inapp" : "subs");
                break;
            case "HUAWEI_IAP":
                params.put("type", "1".equals(order.item.getString("type")) ? "0" : "2");
                break;
            case "ALI_PAY":
                params.put("orderInfo", "app_id=" + r.header("game-id") + "&method=alipay.trade.app.pay&biz_content="
                        + URLEncoder.encode(new JSONObject().put("out_trade_no", order.paymentId).put("total_amount", amount)
                        .put("subject", order.item.getString("name")).toString(), "UTF-8"));
                break;
            case "WECHAT_PAY":
                params.put("appid", "wx" + r.header("game-id")).put("partnerid", r.header("game-id"))
                        .put("prepayid", "wx" + order.paymentId).put("noncestr", order.paymentId.substring(0, 16))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
                        .put("sign", MD5Util.getMD5String(order.paymentId + amount).toUpperCase());
                break;
            case "WEB_WECHAT_PAY":
                if (!wechatApp) {
                    params.put("code_url", "weixin://wxpay/bizpayurl?pr=" + order.paymentId).put("code_expire", 300);
                } else {
                    params.put("mweb_url", host + "/pay/h5/" + order.paymentId).put("referer_domain", host);
                }
                break;
            case "WEB_ALI_PAY":
                params.put("form", "<form action=\"" + host + "/pay/h5/" + order.paymentId + "\" method=\"post\">"
                        + "<input name=\"total_amount\" value=\"" + amount + "\"/></form><script>document.forms[0].submit()</script>");
                break;
            case "OPPO_PAY":
                params.put("callbackUrl", host + "/pay/notify/oppo");
                break;
            case "VIVO_PAY":
                params.put("accessKey", MD5Util.getMD5String(order.paymentId + amount)).put("orderNumber", "vivo" + order.paymentId)
                        .put("itemName", order.item.getString("name"));
                break;
            default:
                params.put("payUrl", host + "/pay/web/" + order.paymentId);
        }
        String paymentData = new JSONObject().put("params", params).toString();
        JSONObject answer = new JSONObject().put("paymentId", order.paymentId)
                .put("paymentData", AESUtil.encryptAesEcbP5_256_Base64(PAYMENT_KEY, paymentData));
        // the OPPO and VIVO clients also read their params beside the encrypted data
        return SdkServerStandIn.ok(order.method.equals("OPPO_PAY") || order.method.equals("VIVO_PAY") ? answer.put("params", params) : answer);
    }

    /**
     * A channel asks whether its payment was made: the order named by payment id (or, for store
     * receipts, by the developer payload in the receipt) is paid only when the channel reported it
     * paid; E-points are paid from the account's balance.
     */
    private static Object validate(String channel, SdkServerStandIn.Request r) throws Exception {
        String accountId = account(r);
        if (accountId == null) {
            return notLoggedIn();
        }
        String receipt = r.field(channel.equals("google") ? "purchase_data" : channel.equals("hms") ? "inAppPurchaseData" : "purchaseToken");
        String paymentId = r.field("payment_id").isEmpty() ? r.field("paymentId") : r.field("payment_id");
        if (paymentId.isEmpty() && !receipt.isEmpty()) {
            JSONObject data = receipt.startsWith("{") ? new JSONObject(receipt) : new JSONObject();
            paymentId = data.optString("obfuscatedAccountId", data.optString("developerPayload", receipt));
        }
        Order order = BY_PAYMENT.get(paymentId);
        for (Order o : channel.equals("onestore") ? ORDERS.values() : new ArrayList<Order>()) {
            // a ONE store token names no order: the account's latest ONE store order of the product
            if (o.accountId.equals(accountId) && "ONE_STORE".equals(o.method) && o.item.optString("id").equals(r.field("productId"))
                    && (order == null || o.id > order.id)) {
                order = o;
            }
        }
        if (order == null || !order.accountId.equals(accountId)) {
            return SdkServerStandIn.fail(5012, "no such payment");
        }
        if (order.paidTime == 0) {
            long price = order.item.getLong("price");
            if (channel.equals("epoint") ? EPOINTS.getOrDefault(accountId, 0) < price : !paid) {
                return SdkServerStandIn.fail(5013, channel.equals("epoint") ? "not enough E-points" : "payment not made");
            }
            if (channel.equals("epoint")) {
                EPOINTS.merge(accountId, (int) -price, Integer::sum);
            }
            order.paidTime = System.currentTimeMillis();
            if ("CNY".equals(order.item.getString("currency"))) {
                RealnameRoutes.paid(accountId, (int) (price / 100));
            }
            order.receipt = receipt.isEmpty() ? null : receipt;
        }
        return SdkServerStandIn.ok(new JSONObject().put("gameOrderId", String.valueOf(order.id)));
    }

    private static List<Order> paidOrders(String accountId) {
        List<Order> orders = new ArrayList<>();
        for (Order order : ORDERS.values()) {
            if (order.accountId.equals(accountId) && order.paidTime > 0) {
                orders.add(order);
            }
        }
        orders.sort((a, b) -> Long.compare(a.id, b.id));
        return orders;
    }

    private static JSONObject subscription(Order order) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("item_id", order.item.getString("id")).put("game_order_id", String.valueOf(order.id))
                .put("valid_time_ms", order.paidTime).put("invalid_time_ms", order.paidTime + MONTH_MS)
                .put("state", now < order.paidTime + MONTH_MS ? 1 : 0);
    }

    /** pay/items: the account's paid consumables and subscriptions, signed as the client checks. */
    private static Object items(SdkServerStandIn.Request r) throws Exception {
        String accountId = account(r);
        if (accountId == null) {
            return notLoggedIn();
        }
        JSONArray consumables = new JSONArray();
        JSONArray subscriptions = new JSONArray();
        for (Order order : paidOrders(accountId)) {
            if ("1".equals(order.item.getString("type"))) {
                JSONObject payload = order.request;
                consumables.put(new JSONObject().put("item_id", order.item.getString("id"))
                        .put("game_order_id", String.valueOf(order.id)).put("purchase_time_ms", order.paidTime)
                        .put("consume_time_ms", order.consumeTime).put("consume_state", order.consumeTime > 0 ? 1 : 0)
                        .put("cp_order_id", payload.optString("cpOrderId")).put("cp_extra_data", payload.optString("cpExtraData")));
            } else {
                subscriptions.put(subscription(order));
            }
        }
        JSONObject data = new JSONObject().put("consumable_items", consumables).put("subscriptions", subscriptions);
        JSONObject answer = SdkServerStandIn.ok(data);
        data.put("sign", WebUtil.encryptSHA256ReturnSign(new JSONObject(answer.toString()), "secret", "YOUR_SIGN_SECRET"));
        return answer;
    }

    /** pay/consume: a paid, unconsumed consumable of the account is marked consumed. */
    private static Object consume(SdkServerStandIn.Request r) throws Exception {
        String accountId = account(r);
        if (accountId == null) {
            return notLoggedIn();
        }
        Order order = ORDERS.get(Long.parseLong("0" + r.field("game_order_id").replaceAll("\\D", "")));
        if (order == null || !order.accountId.equals(accountId) || order.paidTime == 0 || order.consumeTime > 0
                || !"1".equals(order.item.getString("type"))) {
            return SdkServerStandIn.fail(5014, "order " + r.field("game_order_id") + " cannot be consumed");
        }
        order.consumeTime = System.currentTimeMillis();
        return SdkServerStandIn.ok(new JSONObject().put("game_order_id", String.valueOf(order.id)));
    }

    /** pay/subscription/query: the subscription bought with this store receipt. */
    private static Object querySubscription(SdkServerStandIn.Request r) throws Exception {
        for (Order order : ORDERS.values()) {
            if (order.receipt != null && order.receipt.equals(r.field("receipt")) && !"1".equals(order.item.getString("type"))) {
                return SdkServerStandIn.ok(new JSONObject().put("subscription", subscription(order)));
            }
        }
        return SdkServerStandIn.fail(5012, "no subscription for this receipt");
    }

    /** pay/record: the account's paid orders not listed before, each listed once. */
    private static Object record(SdkServerStandIn.Request r) throws Exception {
        String accountId = account(r);
        if (accountId == null) {
            return notLoggedIn();
        }
        JSONArray records = new JSONArray();
        for (Order order : paidOrders(accountId)) {
            if (!order.reported) {
                order.reported = true;
                records.put(new JSONObject().put("itemId", order.item.getString("id"))
                        .put("contentType", Integer.parseInt(order.item.getString("type")))
                        .put("content", order.item.getString("name")).put("price", order.item.getLong("price"))
                        .put("currency", order.item.getString("currency")).put("usd", order.item.getDouble("usd"))
                        .put("quantity", 1).put("orderId", order.id).put("paymentMethod", order.method));
            }
        }
        return SdkServerStandIn.ok(new JSONObject().put("paymentRecordInfoList", records));
    }
}
