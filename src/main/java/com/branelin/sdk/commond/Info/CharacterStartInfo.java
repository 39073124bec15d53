/*
 * Describes the player's current character for a task and persists a short history of it in
 * preferences. saveCharacterInfo turns the fields into a JSON record keyed by the current game
 * account id and appends it to the array stored under player_info_key. The context-only
 * constructor reads the newest record back when it belongs to the account now logged in, and
 * hasHistoryCharacterInfo tells whether anything was restored. The save takes the account from
 * CommonAccountManager, while the restore takes it from CommonLoginManager.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.JsonUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharacterStartInfo extends BaseTaskStartInfo {
    public static String player_info_key = "player_info_key";
    private String cpScene;
    private String characterName;
    private String characterId;
    private int characterLevel = 0;
    private String serverId;
    private String serverName;

    private Map extraData;

    public void setCpScene(String mCpScene) {
        this.cpScene = mCpScene;
    }

    public String getCpScene() {
        return cpScene;
    }

    /**
     * Delegates with level 0 and no extraData.
     */
    public CharacterStartInfo(Context context, String mCharacterId, String mCharacterName, String mServerId, String mServerName) {
        this(context, mCharacterId, mCharacterName, 0, mServerId, mServerName, null);
    }

    public CharacterStartInfo(Context context, String mCharacterId, String mCharacterName, int mCharacterLevel, String mServerId, String mServerName, Map extraData) {
        super(context);
        this.characterId = mCharacterId;
        this.characterName = mCharacterName;
        this.serverId = mServerId;
        this.serverName = mServerName;
        this.characterLevel = mCharacterLevel;
        this.extraData = extraData;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String mCharacterId) {
        this.characterId = mCharacterId;
    }

    public String getCharacterName() {
        return characterName;
    }

    public void setCharacterName(String mCharacterName) {
        this.characterName = mCharacterName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String mServerId) {
        this.serverId = mServerId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String mServerName) {
        this.serverName = mServerName;
    }

    public int getCharacterLevel() {
        return characterLevel;
    }

    public void setCharacterLevel(int mCharacterLevel) {
        this.characterLevel = mCharacterLevel;
    }

    public Map getExtraData() {
        return extraData;
    }

    public void saveCharacterInfo() {
        // Name and server fields are written under two key spellings. The level is stored as text,
        // which the restoring constructor parses back with Integer.parseInt.
        Map map = new HashMap();
        map.put("characterName", characterName);
        map.put("characterID", characterId);
        map.put("characterLevel", String.valueOf(characterLevel));
        map.put("serverName", serverName);
        map.put("server_name", serverName);
        map.put("serverID", serverId);
        map.put("server_id", serverId);
        if (extraData != null) {
            // extraData becomes a nested JSON object, and the restore path never reads it back.
            map.put("extraData", new JSONObject(extraData));
        }
        String localInfo = PreferencesUtil.getString(getContext(), player_info_key);
        try {
            JSONArray jsonArray = null;
            // A blank preference starts a new array; malformed stored text throws JSONException,
            // which skips the whole save.
            if (!StringUtil.isBlank(localInfo)) {
                jsonArray = new JSONArray(localInfo);
            } else {
                jsonArray = new JSONArray();
            }
            CommonAccount commonAccount = CommonAccountManager.getInstance(getContext()).getCurrentAccount();
            // With no current account nothing is appended, but the array is still trimmed and
            // written back.
            if (commonAccount != null) {
                JSONObject jsonObject = new JSONObject(map);
                // The value is the record's own JSON text, taken before this key is added, so for
                // account id 42 the element gains "name-42" holding the string form of the other
                // fields.
                jsonObject.put("name-" + commonAccount.getGameAccountId(), jsonObject.toString());
                LogUtil.i("player_info_key:" + jsonObject);
                jsonArray.put(jsonObject);
            }
            // Removes one oldest entry once the array passes two: 2 stored plus 1 new makes 3,
            // index 0 goes, and the two newest remain.
            if (jsonArray.length() > 2) {
                jsonArray.remove(0);
            }
            PreferencesUtil.putString(getContext(), player_info_key, jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores only from the last array element, and only if it holds the key for the account now
     * logged in. A newest record from another account leaves every field at its default, and
     * cpScene and extraData are never restored.
     */
    public CharacterStartInfo(Context context) {
        super(context);
        String map = PreferencesUtil.getString(context, player_info_key);
        if (!StringUtil.isBlank(map)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(map);
                if (jsonArray.length() >= 1) {
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                    CommonAccount commonAccount = CommonLoginManager.getInstance().getCurrentAccount();
                    if (commonAccount != null && jsonObject.has("name-" + commonAccount.getGameAccountId())) {
                        Map<String, String> lastCharData = JsonUtil.parseKeyAndValueToMap(jsonObject.getString("name-" + commonAccount.getGameAccountId()));
                        characterName = lastCharData.get("characterName");
                        characterId = lastCharData.get("characterID");
                        // Only JSONException is caught, so a record without characterLevel makes
                        // requireNonNull throw out of this constructor.
                        characterLevel = Integer.parseInt(Objects.requireNonNull(lastCharData.get("characterLevel")));
                        serverName = lastCharData.get("serverName");
                        serverId = lastCharData.get("serverID");
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * True if any field is non-blank or the level is non-zero; a record with only level 3 still
     * counts.
     */
    public boolean hasHistoryCharacterInfo() {
        return !StringUtil.isBlank(characterId) || !StringUtil.isBlank(characterName) || characterLevel != 0 || !StringUtil.isBlank(serverId) || !StringUtil.isBlank(serverName);
    }
}
