/*
 * Holds one logged-in game account and converts it to and from JSON. Accounts come from three
 * factories: a server login reply, a stored record, or a wrapped user-verify result. Two private
 * parsers share one pass that reads the ids, the optional extValues, a required relogin block and
 * a required link_accounts array. toJsonString writes the nested form, which parseStoreInfo reads
 * back; getCommonData emits a flatter form for BranelinTransformSourceAction consumers. The
 * private constructors mean instances are only made through these factories or by the add/parse
 * paths on LinkAccountInfo.
 */
package com.branelin.sdk.login.account;

import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.transform.BranelinTransformSourceAction;
import com.branelin.sdk.login.BaseAdditionAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are package-private so that the static parsers in this class can fill them directly.
 */
public class CommonAccount implements BranelinTransformSourceAction {

    /**
     * Set only by parseUserVerify; accounts parsed from JSON leave it null.
     */
    private BranelinSDKAccessToken.UserVerifyResult userVerifyResult;
    String gameAccountId = "";
    String sessionToken = "";
    boolean new_account = false;
    /**
     * Stays null for accounts made by parseUserVerify; the JSON parsers always fill it or fail.
     */
    ReloginInfo reloginInfo = null;
    /**
     * Filled in array order by parseServiceInfo and appended to by addLinkAccountInfo, which skips
     * ids already present.
     */
    public List<LinkAccountInfo> linkAccountInfos = new ArrayList<>();
    /**
     * Milliseconds: the wall clock at parse time for parseLoginServiceInfo, the stored
     * last_login_time for parseStoreInfo, otherwise 0. getOrderedLoginHistroy in the manager sorts
     * on this value.
     */
    long lastLoginTime = 0;

    ExtValues extValues;//扩展值,判断灰度用户
     String login_account = "";
     String password =  "";
     int showActiveOK = 0;
     /**
      * Not read by any parser and not written by toJsonString or getCommonData, so it only
      * survives while this object lives.
      */
     boolean has_password ;
    private CommonAccount() {
    }

    public BranelinSDKAccessToken.UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }

    @Override
    public JSONObject getCommonData() {
        // Each put sits in its own try so one bad value drops only that key. Relogin and extValues
        // fields are written flat at the top level here, unlike the nested objects in
        // toJsonString.
        JSONObject data = new JSONObject();
        try {
            data.put(Keys.KEY_game_account_id, gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            data.put(Keys.KEY_session_token, sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(Keys.KEY_last_login_time, lastLoginTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(Keys.KEY_new_account, new_account);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(Keys.KEY_LOGIN_ACCOUNT, login_account);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(Keys.KEY_PASSWORD, password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            data.put(Keys.KEY_SHOW_ACTIVE_OK, showActiveOK);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only the relogin type and id are exposed here; the token and expiry go only into
        // toJsonString.
        if (reloginInfo != null) {
            try {
                data.put(Keys.KEY_relogin_account_type, reloginInfo.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_relogin_account_id, reloginInfo.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Null for accounts built by parseUserVerify, so those carry no extValues keys.
        if (extValues != null) {
            try {
                data.put(Keys.KEY_extValues_is_gray, extValues.isGray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_extValues_suspended_time, extValues.suspendedTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_extValues_register_time, extValues.registerTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_extValues_firstSeen_time, extValues.firstSeen);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONArray linkAccountInfosJsonArray = new JSONArray();
        // An entry that throws while converting is silently left out of the array rather than
        // failing the whole result.
        for (LinkAccountInfo linkAccountInfo : linkAccountInfos) {
            try {
                linkAccountInfosJsonArray.put(linkAccountInfo.getCommonData());
            } catch (Throwable e) {
            }
        }
        try {
            data.put(Keys.KEY_link_accounts, linkAccountInfosJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return data;
    }

    public static class ExtValues {

        boolean isGray;//判断灰度用户
        long registerTime;//用户注册时间
        long suspendedTime;//被禁时间
        long firstSeen;//app first seen

        private ExtValues() {

        }

        /**
         * Missing keys fall back to false or 0 through the opt getters, and unparseable input
         * returns an instance with every field at those defaults instead of throwing.
         */
        public static ExtValues fromJson(String extValues) {
            ExtValues values = new ExtValues();
            try {
                JSONObject jo = new JSONObject(extValues);
                values.isGray = jo.optBoolean(Keys.KEY_extValues_is_gray);
                values.suspendedTime = jo.optLong(Keys.KEY_extValues_suspended_time);
                values.registerTime = jo.optLong(Keys.KEY_extValues_register_time);
                values.firstSeen = jo.optLong(Keys.KEY_extValues_firstSeen_time);
            } catch (Exception e) {

            }
            return values;
        }
    }

    /**
     * Wraps a verify result without any account data: ids and token stay empty, reloginInfo and
     * extValues stay null and the link list is empty.
     */
    public static CommonAccount parseUserVerify(BranelinSDKAccessToken.UserVerifyResult userVerifyResult) {
        CommonAccount commonAccount = new CommonAccount();
        commonAccount.userVerifyResult = userVerifyResult;
        return commonAccount;
    }

    /**
     * Reads a record written by toJsonString. The shared parser ignores last_login_time, so the
     * text is parsed a second time to restore it; when the key is absent the value stays 0.
     */
    public static CommonAccount parseStoreInfo(String storeInfo) {
        CommonAccount commonAccount = parseServiceInfo(storeInfo);
        if (commonAccount != null) {
            JSONObject data = null;
            try {
                data = new JSONObject(storeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (data != null) {
                commonAccount.lastLoginTime = data.optLong(Keys.KEY_last_login_time, commonAccount.lastLoginTime);
            }
        }
        return commonAccount;
    }

    /**
     * Stamps a fresh login reply with the current time, so this account sorts as the newest in the
     * history list.
     */
    public static CommonAccount parseLoginServiceInfo(String body) {
        CommonAccount commonAccount = parseServiceInfo(body);
        if (commonAccount != null) {
            commonAccount.lastLoginTime = System.currentTimeMillis();
        }
        return commonAccount;
    }

    /**
     * Returns null for text that is not JSON or for any missing required field. game_account_id,
     * session_token, the relogin object with all four of its keys, link_accounts, and the type and
     * id of each JSONObject entry are read with throwing getters. The other fields fall back to
     * empty strings, false or 0.
     */
    private static CommonAccount parseServiceInfo(String body) {
        JSONObject data = null;
        try {
            data = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data != null) {
            try {
                CommonAccount commonAccount = new CommonAccount();
                commonAccount.gameAccountId = data.getString(Keys.KEY_game_account_id);
                commonAccount.sessionToken = data.getString(Keys.KEY_session_token);
                commonAccount.new_account = data.optBoolean(Keys.KEY_new_account);

                commonAccount.login_account = data.optString(Keys.KEY_LOGIN_ACCOUNT);
                commonAccount.password = data.optString(Keys.KEY_PASSWORD);
                commonAccount.showActiveOK = data.optInt(Keys.KEY_SHOW_ACTIVE_OK);

                // Created even when the extValues object is absent, so getRegisterTime on a parsed
                // account returns 0 there, not -1.
                commonAccount.extValues = new ExtValues();
                JSONObject extValues = data.optJSONObject(Keys.KEY_extValues);
                if (extValues != null) {
                    commonAccount.extValues.isGray = extValues.optBoolean(Keys.KEY_extValues_is_gray);
                    commonAccount.extValues.suspendedTime = extValues.optLong(Keys.KEY_extValues_suspended_time);
                    commonAccount.extValues.registerTime = extValues.optLong(Keys.KEY_extValues_register_time);
                    commonAccount.extValues.firstSeen = extValues.optLong(Keys.KEY_extValues_firstSeen_time);
                }

                JSONObject relogin = data.getJSONObject(Keys.KEY_relogin);
                ReloginInfo reloginInfo = new ReloginInfo();
                reloginInfo.accountType = relogin.getString(Keys.KEY_relogin_account_type);
                reloginInfo.accountId = relogin.getString(Keys.KEY_relogin_account_id);
                // For the custom service account type, the game account id is replaced by the
                // relogin account id. The reply's game_account_id is then discarded, and this id
                // becomes the history map key in the manager.
                if (BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC.getName().equals(reloginInfo.accountType)) {
                    commonAccount.gameAccountId = relogin.getString(Keys.KEY_relogin_account_id);
                }
                reloginInfo.token = relogin.getString(Keys.KEY_relogin_token);
                reloginInfo.expireAt = relogin.getLong(Keys.KEY_relogin_expire_at);
                commonAccount.reloginInfo = reloginInfo;

                JSONArray linkAccounts = data.getJSONArray(Keys.KEY_link_accounts);
                int linkLen = linkAccounts.length();
                for (int i = 0; i < linkLen; i++) {
                    Object linkAccount = linkAccounts.get(i);
                    // Nulls and non-object entries such as bare strings are skipped rather than
                    // failing the parse.
                    if (linkAccount == null || !(linkAccount instanceof JSONObject)) {
                        continue;
                    }
                    LinkAccountInfo linkAccountInfo = new LinkAccountInfo();
                    linkAccountInfo.type = ((JSONObject) linkAccount).getString(Keys.KEY_link_accounts_type);
                    linkAccountInfo.id = ((JSONObject) linkAccount).getString(Keys.KEY_link_accounts_id);

                    // Profile fields are read from a nested params object when present, otherwise
                    // from the entry itself. Records written by toJsonString have no params, so
                    // they use the flat branch.
                    JSONObject params = ((JSONObject) linkAccount).optJSONObject("params");
                    if (params != null) {
                        linkAccountInfo.nickName = params.optString(Keys.KEY_link_accounts_nick_name);
                        linkAccountInfo.avatar = params.optString(Keys.KEY_link_accounts_avatar);
                        linkAccountInfo.email = params.optString(Keys.KEY_link_accounts_email);
                    } else {
                        linkAccountInfo.nickName = ((JSONObject) linkAccount).optString(Keys.KEY_link_accounts_nick_name);
                        linkAccountInfo.avatar = ((JSONObject) linkAccount).optString(Keys.KEY_link_accounts_avatar);
                        linkAccountInfo.email = ((JSONObject) linkAccount).optString(Keys.KEY_link_accounts_email);
                    }
                    commonAccount.linkAccountInfos.add(linkAccountInfo);
                }
                return commonAccount;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Produces the form parseStoreInfo reads: relogin nested under relogin, extValues nested, and
     * link accounts as flat objects. Example: an account with one linked entry of type T and id 7
     * round-trips with the same type, id and relogin token. last_login_time is kept through
     * parseStoreInfo's second read.
     */
    public String toJsonString() {
        JSONObject data = new JSONObject();
        try {
            data.put(Keys.KEY_game_account_id, gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            data.put(Keys.KEY_session_token, sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(Keys.KEY_last_login_time, lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(Keys.KEY_new_account, new_account);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(Keys.KEY_LOGIN_ACCOUNT, login_account);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(Keys.KEY_PASSWORD, password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            data.put(Keys.KEY_SHOW_ACTIVE_OK, showActiveOK);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (extValues != null) {
            JSONObject extValuesJson = new JSONObject();
            try {
                extValuesJson.put(Keys.KEY_extValues_is_gray, extValues.isGray);
            } catch (JSONException e) {
            }
            try {
                extValuesJson.put(Keys.KEY_extValues_suspended_time, extValues.suspendedTime);
            } catch (JSONException e) {
            }
            try {
                extValuesJson.put(Keys.KEY_extValues_register_time, extValues.registerTime);
            } catch (JSONException e) {
            }
            try {
                extValuesJson.put(Keys.KEY_extValues_firstSeen_time, extValues.firstSeen);
            } catch (JSONException e) {
            }
            try {
                // KEY_EXT_VALUES holds the same text as KEY_extValues, so parseServiceInfo finds
                // this object on reload.
                data.put(Keys.KEY_EXT_VALUES, extValuesJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (reloginInfo != null) {
            JSONObject reloginInfoJson = new JSONObject();
            try {
                reloginInfoJson.put(Keys.KEY_relogin_account_type, reloginInfo.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                reloginInfoJson.put(Keys.KEY_relogin_account_id, reloginInfo.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                reloginInfoJson.put(Keys.KEY_relogin_token, reloginInfo.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                reloginInfoJson.put(Keys.KEY_relogin_expire_at, reloginInfo.expireAt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_relogin, reloginInfoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The list is initialised at construction and never reassigned in this class, so this
        // branch runs for every instance here.
        if (linkAccountInfos != null) {
            JSONArray linkAccountInfosJson = new JSONArray();

            for (LinkAccountInfo linkAccountInfo : linkAccountInfos) {
                JSONObject linkAccountInfoJson = new JSONObject();
                try {
                    linkAccountInfoJson.put(Keys.KEY_link_accounts_type, linkAccountInfo.type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccountInfoJson.put(Keys.KEY_link_accounts_id, linkAccountInfo.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccountInfoJson.put(Keys.KEY_link_accounts_nick_name, linkAccountInfo.nickName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccountInfoJson.put(Keys.KEY_link_accounts_avatar, linkAccountInfo.avatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccountInfoJson.put(Keys.KEY_link_accounts_email, linkAccountInfo.email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                linkAccountInfosJson.put(linkAccountInfoJson);
            }
            try {
                data.put(Keys.KEY_link_accounts, linkAccountInfosJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return data.toString();
    }
    public String getGameAccountId() {
        return gameAccountId;
    }

    public boolean isHas_password() {
        return has_password;
    }

    public void setHas_password(boolean has_password) {
        this.has_password = has_password;
    }

    public String getSessionToken() {
        return sessionToken;
    }



    public ReloginInfo getReloginInfo() {
        return reloginInfo;
    }

    public List<LinkAccountInfo> getLinkAccountInfos() {
        return linkAccountInfos;
    }



    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public boolean isNewAccount() {
        return new_account;
    }

    /**
     * Ignores null and any account whose id is already linked. Example: adding id 42 twice leaves
     * a single entry.
     */
    public void addLinkAccountInfo(BaseAdditionAccount additionAccount) {
        if (additionAccount == null) {
            return;
        }
        if (!containsLinkAccountId(additionAccount.getAccountId())) {
            LinkAccountInfo linkAccountInfo = new LinkAccountInfo();
            linkAccountInfo.type = additionAccount.getAccountTypeString();
            linkAccountInfo.id = additionAccount.getAccountId();
            linkAccountInfo.nickName = additionAccount.getNickName();
            linkAccountInfo.avatar = additionAccount.getAvatar();
            linkAccountInfo.email = additionAccount.getEmail();
            linkAccountInfos.add(linkAccountInfo);
        }
    }

    /**
     * Blank or null ids return false without scanning; otherwise it compares exact id strings.
     */
    public boolean containsLinkAccountId(String id) {
        if (!StringUtil.isBlank(id)) {
            for (LinkAccountInfo linkAccountInfo : linkAccountInfos) {
                if (id.equals(linkAccountInfo.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares by enum name after parsing each stored type string through AccountType.parse.
     */
    public boolean containsLinkAccountType(BaseAdditionAccount.AccountType accountType) {
        if (accountType != null) {
            for (LinkAccountInfo linkAccountInfo : linkAccountInfos) {
                if (accountType.getName().equals(linkAccountInfo.getType().getName())) {
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Server data that lets the account log in again. parseServiceInfo fills all four fields
     * together and fails without one of them.
     */
    public static class ReloginInfo {

        String accountType = "";
        String accountId = "";
        String token = "";
        long expireAt = 0;


        private ReloginInfo() {

        }

        /**
         * The type is kept as the raw server string and converted on every call.
         */
        public BaseAdditionAccount.AccountType getAccountType() {
            return BaseAdditionAccount.AccountType.parse(accountType);
        }

        public String getAccountId() {
            return accountId;
        }

        public String getToken() {
            return token;
        }

        public long getExpireAt() {
            return expireAt;
        }
    }

    /**
     * One account linked to the game account. Its type is kept as a string so that stored records
     * can be written back unchanged.
     */
    public static class LinkAccountInfo implements BranelinTransformSourceAction {
        String type = "";
        String id = "";
        String nickName = "";
        String avatar = "";
        String email = "";

        private LinkAccountInfo() {

        }

        /**
         * Argument order is id then type, the reverse of the field order.
         */
        public LinkAccountInfo(String id, String type, String nickName, String avatar, String email) {
            this.id = id;
            this.type = type;
            this.nickName = nickName;
            this.avatar = avatar;
            this.email = email;
        }

        public BaseAdditionAccount.AccountType getType() {
            return BaseAdditionAccount.AccountType.parse(type);
        }

        public String getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public JSONObject getCommonData() {
            JSONObject data = new JSONObject();
            try {
                data.put(Keys.KEY_link_accounts_type, type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_link_accounts_id, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_link_accounts_nick_name, nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_link_accounts_avatar, avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(Keys.KEY_link_accounts_email, email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public String toString() {
            // Leaves out the email.
            return "LinkAccountInfo{" +
                    "type='" + type + '\'' +
                    ", id='" + id + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }

        @Override
        public Map<String, Object> getComplexData() {
            return null;
        }
    }

    /**
     * JSON key names shared by the parsers and both serialisers; changing one breaks reading of
     * files written earlier.
     */
    public static class Keys {
        public static final String KEY_game_account_id = "game_account_id";
        public static final String KEY_session_token = "session_token";
        public static final String KEY_extValues = "extValues";
        public static final String KEY_relogin = "relogin";
        public static final String KEY_relogin_account_type = "account_type";
        public static final String KEY_relogin_account_id = "account_id";
        public static final String KEY_relogin_token = "token";
        public static final String KEY_relogin_expire_at = "expire_at";
        public static final String KEY_link_accounts = "link_accounts";
        public static final String KEY_link_accounts_type = "type";
        public static final String KEY_link_accounts_id = "id";
        public static final String KEY_link_accounts_nick_name = "nickname";
        public static final String KEY_link_accounts_avatar = "avatar";
        public static final String KEY_link_accounts_email = "email";
        public static final String KEY_new_account = "new_account";
        public static final String KEY_last_login_time = "last_login_time";

        public static final String KEY_extValues_is_gray = "is_gray";
        public static final String KEY_extValues_suspended_time = "suspended_time";
        public static final String KEY_extValues_register_time = "regtime";
        public static final String KEY_extValues_firstSeen_time = "firstSeen";

        public static final String KEY_LOGIN_ACCOUNT = "login_account";
        public static final String KEY_PASSWORD = "password";
        public static final String KEY_SHOW_ACTIVE_OK = "showActiveOK";

        /**
         * Same string as KEY_extValues. The writer uses this constant and the parser uses the
         * other, so the two must stay equal.
         */
        public static final String KEY_EXT_VALUES = "extValues";
    }

    @Override
    public Map<String, Object> getComplexData() {
        return null;
    }

    public void setExtValues(ExtValues extValues) {

    }

    /**
     * Returns -1 only when extValues is null, as for parseUserVerify accounts. Parsed accounts
     * give 0 if the server sent no regtime.
     */
    public long getRegisterTime() {
        if(extValues != null){
            return extValues.registerTime;
        }
        return -1;
    }

    @Override
    public String toString() {
        // The session token and password are printed as masks.
        return "CommonAccount{" +
                "userVerifyResult=" + userVerifyResult +
                ", gameAccountId='" + gameAccountId + '\'' +
                ", sessionToken='***'" +
                ", new_account=" + new_account +
                ", reloginInfo=" + reloginInfo +
                ", linkAccountInfos=" + linkAccountInfos +
                ", lastLoginTime=" + lastLoginTime +
                ", login_account='" + login_account + '\'' +
                ", password='***'" +
                ", showActiveOK='" + showActiveOK + '\'' +
                '}';
    }
}
