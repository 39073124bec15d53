/*
 * Exposes the Branelin SDK to a game engine through static methods. Entry points that need an
 * activity read the one held in LifeCycleBridge.mActivity and call the SDK core, login, payment or
 * events API. Where the SDK answers asynchronously, the result or error is turned into a JSON
 * string and passed to LifeCycleBridge.callBackToUnity, always with the same receiver name and a
 * method name for each outcome. Errors become a flat object, access tokens become an object with
 * optional linked-account codes, and item lists become arrays whose elements are themselves JSON
 * strings. Every serializer catches its own exceptions and falls back to an empty string or an
 * empty object instead of throwing.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.IPublic;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so the only shared state is the isDebug flag
 * and the activity that LifeCycleBridge holds.
 */
@Deprecated
public class BranelinUnityPlugin implements IPublic {

    /**
     * Holds the last value passed to showDebugLog.
     */
    private static boolean isDebug;

    /**
     * Returns the same object as getActivityContext, typed as Context. Both read
     * LifeCycleBridge.mActivity at call time, so they reflect whatever activity the bridge holds
     * at that moment.
     */
    public static Context getContext() {
        return LifeCycleBridge.mActivity;
    }

    public static Activity getActivityContext() {
        return LifeCycleBridge.mActivity;
    }

    /**
     * Sets LogUtil to info level when print is true and to error level otherwise, and records the
     * flag in isDebug.
     */
    public static void showDebugLog(boolean print) {
        isDebug = print;
        LogUtil.setLevel(print ? LogUtil.Log_Level_Info : LogUtil.Log_Level_Error);
    }

    /**
     * Starts SDK initialization only when isMO is false; when it is true only the log line runs
     * and no result is ever sent back. A null or empty version is replaced by "0" before the
     * configuration is built.
     */
    public static void init(String gameContentVersion, boolean isMO) {
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + gameContentVersion + "--isMO:" + isMO);
        if (gameContentVersion == null || gameContentVersion.length() == 0) {
            gameContentVersion = "0";
        }

        if (!isMO) {

            // The result arrives asynchronously. Success sends the literal success to
            // sdkInitSuccess, and failure sends the error JSON to sdkInitFailed.
            BranelinSDKCore.getInstance().SDKInit(LifeCycleBridge.mActivity, new BranelinSDKConfiguration(gameContentVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {
                @Override
                public void success(BranelinSDKInitResult info) {
                    Log.i("LManager", "BranelinUnityPlugin-init-success");
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkInitSuccess", "success");
                }

                @Override
                public void failure(BranelinSDKError error) {
                    Log.i("LManager", "BranelinUnityPlugin-init-failure");
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkInitFailed", BranelinSDKErrorToJson(error));
                }
            });

        }

    }


    /**
     * Delegates with isMO set to false, so this overload always requests initialization. Its own
     * log line runs once the request is issued, which may be before the result arrives.
     */
    public static void init(String gameContentVersion) {
        init(gameContentVersion, false);
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + gameContentVersion);
    }


    /**
     * Flattens an error into five fields taken from the error, plus an exception field. A null
     * error throws on the first put; the exception is caught and the empty object is returned as
     * {}, so the method never returns null.
     */
    public static String BranelinSDKErrorToJson(BranelinSDKError error) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorDomain", error.getErrorDomain());
            jsonObject.put("domainCode", error.getDomainCode());
            jsonObject.put("domainMessage", error.getDomainMessage());
            jsonObject.put("clientCode", error.getClientCode());
            jsonObject.put("clientMessage", error.getClientMessage());
            // Uses the whole error's toString, not only the attached exception's text, when an
            // exception is present, and an empty string otherwise.
            jsonObject.put("exception", null != error.getException() ? error.toString() : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Runs automatic login-and-link with the Unknow account type. On success the token is
     * serialized and sent to sdkLoginSuccess; on failure the error JSON goes to sdkLoginFailed.
     */
    public static void login() {
        Log.i("LManager", "Plugin-login");
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(LifeCycleBridge.mActivity, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult loginResult) {
                // If reading the token or handing it off throws, the exception is printed and no
                // callback reaches the engine.
                try {
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkLoginSuccess", AccessTokenToJsonStr(loginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity("MopubManager", "sdkLoginFailed", BranelinSDKErrorToJson(error));
            }
        });
    }


    /**
     * Follows the same login-and-link flow but gives Google Play priority. The receiver method
     * names sdkLinkGameCenterSuccess and sdkLinkGameCenterSuccessFailed are used exactly as
     * written and must match the engine side.
     */
    public static void linkGoogle() {
        Log.i("LManager", "linkGoogle");
        // If the call throws, the exception is logged and printed, and the engine receives no
        // callback.
        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(getActivityContext(), new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult info) {
                    Log.i("LManager", "linkGoogle-success-callback");
                    String result = AccessTokenToJsonStr(info.getAccessToken());
                    Log.i("LManager", "linkGoogle-success-callback--result");
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkLinkGameCenterSuccess", result);
                    Log.i("LManager", "linkGoogle-success-callback--finish");
                }

                @Override
                public void failure(BranelinSDKError error) {
                    Log.i("LManager", "linkGoogle-failure-callback");
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkLinkGameCenterSuccessFailed", BranelinSDKErrorToJson(error));
                }
            });
        } catch (Exception e) {
            Log.i("LManager", "linkGoogle-e1");
            e.printStackTrace();
        }
    }


    /**
     * Builds role info from the activity and the five string fields, then sets the chapter.
     * combatValue and pointValue are attached as boxed Integers in the ext map before the role is
     * reported to the core. Nothing is sent back to the engine.
     */
    public static void onRoleLoaded(String roleId, String roleName, String roleLevel, String realmId, String realmName, String chapter, int combatValue, int pointValue) {
        BranelinSDKRoleInfo roleInfo = new BranelinSDKRoleInfo(LifeCycleBridge.mActivity, roleId, roleName, roleLevel, realmId, realmName);
        roleInfo.setChapter(chapter);

        Map<String, Number> map = new HashMap<String, Number>();
        map.put("combatValue", combatValue);
        map.put("pointValue", pointValue);
        roleInfo.setExt(map);

        BranelinSDKCore.getInstance().onRoleLoaded(roleInfo);
    }

    /**
     * Asks the core to exit. Only a success result finishes the activity; a failure is ignored and
     * the game keeps running.
     */
    public static void exitGame() {
        BranelinSDKCore.getInstance().exitGame(LifeCycleBridge.mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.mActivity.finish();
            }

            @Override
            public void failure(BranelinSDKError error) {

            }
        });
    }


    /**
     * Writes accountID, sessionToken, an optional array of linked-account codes and
     * lastLoginTimestamp. With device and Google accounts linked, the array is [1,3]. With nothing
     * linked, or with a null linked-account object, the key is left out. A null token throws on
     * getUid; the exception is caught and the method returns an empty string instead of JSON.
     */
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken currentToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountID", currentToken.getUid());
            jsonObject.put("sessionToken", currentToken.getSessionToken());

            BranelinSDKLinkedAccount BranelinSDKLinkedAccount = currentToken.getLinkedAccount();
            if(BranelinSDKLinkedAccount != null) {
                BranelinSDKThirdPartyAccount device = BranelinSDKLinkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount google = BranelinSDKLinkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknow = BranelinSDKLinkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);


                // codes of the linked account types: 1 device, 3 google, 0 unknown
                JSONArray jsonArray = new JSONArray();
                // Codes are appended in a fixed order, device then Google then unknown, no matter
                // which account was linked first.
                if (device != null) {
                    jsonArray.put(1);
                }
                if (google != null) {
                    jsonArray.put(3);
                }
                if (unknow != null) {
                    jsonArray.put(0);
                }

                if (jsonArray.length() != 0) {
                    jsonObject.put("BranelinSdkLinkedAccount", jsonArray);
                }
            }

            jsonObject.put("lastLoginTimestamp", currentToken.getLastLoginTimestamp());
            LogUtil.e("currentToken" + currentToken.getUid());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Registers a listener with null as its first argument. Each time the listener fires, the list
     * is serialized and pushed to unconsumedItemUpdated.
     */
    public static void setUnconsumedItemUpdatedListener() {
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> unconsumedItems) {
                LifeCycleBridge.callBackToUnity("MopubManager", "unconsumedItemUpdated", purchasedItemListToJsonStr(unconsumedItems));
            }
        });
    }


    /**
     * Each item becomes an object with five fields, but the array receives that object's string
     * form. The output is therefore an array of JSON strings, for example ["{\"itemID\":...}"],
     * which the receiver must decode twice. An empty list gives []. A null list throws, is caught,
     * and gives the empty string.
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> purchases) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKPurchasedItem purchase : purchases) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemID", purchase.getItemID());
                jsonObject.put("sdkOrderID", purchase.getSdkOrderID());
                jsonObject.put("purchaseTimeMS", purchase.getPurchaseDate());
                jsonObject.put("consumeTimeMS", purchase.getConsumeDate());
                jsonObject.put("consumeState", purchase.getConsumeState());
                jsonArray.put(jsonObject.toString());
            }

            LogUtil.e("unconsumedItemUpdated：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Registers a subscription listener the same way; each update goes to subscriptionItemUpdated
     * as an array of JSON strings.
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> purchaseds) {
                LifeCycleBridge.callBackToUnity("MopubManager", "subscriptionItemUpdated", subscriptionItemListToJsonStr(purchaseds));
            }
        });
    }


    /**
     * Subscription items carry validTimeMS, invalidTimeMS and state in place of the purchase and
     * consume fields. Nesting, empty-list and null handling match purchasedItemListToJsonStr.
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> purchases) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKSubscriptionItem item : purchases) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemID", item.getItemID());
                jsonObject.put("sdkOrderID", item.getSdkOrderID());
                jsonObject.put("validTimeMS", item.getValidTime());
                jsonObject.put("invalidTimeMS", item.getInvalidTime());
                jsonObject.put("state", item.getState());
                jsonArray.put(jsonObject.toString());
            }

            LogUtil.e("subscriptionItemUpdated：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Passes null as the first argument. The list goes to fetchPaymentItemDetailsSuccess and the
     * error JSON to fetchPaymentItemDetailsFailed.
     */
    public static void fetchPaymentItemDetails() {
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> list) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(list));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Writes six fields per item and stores each as a string element, as the other list
     * serializers do, but writes no log line.
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> list) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKPaymentItemDetails item : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemID", item.getItemID());
                jsonObject.put("displayName", item.getDisplayName());
                jsonObject.put("price", item.getPrice());
                jsonObject.put("currency", item.getCurrency());
                jsonObject.put("formattedPrice", item.getFormattedPrice());
                jsonObject.put("type", item.getType());
                jsonArray.put(jsonObject.toString());
            }
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The success and failure receivers use different naming styles, fetchUnconsumedPurchasedItems
     * and fetchUnconsumedPurchasedItemFailedDelegate, and both must match the engine side.
     */
    public static void fetchUnconsumedPurchasedItems() {
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> list) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchUnconsumedPurchasedItems", unconsumedPurchasedItemsToJsonStr(list));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }


    /**
     * Produces the same output as purchasedItemListToJsonStr; only the log tag differs.
     */
    private static String unconsumedPurchasedItemsToJsonStr(List<BranelinSDKPurchasedItem> list) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKPurchasedItem item : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemID", item.getItemID());
                jsonObject.put("sdkOrderID", item.getSdkOrderID());
                jsonObject.put("purchaseTimeMS", item.getPurchaseDate());
                jsonObject.put("consumeTimeMS", item.getConsumeDate());
                jsonObject.put("consumeState", item.getConsumeState());
                jsonArray.put(jsonObject.toString());
            }

            LogUtil.e("unconsumedPurchasedItems：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Matches subscriptionItemListToJsonStr field for field; only the log tag differs.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> list) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKSubscriptionItem item : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemID", item.getItemID());
                jsonObject.put("sdkOrderID", item.getSdkOrderID());
                jsonObject.put("validTimeMS", item.getValidTime());
                jsonObject.put("invalidTimeMS", item.getInvalidTime());
                jsonObject.put("state", item.getState());
                jsonArray.put(jsonObject.toString());
            }

            LogUtil.e("subscriptionPurchasedItems：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Reuses unconsumedPurchasedItemsToJsonStr, so each returned item is sent with the same five
     * fields, consumeState included.
     */
    public static void fetchAllPurchasedItems() {
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> list) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchAllPurchasedItems", unconsumedPurchasedItemsToJsonStr(list));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The subscription list is serialized by subscriptionPurchasedItemsToJsonStr and sent to
     * fetchAllPurchasedSubscriptionItems; errors go to the FailedDelegate method.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> list) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(list));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(error));

            }
        });
    }


    /**
     * A successful restore carries no data, only the literal success; a failure sends the error
     * JSON.
     */
    public static void restoreSubscription() {
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                LifeCycleBridge.callBackToUnity("MopubManager", "restoreSubscriptionSuccess", "success");
            }

            @Override
            public void restoreFailed(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity("MopubManager", "restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
            }
        });
    }


    /**
     * Hands the order ID to the payment manager and sends no result to the engine.
     */
    public static void consumePurchase(String sdkOrderID) {
        BranelinSDKPaymentManager.getInstance().consumePurchase(sdkOrderID);
    }

    /**
     * Builds payment info from the item, the caller's order ID and the character and server
     * details; the remaining numeric and null arguments are fixed. The constructor receives
     * serverID before serverName, the reverse of this method's parameter order.
     */
    public static void startPayment(final String itemID, final String cpOrderID, final String characterName, final String characterID, final String serverName, final String serverID) {

        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null, characterName, characterID, serverID, serverName, 0);
        // Only processing and failure are reported to the engine. Processing sends the payment
        // info JSON to paymentProcessing.
        BranelinSDKPaymentManager.getInstance().startPayment(LifeCycleBridge.mActivity, paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo info) {
                LifeCycleBridge.callBackToUnity("MopubManager", "paymentProcessing", paymentInfoToJsonStr(info));
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity("MopubManager", "paymentFailed", BranelinSDKErrorWithExtraDataTOJson(info, error));
            }
        });
    }

    /**
     * If paymentInfoToJsonStr fails, paymentInfo holds an empty string while BranelinSDKError is
     * still filled in.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo info, BranelinSDKError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both values are already serialized JSON, so they are stored as string fields. The
            // receiver gets {"BranelinSDKError":"{...}","paymentInfo":"{...}"} and must decode
            // each field again.
            jsonObject.put("BranelinSDKError", BranelinSDKErrorToJson(error));
            jsonObject.put("paymentInfo", paymentInfoToJsonStr(info));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Writes nine fields from the payment info. Any exception, including a null paymentInfo, is
     * swallowed without a log, and the method returns the empty string.
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo paymentInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemID", paymentInfo.getItemID());
            jsonObject.put("cpOrderID", paymentInfo.getCpOrderID());
            jsonObject.put("sdkOrderID", paymentInfo.getSdkOrderID());
            jsonObject.put("price", paymentInfo.getPrice());
            jsonObject.put("currency", paymentInfo.getCurrency());
            jsonObject.put("characterName", paymentInfo.getCharacterName());
            jsonObject.put("characterID", paymentInfo.getCharacterID());
            jsonObject.put("serverName", paymentInfo.getServerName());
            jsonObject.put("serverID", paymentInfo.getServerID());
            return jsonObject.toString();
        } catch (Exception e) {

        }

        return "";
    }


    /**
     * Reads the SDK's current token and serializes it synchronously. If the token is null, the
     * caller gets an empty string rather than JSON.
     */
    public static String currentAccessToken() {
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        return AccessTokenToJsonStr(accessToken);
    }


    /**
     * This method and the log methods after it pass their arguments unchanged to BranelinSDKEvents
     * and send nothing back to the engine.
     */
    public static void logPlayerInfo(String characterName, String characterID, int characterLevel, String serverName, String serverID) {
        BranelinSDKEvents.logPlayerInfo(characterName, characterID, characterLevel, serverName, serverID);
    }

    public static void logCustomEvent(String eventName, Map<String, String> eventParams) {
        BranelinSDKEvents.logCustomEvent(eventName, eventParams);
    }

    public static void logStartLevel(String levelName) {
        BranelinSDKEvents.logStartLevel(levelName);
    }

    public static void logFinishLevel(String levelName) {
        BranelinSDKEvents.logFinishLevel(levelName);
    }

    public static void logUnlockLevel(String levelName) {
        BranelinSDKEvents.logUnlockLevel(levelName);
    }

    public static void logSkipLevel(String levelName) {
        BranelinSDKEvents.logSkipLevel(levelName);
    }

    public static void logSkinUsed(String skinName) {
        BranelinSDKEvents.logSkinUsed(skinName);
    }

    public static void logAdEntrancePresent(String name) {
        BranelinSDKEvents.logAdEntrancePresent(name);
    }

    /**
     * Copies each entry of a string map into a flat JSON object. If an exception occurs, it is
     * logged under LManager and the entries copied so far are returned; a null map gives {}.
     */
    private static String mapParamsToJson(Map<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

            Map.Entry<String, String> entry;
            while (iter.hasNext()) {
                entry = iter.next();
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Log.e("LManager", "BranelinUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Passes the current activity to the core and returns the core's boolean directly, as
     * openRatingView below does.
     */
    public static boolean openJoinChatGroup() {
        return BranelinSDKCore.getInstance().openJoinChatGroup(LifeCycleBridge.mActivity);
    }

    public static boolean openRatingView() {
        return BranelinSDKCore.getInstance().openRatingView(LifeCycleBridge.mActivity);
    }

    /**
     * Fetches nothing itself; it installs a listener on BranelinSDKCore. Data reaches
     * aFInstallConversionData only when the core calls onInstallConversionDataLoaded, as a flat
     * object built by mapParamsToJson.
     */
    public static void getAFInstallConversionData() {
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                LifeCycleBridge.callBackToUnity("MopubManager", "aFInstallConversionData", BranelinUnityPlugin.mapParamsToJson(map));
            }
        });
    }

    /**
     * Returns, synchronously and without a callback, the distributor string that
     * SubSDKConfigManager resolves for the current activity.
     */
    public static String getAppDistributor() {
        return SubSDKConfigManager.getInstance().getFinalDistributor(LifeCycleBridge.mActivity);
    }
}
