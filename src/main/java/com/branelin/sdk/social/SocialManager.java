/*
 * Routes the SDK's social actions: opening a QQ group link, a WhatsApp chat, or a web view for a
 * URL from the online parameters. Share, invite-text and invite-bonus calls are passed on to
 * AppShareManager and command objects. The QQ and WhatsApp URLs come from setters and must be set
 * before the matching open call, or that call fails. In jumpSocialApp each branch ends with a
 * single success or failure call on the callback.
 */
package com.branelin.sdk.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.io.ReflectUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.commond.task.CmdAcceptInviteBonus;
import com.branelin.sdk.commond.task.CmdFetchInviteBonusList;
import com.branelin.sdk.social.share.AppShareManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {

    public static SocialManager getInstance() {
        if (manager == null) {
            manager = new SocialManager();
        }
        return manager;
    }
    private static SocialManager manager;

    /**
     * The callback is called without a null check, so it must be non-null. QQ and whatsApp return
     * early with their own result, so only DOUYIN reads a URL from the online parameters. For
     * example, a first "social" entry with a non-blank "douyin" value opens the web view and
     * reports success.
     */
    public void jumpSocialApp(JumpType type, Activity activity, BranelinCoreCallback<String> callback) {
        if (type == JumpType.QQ) {
            if (openJoinChatGroup(activity)) {
                callback.success("");
            } else {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(-1).setDomainMessage("请检查在线参数配置").build());
            }
            return;
        }
        if (type == JumpType.whatsApp) {
            if (openJoinWhatsappChatting(activity)) {
                callback.success("");
            } else {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(-1).setDomainMessage("请检查在线参数配置").build());
            }
            return;
        }


        JSONObject jsonObject = OnlineParams.getInstance().getSdkParamsJson();
        // Only the first element of the "social" array is consulted.
        if (jsonObject.has("social") ) {
            JSONObject socialJson = null;
            try {
                socialJson = jsonObject.getJSONArray("social").getJSONObject(0);

                String url = "";
                switch (type) {
                    case DOUYIN:
                        // getString throws JSONException when the key is missing. That is reported
                        // as a client-domain failure carrying the exception text.
                        url = socialJson.getString(type.getType());
                        break;
                    default:
                        break;
                }

                // A blank value falls through to the generic failure below instead of opening an
                // empty page.
                if (!StringUtil.isBlank(url)) {
                    MyWebViewActivity.startActivityWithTitle(activity, url);
                    ReflectUtil.getBaseViewShowToast(activity, "跳转成功");
                    callback.success("");
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ReflectUtil.getBaseViewShowToast(activity, "跳转失败:" + e);
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(-1).setDomainMessage(e.toString()).build());
                return;
            }
        }

        // Reached when "social" is absent or the URL is blank. The error domain here is the server
        // one, unlike the client-domain failures above.
        ReflectUtil.getBaseViewShowToast(activity, "跳转失败:请检查在线参数配置");
        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage("请检查在线参数配置").build());
    }

    /**
     * Both URLs stay null until their setters run, and while null the matching open method returns
     * false.
     */
    private String addChatGroupUrl;
    private String whatsAppChatUrl;

    public void setAddChatGroupUrl(String url) {
        LogUtil.i("SocialManager---setAddChatGroupUrl:" + url);
        addChatGroupUrl = url;
    }

    public void setWhatsAppChatUrl(String url) {
        LogUtil.i("SocialManager---setWhatsAppChatUrl:" + url);
        this.whatsAppChatUrl = url;
    }

    private SocialManager() {

    }

    /**
     * 打开加QQ群链接
     */
    public boolean openJoinChatGroup(Context context) {
        // Returns true only when startActivity did not throw. Toasts are shown only for an
        // Activity context, because the toast helper takes an Activity.
        if (!StringUtil.isBlank(addChatGroupUrl)) {
            Uri uri = Uri.parse(addChatGroupUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (context instanceof Activity) {
                    ReflectUtil.getBaseViewShowToast((Activity) context, "跳转失败");
                }
                return false;
            }
            if (context instanceof Activity) {
                ReflectUtil.getBaseViewShowToast((Activity) context, "跳转成功");
            }
            return true;
        } else {
            if (context instanceof Activity) {
                ReflectUtil.getBaseViewShowToast((Activity) context, "跳转失败");
            }

            return false;
        }

    }


    /**
     * 打开whatsapp聊天页面
     */
    public boolean openJoinWhatsappChatting(Context context) {
        // setPackage limits the intent to WhatsApp, so if it is not installed, startActivity
        // throws. Any exception is recorded as the not-installed reason. Every call logs exactly
        // one success or failure event.
        boolean success = false;
        String reason = null;
        if (!StringUtil.isBlank(whatsAppChatUrl)) {
            Uri uri = Uri.parse(whatsAppChatUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.whatsapp");
            try {
                context.startActivity(intent);
                success = true;
            } catch (Exception e) {
                reason = "未安装whats app";
            }
        } else {
            reason = "后台未配置whats app信息";
        }

        // The final copy lets the anonymous map below capture the reason. That map is a
        // double-brace HashMap subclass.
        final String fgReason = reason;
        if (success) {
            BranelinSDKEvents.logCustomEvent("OpenWhatsappSuccess", null);
        } else {
            BranelinSDKEvents.logCustomEvent("OpenWhatsappFailed", new HashMap<String, String>() {{
                put("reason", fgReason);//失败原因
            }});
        }

        return success;
    }



    /**
     * A JSONException from the delegate propagates to the caller unchanged.
     */
    public void parseAppSharedData(JSONObject jsonObject) throws JSONException {
        AppShareManager.getInstance().parseAppSharedData(jsonObject);
    }

    /**
     * 打开微信分享
     */
    public void openShareChat(Context context, String entrance, BranelinSDKWeChatShareData weChatShareData, BranelinSDKCallback<String> callback) {
        AppShareManager.getInstance().openShareChat(context, entrance, weChatShareData, callback);
    }

    /**
     * 打开QQ分享
     */
    public void openShareQQ(Context context, String entrance, BranelinSDKQQShareData qqShareData, BranelinSDKCallback<String> callback) {
        AppShareManager.getInstance().openShareQQ(context, entrance, qqShareData, callback);
    }
    /**
     * 获得邀请活动分享文案
     */
    public BranelinSDKInviteShareActivityBean getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType type) {
        return AppShareManager.getInstance().getInviteShareActivity(type);
    }


    /**
     * 拉取邀请奖励列表
     */
    public void fetchInviteBonusList(final BranelinSDKCallback<List<BranelinSDKInviteBonusData>> callback) {
        // Each call creates a new command. A null callback is allowed, and the result is then
        // dropped.
        new CmdFetchInviteBonusList().fetch(new CmdFetchInviteBonusList.InviteBonusListCallback() {
            @Override
            public void onSuccess(List<BranelinSDKInviteBonusData> data) {
                if (callback != null) {
                    callback.success(data);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * 领取邀请奖励
     */
    public void acceptInviteBonus(String inviteId, String bonusId, final BranelinSDKCallback<String> callback) {


        // Success carries no payload from the command, so the fixed string "success" is reported.
        new CmdAcceptInviteBonus().accept(inviteId, bonusId, new CmdAcceptInviteBonus.AcceptInviteBonusCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.success("success");
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }


    public enum JumpType {
        DOUYIN("douyin"), // 抖音号
        whatsApp("whatsApp"), // whatsApp聊天窗
        QQ("qq_group");  // QQ交流群

        /**
         * The same string is the key read from the "social" JSON for DOUYIN.
         */
        private String type;

        JumpType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Reverses getType and returns null for an unknown string. Because this is a switch on a
         * String, a null argument throws NullPointerException.
         */
        public static JumpType parseInfo(String type) {
            switch (type) {
                case "qq_group":
                    return QQ;
                case "douyin":
                    return DOUYIN;
                case "whatsApp":
                    return whatsApp;
                default:
                    return null;
            }
        }
    }
}
