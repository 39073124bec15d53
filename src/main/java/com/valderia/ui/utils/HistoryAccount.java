package com.valderia.ui.utils;

import android.content.Context;

import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.oversea.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account names that logged in on this device, newest first, kept in the preference
 * "history_account" as a JSON array of {"account_name": ...}.
 */
public class HistoryAccount {
    private static final String KEY = "history_account";

    /**
     * Puts the name first and drops its older entries. The password is not stored.
     */
    public static void saveAccount(Context context, String accountName, String pwd) {
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("account_name", accountName));
            for (Item item : getHistoryAccount(context)) {
                if (!item.getAccount_name().equals(accountName)) {
                    array.put(new JSONObject().put("account_name", item.getAccount_name()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferencesUtil.putString(context, KEY, array.toString());
    }

    public static List<Item> getHistoryAccount(Context context) {
        List<Item> list = new ArrayList<>();
        String saved = PreferencesUtil.getString(context, KEY);
        if (StringUtil.isBlank(saved)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                list.add(new Item(array.getJSONObject(i).optString("account_name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
