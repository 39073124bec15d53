/*
 * Requests the list of payment methods for an in-game purchase and reports it through
 * GetPaymentMethodsListener. getPaymentMethods first has getRequestBodyStringNew build a JSON body
 * whose item and character data travel AES-encrypted in the cpItemData field. It then sends that
 * body through the purchase Retrofit service, with a header sign computed from the same body
 * string. On success, the gameOrderData field of the response data is decrypted with a key derived
 * the same way as for the request, parsed into a BranelinSDKPaymentConfig, and passed on with the
 * gameOrderId the server returned. getRequestBodyString builds a different, unencrypted body with
 * snake_case keys.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.CreatePaymentRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentConfig;

import org.json.JSONObject;

public class CmdPurchaseGetPaymentMethods {

    /**
     * Callback through which getPaymentMethods reports its outcome. onSucceed carries the order id
     * read from the server response rather than the one passed in. onFail carries a
     * BranelinSDKError whose client message and error domain tell which stage failed.
     */
    public interface GetPaymentMethodsListener {
        /**
         * 获取paymentMethodPayload成功
         *
         * @param gameOrderId          游戏服务器返回的唯一订单号
         * @param paymentMethodPayload 获取到的支付方式数据
         */
        void onSucceed(String gameOrderId, BranelinSDKPaymentConfig paymentMethodPayload);

        /**
         * 获取paymentMethodPayload失败
         *
         */
        void onFail(BranelinSDKError error);

    }

    /**
     * The body is built before anything is sent, so a body that cannot be built ends the call here
     * with a client-domain error and no network traffic. Every later outcome arrives on the
     * Retrofit callback below.
     */
    public void getPaymentMethods(final GetPaymentMethodsListener mCmdGetPaymentMethodsListener,String gameOrderId,
                                  String cpOrderId,
                                  String itemId,
                                  long itemPrice,
                                  String itemCurrency,
                                  int itemType,
                                  String characterName,
                                  String characterId,
                                  String serverId,
                                  String serverName,
                                  String cpExtraData,
                                  int level,
                                  int days,
                                  String productId
    ) {

        String zqxRequestBody = null;
        if (mCmdGetPaymentMethodsListener != null) {
            // 业务请求参数异常回调
            try {
                zqxRequestBody = getRequestBodyStringNew(gameOrderId,cpOrderId,itemId,itemPrice,itemCurrency,itemType,characterName,characterId,serverId,serverName,cpExtraData,level,days,productId);
                // An empty string and a thrown exception end the same way, so callers can tell
                // them apart only through the attached exception.
                if (TextUtils.isEmpty(zqxRequestBody)) {
                    mCmdGetPaymentMethodsListener.onFail(BranelinSDKError.newBuilder(10029).setClientMessage("purchaseGetPaymentMethodsNetworkError").setException(new Exception("requestBody is null")).setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
            } catch (Exception e) {
                mCmdGetPaymentMethodsListener.onFail(BranelinSDKError.newBuilder(10029).setClientMessage("purchaseGetPaymentMethodsNetworkError").setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }
        }


        // The same body string is passed to getHeaderSign and sent as the request body, so it must
        // not be changed between signing and sending. The final argument 1 is handed to the retry
        // helper together with the RetryCallback below.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getPurchaseRetrofit().create(CreatePaymentRequest.class).createPayment(
                        HeaderManager.getInstance().getHeaderSign(zqxRequestBody),
                        zqxRequestBody
                ),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // Failures are checked in layers: HTTP status first (100009), then the
                        // server state inside the body and the parsing of its data (both 100008),
                        // while transport errors go to onFailure (100010).
                        if (response.isSuccessful()) {
                            //判断接口返回code是否为成功
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                if (mCmdGetPaymentMethodsListener != null) {
                                    try {
                                        // Response data is expected to be a JSON object holding
                                        // the encrypted gameOrderData string and a plain
                                        // gameOrderId. getString throws if either key is missing,
                                        // which lands in the catch below as a parse error.
                                        JSONObject httpResponse = new JSONObject(response.body().getData());
                                        String encdataStr = httpResponse.getString("gameOrderData");
                                        // The key is the lowercased MD5 string of a fixed seed,
                                        // derived exactly as in getRequestBodyStringNew, so the
                                        // request and the response use one key.
                                        String key = MD5Util.getMD5String("YOUR_AES_KEY_SEED").toLowerCase();
                                        String decodeData = "";
                                        // If decryption throws, decodeData stays empty. The
                                        // JSONObject constructor on the next step then throws, and
                                        // the outer catch reports
                                        // purchaseGetPaymentMethodsParseJsonError.
                                        try {
                                            decodeData = AESUtil.decryptAesEcbP5_256_Base64(key,encdataStr);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        BranelinSDKPaymentConfig paymentMethodPayload = new BranelinSDKPaymentConfig(new JSONObject(decodeData));
                                        // A config that parses but lists no methods is reported as
                                        // purchaseGetPaymentMethodsItemsIsNullError instead of
                                        // reaching onSucceed.
                                        if (paymentMethodPayload.getMethodsList().size() == 0)
                                            mCmdGetPaymentMethodsListener.onFail(BranelinSDKError.newBuilder(100008).setClientMessage("purchaseGetPaymentMethodsItemsIsNullError").setException(new Exception("Please check the background configuration")).setErrorDomain("SDKErrorDomainSDKServer").build());
                                        else
                                            mCmdGetPaymentMethodsListener.onSucceed(httpResponse.getString("gameOrderId"), paymentMethodPayload);
                                    } catch (Exception e) {
                                        // 返回信息解析失败异常回调
                                        mCmdGetPaymentMethodsListener.onFail(BranelinSDKError.newBuilder(100008).setClientMessage("purchaseGetPaymentMethodsParseJsonError").setException(e).setErrorDomain("SDKErrorDomainSDKServer").build());
                                        return;
                                    }
                                }
                            } else {
                                // code不是预期的成功状态异常回调
                                if (mCmdGetPaymentMethodsListener != null) {
                                    // The server's own state code and message are forwarded as the
                                    // domain code and message, so the caller can see why the
                                    // server refused.
                                    mCmdGetPaymentMethodsListener.onFail(BranelinSDKError.newBuilder(100008).setClientMessage("purchaseGetPaymentMethodsNetworkError").setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg()).setErrorDomain("SDKErrorDomainSDKServer").build());
                                    return;
                                }

                            }
                        } else {
                            // http请求异常回调
                            if (mCmdGetPaymentMethodsListener != null) {
                                // For a non-2xx status the HTTP code becomes the domain code. The
                                // body's toString text is the message when a body exists, and an
                                // empty string is used otherwise.
                                mCmdGetPaymentMethodsListener.onFail(BranelinSDKError.newBuilder(100009).setClientMessage("purchaseGetPaymentMethodsNetworkError").setDomainCode(response.code()).setDomainMessage(response.body()!=null?response.body().toString():"").setErrorDomain("SDKErrorDomainSDKServer").build());
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Covers transport errors where no HTTP response exists; the throwable is
                        // attached to the reported error.
                        t.printStackTrace();
                        // http请求失败回调
                        if (mCmdGetPaymentMethodsListener != null) {
                            mCmdGetPaymentMethodsListener.onFail(BranelinSDKError.newBuilder(100010).setClientMessage("purchaseGetPaymentMethodsNetworkError").setException(t).setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int tryTimes) {
                        // Returns zero for every attempt, so the retry helper is given no delay
                        // between tries.
                        return 0L;
                    }

                    // Left empty, so nothing reaches the listener from this retry hook.
                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {
                    }
                },1);
    }

    /**
     * Builds an unencrypted request body: game_order_id and cp_order_id at the top, the item under
     * item, character details plus online duration under character_info, then timestamp and
     * cp_extra_data. The JSON is logged before WebUtil.encryptMD5WithNetworkHeader runs.
     */
    public String getRequestBodyString(String gameOrderId,
                                    String cpOrderId,
                                    String itemId,
                                    long itemPrice,
                                    String itemCurrency,
                                    int itemType,
                                    String characterName,
                                    String characterId,
                                    String serverId,
                                    String serverName,
                                    String cpExtraData,
                                    int level,
                                    int days) throws Exception{
        JSONObject requestBodyJson = new JSONObject();
        requestBodyJson.put("game_order_id", gameOrderId);
        requestBodyJson.put("cp_order_id", cpOrderId);
        JSONObject itemJson = new JSONObject();

        itemJson.put("id", itemId);

        // A zero price and a blank currency are left out rather than sent. For example, itemPrice
        // 0 with currency "USD" yields an item object with id, currency and type but no price.
        if (itemPrice != 0) {
            itemJson.put("price", itemPrice);
        }
        if (!StringUtil.isBlank(itemCurrency)) {
            itemJson.put("currency", itemCurrency);
        }

        itemJson.put("type",itemType);
        requestBodyJson.put("item", itemJson);
        JSONObject infoJson = new JSONObject();
        infoJson.put("character_name", characterName);
        infoJson.put("character_id", characterId);
        infoJson.put("server_id", serverId);
        infoJson.put("server_name", serverName);
        infoJson.put("level", level);
        // Read at build time, so duration reflects the moment the body is built.
        long longTime = JMData.getOnlineTime();
        infoJson.put("duration", longTime);
        infoJson.put("days", days);

        requestBodyJson.put("character_info", infoJson);

        // Seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
        requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
        requestBodyJson.put("cp_extra_data", cpExtraData);

        LogUtil.d("getPaymentMethods---requestBody:"+requestBodyJson);

        // Its return value is ignored, so any effect it has must land on requestBodyJson itself.
        // It therefore runs after every field is in place and before toString serializes the
        // object.
        WebUtil.encryptMD5WithNetworkHeader(requestBodyJson);
        return requestBodyJson.toString();

    }

    /**
     * Builds the body actually sent by getPaymentMethods. Only timestamp, cpOrderId and cpItemData
     * appear in clear; characterInfo, item, cpExtraData and productId are gathered in payloadJson
     * and sent encrypted as cpItemData.
     */
    public String getRequestBodyStringNew(String gameOrderId,
                                                     String cpOrderId,
                                                     String itemId,
                                                     long itemPrice,
                                                     String itemCurrency,
                                                     int itemType,
                                                     String characterName,
                                                     String characterId,
                                                     String serverId,
                                                     String serverName,
                                                     String cpExtraData,
                                                     int level,
                                                     int days,
                                                     String productId) throws Exception{
        JSONObject requestBodyJson = new JSONObject();
        requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
        requestBodyJson.put("cpOrderId", cpOrderId);

        JSONObject payloadJson = new JSONObject();

        JSONObject itemJson = new JSONObject();

        JSONObject infoJson = new JSONObject();
        infoJson.put("character_name", characterName);
        infoJson.put("character_id", characterId);
        infoJson.put("server_id", serverId);
        infoJson.put("server_name", serverName);
        infoJson.put("level", level);
        long longTime = JMData.getOnlineTime();
        infoJson.put("duration", longTime);
        infoJson.put("days", days);

        payloadJson.put("characterInfo", infoJson);


        itemJson.put("id", itemId);

        // Same omission rules as getRequestBodyString: a price of 0 and a blank currency produce
        // no key.
        if (itemPrice != 0) {
            itemJson.put("price", itemPrice);
        }
        if (!StringUtil.isBlank(itemCurrency)) {
            itemJson.put("currency", itemCurrency);
        }

        itemJson.put("type",itemType);
        payloadJson.put("item", itemJson);

        payloadJson.put("cpExtraData", cpExtraData);
        payloadJson.put("productId", productId);


        String encodeData = "";
        // This derivation must stay identical to the one in onResponse, which decrypts the
        // server's answer with it.
        String key = MD5Util.getMD5String("YOUR_AES_KEY_SEED").toLowerCase();
        try {
            encodeData = AESUtil.encryptAesEcbP5_256_Base64(key,payloadJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        requestBodyJson.put("cpItemData", encodeData);
        // Runs last, so whatever it does to requestBodyJson also covers the cpItemData field.
        WebUtil.encryptMD5WithNetworkHeader(requestBodyJson);
        return requestBodyJson.toString();

    }

}
