/*
 * Builds the JSON payload that the customer service web page receives. It starts from the sub-SDK
 * config info and adds the device id, login state, the last character and server, the mapped
 * locale, the transit page flags, device details, and the email and custom map held in
 * CSerManager's static fields. It also turns event JSON text reported by the page into a map and
 * logs it as a custom SDK event.
 */
package com.branelin.sdk.customer;

import android.content.Context;
import android.os.Build;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.JsonUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CSerDataModel {

    /**
     * 使用JSON的方式存储SDK的信息，传给客服SDK
     *
     * @param context 上下文
     * @return SDK信息 JSON
     */
    static JSONObject createSDKInfoByJSON(Context context, boolean showTransitPage, String transitPageType) {
        // The config object is filled in place and returned as is, so any key it already holds
        // stays unless a later put uses the same name.
        JSONObject sdkInfo = SubSDKConfigManager.getInstance().getSDKInfoJson(context);
        try {
            sdkInfo.put("puid", Puid.getPuid(context));
            CommonAccount currentAccount = CommonLoginManager.getInstance().getCurrentAccount();
            if (currentAccount != null) {
                // A custom uid set on ModuleAnalysis wins over the account's game account id; the
                // id and session token are added only while an account is logged in.
                sdkInfo.put("account_id", ModuleAnalysis.getCustomUid() != null ? ModuleAnalysis.getCustomUid() : currentAccount.getGameAccountId());
                sdkInfo.put("access_token", currentAccount.getSessionToken());
            }
            CharacterStartInfo characterStartInfo = new CharacterStartInfo(context);
            // Character and server fields are present only when a previous character record
            // exists, so the page has to cope with them being absent.
            if (characterStartInfo.hasHistoryCharacterInfo()) {
                sdkInfo.put("character_name", characterStartInfo.getCharacterName());
                sdkInfo.put("character_id", characterStartInfo.getCharacterId());
                sdkInfo.put("character_level", characterStartInfo.getCharacterLevel());
                sdkInfo.put("server_name", characterStartInfo.getServerName());
                sdkInfo.put("server_id", characterStartInfo.getServerId());
            }
            // Flags are sent as the strings "true" or "false" rather than JSON booleans;
            // show_transit_page is built the same way through String.valueOf.
            sdkInfo.put("is_login", currentAccount != null ? "true" : "false");
            sdkInfo.put("language", getLanguageEnv());
            sdkInfo.put("show_transit_page", String.valueOf(showTransitPage));
            // transitPageType is null when no transit page was requested; a null value in
            // JSONObject.put removes the key rather than storing null.
            sdkInfo.put("transit_page_type", transitPageType);
            sdkInfo.put("os_type", "Android");
            sdkInfo.put("device_model", Build.BRAND + " " + Build.MODEL);
            sdkInfo.put("system_version", Build.VERSION.RELEASE);

            if (!StringUtil.isBlank(CSerManager.email)) {
                sdkInfo.put("email", CSerManager.email);
            }

            // launchCustomer leads to a null map here through openWebViewActivity, and then no
            // "custom" key is sent.
            if (CSerManager.customMap != null) {
                sdkInfo.put("custom", new JSONObject(CSerManager.customMap));
            }
        } catch (JSONException e) {
            // A JSONException skips the remaining puts, but the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return sdkInfo;
    }

    /**
     * 获取当前客服使用的语言
     *
     * @return zh-CN、zh-TW、zh-HK、其他中文地区为zh、非中文为en
     */
    private static String getLanguageEnv() {
        // Example: zh_TW gives "zh-TW", zh_SG gives plain "zh", and fr_FR or any other non-Chinese
        // locale gives "en"; the country is lowercased first so "CN" matches "cn".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            switch (country) {
                case "cn":
                    language = "zh-CN";
                    break;
                case "tw":
                    language = "zh-TW";
                    break;
                case "hk":
                    language = "zh-HK";
                    break;
                default:
                    break;
            }
        } else {
            // 不是中文，默认为英文
            language = "en";
        }
        return language;
    }

    /**
     * 打点自定义事件
     *
     * @param eventName 事件名称
     * @param eventInfo 事件信息
     */
    static void parseAndLogSDKEvents(String eventName, String eventInfo) {
        // 把eventInfo转为map
        Map map = JsonUtil.parseKeyAndValueToMap(eventInfo);
        // eventInfo is parsed as JSON key/value text, and the resulting raw map is passed on under
        // the name the page supplied.
        LogUtil.i("CSerDataModel---parseAndLogSDKEvents---params:" + map);
        BranelinSDKEvents.logCustomEvent(eventName, map);
    }
}
