/*
 * Holds a snapshot of the signed-in account. parse copies the verify result and password flag
 * straight from a CommonAccount and then hands both objects to BranelinTransMaker.transform.
 * onGetData fills the remaining fields from a JSON object and builds a fresh
 * BranelinSDKLinkedAccount from that same JSON. ExtValue groups the ban, gray and registration
 * fields, which parseExtValue can also read from a JSON string on its own. currentAccessToken
 * wraps the account manager's current account and returns null when that account is null.
 */
package com.branelin.authcore;

import com.IPublic;
import com.branelin.core.transform.BranelinTransMaker;
import com.branelin.core.transform.BranelinTransformTargetAction;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from parse, since the constructor is private.
 */
public class BranelinSDKAccessToken implements BranelinTransformTargetAction, IPublic {

    private String uid;         //通行证 id
    private String sessionToken;//会话信息
    private BranelinSDKLinkedAccount linkedAccount; // 关联的第三方账号
    private String lastLoginTimestamp; //最后一次登录时间
    private UserVerifyResult userVerifyResult;
    private boolean has_password;
    private String loginAccount;//登录账号
    private boolean new_account;//是否是新用户
    private String account_type;//当前登录用户类型
    private String password;//密码
    private String accountId;//账号ID
    private int showActiveOK;//是否显示玩家激活问卷文字
    /**
     * Created eagerly so onGetData can fill it in place; setExtValue replaces the whole object.
     */
    private ExtValue extValue = new ExtValue();//扩展字段

    private BranelinSDKAccessToken() {
    }

    /**
     * Returns null for a null account; otherwise it returns a new token on every call.
     */
    public static BranelinSDKAccessToken parse(CommonAccount commonAccount) {
        if (commonAccount == null) {
            return null;
        }

        BranelinSDKAccessToken branelinSDKAccessToken = new BranelinSDKAccessToken();
        branelinSDKAccessToken.userVerifyResult = commonAccount.getUserVerifyResult();
        branelinSDKAccessToken.has_password = commonAccount.isHas_password();

        // Runs after has_password and userVerifyResult are set; onGetData never touches those two
        // fields.
        BranelinTransMaker.transform(branelinSDKAccessToken, commonAccount);

        return branelinSDKAccessToken;
    }

    public static BranelinSDKAccessToken currentAccessToken() {
        // Builds a new token on each call, so a token already returned does not follow later
        // account changes.
        return parse(CommonAccountManager.getInstance(null).getCurrentAccount());
    }

    public boolean isHas_password() {
        return has_password;
    }

    public UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }

    public String getAccountID() {
        return accountId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public BranelinSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }

    public String getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getPassword() {
        return password;
    }

    public boolean isNew_account() {
        return new_account;
    }

    public String getAccount_type() {
        return account_type;
    }

    public int getShowActiveOK() {
        return showActiveOK;
    }

    public ExtValue getExtValue() {
        return extValue;
    }

    public void setExtValue(ExtValue extValue) {
        this.extValue = extValue;
    }

    /**
     * Immutable holder, set once from the CommonAccount in parse.
     */
    public static class UserVerifyResult implements IPublic {
        private String authCode;
        private String uid;
        private String puid;
        private String openId;
        private String unionId;
        private String phoneNum;


        public UserVerifyResult(String authCode, String uid, String puid, String openId, String unionId, String phoneNum) {
            this.authCode = authCode;
            this.uid = uid;
            this.puid = puid;
            this.openId = openId;
            this.unionId = unionId;
            this.phoneNum = phoneNum;
        }


        public String getAuthCode() {
            return authCode;
        }

        public String getUid() {
            return uid;
        }

        public String getPuid() {
            return puid;
        }


        public String getOpenId() {
            return openId;
        }


        public String getUnionId() {
            return unionId;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        @Override
        public String toString() {
            return "UserVerifyResult{" +
                    "authCode='" + authCode + '\'' +
                    ", uid='" + uid + '\'' +
                    ", puid='" + puid + '\'' +
                    ", openId='" + openId + '\'' +
                    ", unionId='" + unionId + '\'' +
                    ", phoneNum='" + phoneNum + '\'' +
                    '}';
        }
    }

    @Override
    public void onGetData(JSONObject jsonObject, Map<String, Object> params) {
        // A null object leaves every field as it was.
        if (jsonObject == null){
            return;
        }
        // These four keys fall back to the current value when missing. The fields below instead
        // reset to an empty string, false or 0. So a payload holding only session_token keeps uid
        // but clears account_type, password, accountId and the ExtValue fields.
        uid = jsonObject.optString("game_account_id", uid);
        sessionToken = jsonObject.optString("session_token", sessionToken);
        lastLoginTimestamp = jsonObject.optString("last_login_time", lastLoginTimestamp);
        new_account = jsonObject.optBoolean("new_account", new_account);
        account_type = jsonObject.optString("account_type");
        loginAccount = jsonObject.optString("login_account");
        password = jsonObject.optString("password");
        accountId = jsonObject.optString("account_id");
        showActiveOK = jsonObject.optInt("showActiveOK");
        extValue.setIs_gray(jsonObject.optBoolean("is_gray"));
        extValue.setSuspended_time(jsonObject.optLong("suspended_time"));
        extValue.setRegtime(jsonObject.optLong("regtime"));
        extValue.setFirstSeen(jsonObject.optLong("firstSeen"));

        // Replaced rather than merged on each call, and read from this same object's link_accounts
        // array.
        linkedAccount = new BranelinSDKLinkedAccount();
        linkedAccount.onGetData(jsonObject, params);
    }

    /**
     * Reads the nested extValues object. Unlike onGetData, it throws JSONException when the string
     * is not JSON or extValues is absent, while missing fields inside it default to 0 or false.
     */
    public static ExtValue parseExtValue(String jsonStr) throws JSONException{
        final JSONObject root = new JSONObject(jsonStr);
        final JSONObject jsonObject = root.getJSONObject("extValues");
        final ExtValue extValue = new ExtValue();
        extValue.setSuspended_time(jsonObject.optLong("suspended_time"));
        extValue.setIs_gray(jsonObject.optBoolean("is_gray"));
        extValue.setRegtime(jsonObject.optLong("regtime"));
        extValue.setFirstSeen(jsonObject.optLong("firstSeen"));
        return extValue;
    }

    /**
     * Private constructor, so instances come only from the outer class, through its field
     * initializer or parseExtValue.
     */
    public static class ExtValue implements IPublic {

        private long suspended_time;                            //封禁截止时间
        private boolean is_gray;                                //是否是灰度用户
        private long regtime;                                   //注册时间
        private long firstSeen;

        private ExtValue() {

        }

        public long getSuspended_time() {
            return suspended_time;
        }

        public void setSuspended_time(long suspended_time) {
            this.suspended_time = suspended_time;
        }

        public boolean isIs_gray() {
            return is_gray;
        }

        public void setIs_gray(boolean is_gray) {
            this.is_gray = is_gray;
        }

        public long getRegtime() {
            return regtime;
        }

        public long getFirstSeen() {
            return firstSeen;
        }

        public void setRegtime(long regtime) {
            this.regtime = regtime;
        }

        public void setFirstSeen(long firstSeen) {
            this.firstSeen = firstSeen;
        }

        @Override
        public String toString() {
            return "ExtValue{" +
                    "suspended_time=" + suspended_time +
                    ", is_gray=" + is_gray +
                    ", regtime=" + regtime +
                    ", firstSeen=" + firstSeen +
                    '}';
        }
    }

}
