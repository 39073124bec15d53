/*
 * Runs app sharing to four clients through their own SDKs. Xiaohongshu notes and Weibo posts are
 * checked against entrance lists parsed from server JSON, and their results come back through
 * those SDKs' callbacks. WeChat and QQ shares are instead judged when the user comes back to the
 * app, by how long they stayed away. A bit mask per entrance in shareStatusMap records the channel
 * in flight, whether the next WeChat mini-program share is the first, and whether the last one
 * passed. The parse methods fill the maps and downloader that the open methods read, so an open
 * call made before its parse fails with an entrance or "not ready" error.
 */
package com.branelin.sdk.social.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.DrawableUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.valderia.core.utils.img.ImageDownloaderFactory;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * Process-wide singleton: its fields hold the last parsed configuration plus the state of the one
 * share in flight, and no field access is synchronized.
 */
public class AppShareManager {

    public static final String TAG = "share";

    /**
     * Entrance name to its parsed share template, rebuilt by parseAppSharedData; a null map or a
     * missing key leaves appShareV2Bean null for WeChat and QQ shares.
     */
    private Map<String, AppShareV2Bean> entranceSharedMap;

    /**
     * Weibo super-topic share configs keyed by entrance, each stamped with the one superTopic
     * string from the same JSON; null until a parse with enable true finds superShareList.
     */
    private Map<String, AppShareBean> entrySuperShare;

    /**
     * Weibo normal share configs keyed by entrance; openShareWeibo uses this map when the message
     * is not a super share.
     */
    private Map<String, AppShareBean> entryWbNormalShare;

    /**
     * Xiaohongshu share configs keyed by entrance; openShareXHS rejects any entrance missing here.
     */
    private Map<String, AppShareBean> entryXHSShare;


    /**
     * Template for the share in flight, nulled at the start of each WeChat or QQ share; when it
     * stays null the two callback helpers fall back to their default toast texts.
     */
    private AppShareV2Bean appShareV2Bean;

    /**
     * Media item picked at random for a WeChat mini-program share; set only in that path and
     * passed to AppShareHelper.logAppShare by both callback helpers.
     */
    private AppShareV2Bean.MediaBean targetMediaBean;

    /**
     * Kept so the resume check can log the WeChat request it judges.
     */
    private BranelinSDKWeChatShareData weChatShareData;

    /**
     * Kept so the resume check can log the QQ request it reports.
     */
    private BranelinSDKQQShareData qqShareData;

    /**
     * True only while a WeChat mini-program share waits for its resume check; image shares leave
     * it false, so their return is always reported as success.
     */
    private boolean canCheckShareTimesAndDelta;

    /**
     * Entrance of the share in flight; it is the key every getShareStatus and setShareStatus call
     * uses.
     */
    private String entrance;

    /**
     * Held until the resume check, since WeChat success or failure is decided there rather than by
     * a WeChat callback.
     */
    private BranelinSDKCallback<String> shareWechatCallback;

    /**
     * Held until the resume check, which always reports success for QQ.
     */
    private BranelinSDKCallback<String> shareQQCallback;

    /**
     * Created in parseAppSharedData when entranceList is present; openShareChat only reaches it
     * after a non-null appShareV2Bean, which comes from the same parse.
     */
    private ImageDownloader downloader;

    /**
     * Wall-clock milliseconds when a WeChat or QQ share was launched; the resume check subtracts
     * it to get the time spent away.
     */
    private long lastLeftUi;

    /**
     * Invite activities from inviteIdList; replaced only when a parse finds a non-null array under
     * that key.
     */
    private List<BranelinSDKInviteShareActivityBean> inviteActivityBeanList;

    /**
     * Share activities from shareList, replaced under the same rule as the invite list.
     */
    private List<BranelinSDKInviteShareActivityBean> shareActivityBeanList;

    /**
     * Local time in seconds at the last parseAppSharedData, used to advance the server timestamp
     * by the seconds elapsed since then.
     */
    private long tagSystemTime;

    /**
     * key是分享入口，value是相关分享入口的分享状态
     * 0:null
     */
    private final Map<String, Integer> shareStatusMap = new HashMap<>();

    /**
     * Bit 0: the last WeChat mini-program share passed the time check. Bit 1: the next such share
     * on this entrance is the first. Bits 2 and 3: WeChat or QQ is in flight, so
     * MASK_CHECK_SHARE_TYPE is 12.
     */
    private static final int MASK_CHECK_LAST_RES = 0x1;
    private static final int MASK_SHARE_WECHAT = 0x1 << 2;
    private static final int MASK_SHARE_QQ = 0x1 << 3;
    private static final int MASK_CHECK_SHARE_TYPE = MASK_SHARE_WECHAT | MASK_SHARE_QQ;

    //清除分享渠道标志位，保留首次分享和上次分享结果标志位
    private static final int MASK_RESET = 0x3;
    private static final int MASK_CHECK_FIRST = 0x1 << 1;
    /**
     * Keeps bits 0, 2 and 3 and clears bit 1: (12 | 3) & ~2 = 13, so status 6 (first share,
     * WeChat) becomes 4.
     */
    private static final int MASK_FIRST_SET_FALSE = (MASK_CHECK_SHARE_TYPE | MASK_RESET) & (~MASK_CHECK_FIRST);
    /**
     * Clears bit 0 and keeps the rest: 15 & ~1 = 14, so status 5 (last passed, WeChat) becomes 4.
     */
    private static final int MASK_LAST_SET_FALSE = (MASK_CHECK_SHARE_TYPE | MASK_RESET) & (~MASK_CHECK_LAST_RES);

    /**
     * Milliseconds the user must stay away for a mini-program share to count as success when the
     * entrance has no enabled failure rule.
     */
    private static final long DEFAULT_THRESHOLD = 4000L;

    /**
     * Private, so the Holder instance is the only one.
     */
    private AppShareManager() {

    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization runs only once.
     */
    static class Holder {
        static AppShareManager manager = new AppShareManager();
    }

    public static AppShareManager getInstance() {
        return Holder.manager;
    }

    /**
     * Times a WeChat or QQ share and waits for the app to come back; one listener is added per
     * launched share and removes itself after its first qualifying resume.
     */
    private void addLifeCycleForShare(final Activity shareActivity) {
        // Taken just after the request is sent, so the delta covers the time spent in the other
        // client.
        lastLeftUi = System.currentTimeMillis();
        shareActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.i(TAG, "onActivityResumed:" + activity.getClass().getName());
                // Activities whose class names start with this package prefix are skipped, so a
                // client SDK screen opening inside this process does not count as a return.
                if (activity.getClass().getName().startsWith("com.tencent")) {
                    return;
                }
                onActivityResume();
                // Unregistering after the first real resume makes each launch produce at most one
                // check.
                shareActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {


            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Also public for callers; it returns early when no channel bit is set, for example before any
     * share or after a callback helper has reset the status.
     */
    public void onActivityResume() {
        if ((getShareStatus() & MASK_CHECK_SHARE_TYPE) == 0) {
            LogUtil.i(TAG, "onActivityResume---do not launch share");
            return;
        }
        checkShareTimesAndDelta();
    }

    /**
     * An entrance absent from the map reads as 0, so it is never treated as a first share.
     */
    private int getShareStatus() {
        Integer status = shareStatusMap.get(entrance);
        return status != null ? status : 0;
    }

    /**
     * Writes under the current entrance; a null entrance is a valid HashMap key.
     */
    private void setShareStatus(int status) {
        shareStatusMap.put(entrance, status);
    }

    /**
     * Fills the invite and share activity lists, the entrance templates and the first-share flags,
     * and starts image downloads; JSONException from a bad item stops the parse partway.
     */
    public void parseAppSharedData(JSONObject jsonObject) throws JSONException {
        // Stored in seconds to match the seconds that checkTargetInviteShareActivity works in.
        tagSystemTime = System.currentTimeMillis() / 1000;
        if (jsonObject.has("inviteIdList")) {
            JSONArray inviteIdListArray = jsonObject.optJSONArray("inviteIdList");
            if (inviteIdListArray != null) {
                inviteActivityBeanList = new ArrayList<>();
                for (int i = 0; i < inviteIdListArray.length(); i++) {
                    // getJSONObject throws JSONException if an array item is not an object.
                    JSONObject item = inviteIdListArray.getJSONObject(i);
                    BranelinSDKInviteShareActivityBean bean = new BranelinSDKInviteShareActivityBean(BranelinSDKInviteShareActivityBean.ActivityType.invite, item);
                    inviteActivityBeanList.add(bean);
                }
            }

        }

        if (jsonObject.has("shareList")) {
            JSONArray shareListArray = jsonObject.optJSONArray("shareList");
            if (shareListArray != null) {
                shareActivityBeanList = new ArrayList<>();
                for (int i = 0; i < shareListArray.length(); i++) {
                    JSONObject item = shareListArray.getJSONObject(i);
                    BranelinSDKInviteShareActivityBean bean = new BranelinSDKInviteShareActivityBean(BranelinSDKInviteShareActivityBean.ActivityType.share, item);
                    shareActivityBeanList.add(bean);
                }
            }

        }

        if (jsonObject.has("entranceList")) {
            LogUtil.i(TAG, "parseAppSharedData:" + Thread.currentThread().getName());
            // A new downloader replaces the old one on each parse that carries entranceList.
            downloader = ImageDownloaderFactory.getInstance().create(ApplicationContextHolder.get());
            entranceSharedMap = new HashMap<>();
            JSONArray entranceList = jsonObject.getJSONArray("entranceList");
            List<ImageDownloadBean> cache = new ArrayList<>();
            for (int j = 0; j < entranceList.length(); j++) {
                JSONObject sharedJo = entranceList.getJSONObject(j);
                AppShareV2Bean appSharedBean = new AppShareV2Bean(sharedJo);
                // A repeated entrance name overwrites the earlier template.
                entranceSharedMap.put(appSharedBean.getEntrance(), appSharedBean);
                cache.addAll(appSharedBean.getImageDownloadBeans());
                // Each parse resets every listed entrance to status 2, so the next mini-program
                // share on it is again treated as the first.
                shareStatusMap.put(appSharedBean.getEntrance(), MASK_CHECK_FIRST);
            }
            // Cache validity is checked before the download, then every template's images are
            // fetched with no completion callback; openShareChat later asks for the cached file.
            downloader.checkImageCacheValidity(cache);
            downloader.download(cache, null);
        }


    }

    /**
     * getBoolean throws when "enable" is missing; with enable false nothing changes and earlier
     * maps stay in place.
     */
    public void parseWeiboShareData(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getBoolean("enable")) {

            // optString gives an empty string when superTopic is absent, and that value is copied
            // into every super-share bean.
            String superTopic = jsonObject.optString("superTopic");
            if (jsonObject.has("superShareList")) {
                entrySuperShare = new HashMap<>();
                JSONArray array = jsonObject.getJSONArray("superShareList");
                for (int j = 0; j < array.length(); j++) {
                    // getString throws on an item with no entrance, which ends the parse partway.
                    String entrance = array.getJSONObject(j).getString("entrance");
                    AppShareBean bean = new AppShareBean(array.getJSONObject(j));
                    bean.setSuperTopic(superTopic);
                    entrySuperShare.put(entrance, bean);
                }
            }

            if (jsonObject.has("normalShareList")) {
                entryWbNormalShare = new HashMap<>();
                JSONArray array = jsonObject.getJSONArray("normalShareList");
                for (int j = 0; j < array.length(); j++) {
                    String entrance = array.getJSONObject(j).getString("entrance");
                    AppShareBean bean = new AppShareBean(array.getJSONObject(j));
                    entryWbNormalShare.put(entrance, bean);
                }

            }


        }

    }

    //小红书分享功能是否已经调用注册方法
    boolean xhsRegister = false;

    /**
     * Same rules as the Weibo parse: enable is required, and the map is replaced only when
     * shareList is present.
     */
    public void parseXHSShareData(JSONObject jsonObject) throws JSONException {

        if (jsonObject.getBoolean("enable")) {
            if (jsonObject.has("shareList")) {
                entryXHSShare = new HashMap<>();
                JSONArray array = jsonObject.getJSONArray("shareList");
                for (int j = 0; j < array.length(); j++) {
                    String entrance = array.getJSONObject(j).getString("entrance");
                    AppShareBean bean = new AppShareBean(array.getJSONObject(j));
                    entryXHSShare.put(entrance, bean);
                }
            }
        }
    }

    /**
     * Validates the entrance, fills blank title and text from config, checks the app key and the
     * client, registers the Xiaohongshu SDK once per process, then hands off to realShareXhs.
     */
    public void openShareXHS(final Activity context, final ShareMessageObject shareMessageObject, final BranelinCoreCallback<String> callback) {

        // Failures before the message is known log a fresh ShareMessageObject, because shareEvent
        // dereferences the object it is given.
        if (shareMessageObject == null || StringUtil.isBlank(shareMessageObject.getEntrance()) || entryXHSShare == null || entryXHSShare.get(shareMessageObject.getEntrance()) == null) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("分享入口错误或后台没有配置，请检查").build());
            }
            shareEvent("xiaohongshu", new ShareMessageObject(), null, 105004, "分享入口错误或后台没有配置，请检查");
            return;
        }

        AppShareBean data = entryXHSShare.get(shareMessageObject.getEntrance());

        // Caller values win; config only fills blanks, so an empty caller title gives way to the
        // configured one.
        if (StringUtil.isBlank(shareMessageObject.getTitle())) {
            shareMessageObject.setTitle(data.getTitle());
        }

        if (StringUtil.isBlank(shareMessageObject.getText())) {
            shareMessageObject.setText(data.getText());
        }

        String xhs_appKey = SubSDKConfigManager.getInstance().getStringConfig("xhs_appkey", context);

        if (StringUtil.isBlank(xhs_appKey)) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("appkey为空，请检查依赖配置").build());
            }
            shareEvent("xiaohongshu", shareMessageObject, null, 105004, "appkey为空，请检查依赖配置");
            return;
        }

        // 检测小红书客户端支持情况
        switch (XhsShareSdkTools.isSupportShareNote(context).checkResultCode) {
            // Only these two result codes stop the share, with the version-too-old and
            // not-installed messages; any other code goes on.
            case -2:
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("小红书版本过低，请升级").build());
                }
                shareEvent("xiaohongshu", shareMessageObject, null, 105004, "小红书版本过低，请升级");
                return;
            case -1:
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105001).setDomainMessage("未安装小红书客户端").build());
                }
                shareEvent("xiaohongshu", shareMessageObject, null, 105001, "未安装小红书客户端");
                return;
        }

        // Built on every call but passed only to registerApp, so changes take effect only on the
        // first successful registration.
        XhsShareGlobalConfig shareConfig = new XhsShareGlobalConfig();
        shareConfig
                .setClearCacheWhenShareComplete(true) // 图片分享后删除缓存
                .setEnableLog(true)
                .setFileProviderAuthority(context.getPackageName() + ".AppShareProvider"); //授权加上自己的包名

        // xhsRegister turns true only in onSuccess, so a failed registration is tried again on the
        // next call.
        if (xhsRegister) {
            realShareXhs(context, shareMessageObject, callback);
        } else {
            XhsShareSdk.registerApp(context, xhs_appKey, shareConfig, new XhsShareRegisterCallback() {
                @Override
                public void onSuccess() {
                    xhsRegister = true;
                    realShareXhs(context, shareMessageObject, callback);
                }

                @Override
                public void onError(int errCode, String errMsg, Exception e) {
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(errCode).setDomainMessage(errMsg).build());
                    }
                    shareEvent("xiaohongshu", shareMessageObject, null, errCode, errMsg);
                }
            });
        }

        // Set on every call whichever branch ran above, so only the latest call's callback and
        // message get results; of the two error hooks, only onError2 reports.
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.i("xhs分享成功");
                if (callback != null) {
                    callback.success(null);
                }
                shareEvent("xiaohongshu", shareMessageObject, null, 0, null);
            }

            @Override
            public void onError(String s, int errCode, String errMsg, Throwable throwable) {

            }

            @Override
            public void onError2(String tag, int code, int platformCode, String errMsg, Throwable throwable) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(code).setDomainMessage(errMsg).build());
                }
                shareEvent("xiaohongshu", shareMessageObject, null, code, errMsg);
            }
        });
    }

    /**
     * Builds a video note when videoUrl is set, otherwise an image note, then makes sure both
     * storage permissions are granted before shareNote.
     */
    private void realShareXhs(final Activity context, final ShareMessageObject shareMessageObject, final BranelinCoreCallback<String> callback) {
        XhsNote xhsNote = new XhsNote();
        xhsNote.setTitle(shareMessageObject.getTitle());  // 笔记标题
        xhsNote.setContent(shareMessageObject.getText());// 笔记内容
        List<XhsImageResourceBean> imageInfos = new ArrayList<>();
        if (!StringUtil.isBlank(shareMessageObject.getVideoUrl())) {
            //分享视频
            //前面过濾了，这里就不用判断videoUrl是否为空了，videoCoverUrl可空
            final XhsVideoResourceBean videoResourceBean = XhsVideoResourceBean.fromUrl(shareMessageObject.getVideoUrl());
            // The first image URL, if any, becomes the video cover; the cover may stay null.
            XhsImageResourceBean videoCoverResourceBean = null;
            if (shareMessageObject.getImageUrlList() != null && shareMessageObject.getImageUrlList().size() > 0) {
                videoCoverResourceBean = XhsImageResourceBean.fromUrl(shareMessageObject.getImageUrlList().get(0));
            }
            xhsNote.setVideoInfo(new XhsVideoInfo(videoResourceBean, videoCoverResourceBean));
        } else {
            //分享图片
            if (shareMessageObject.getImageUrlList() == null || shareMessageObject.getImageUrlList().size() <= 0) {
                // An image note needs at least one image, so an empty or null list ends the share
                // here with a failure.
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("图片资源不能为空").build());
                }
                shareEvent("xiaohongshu", shareMessageObject, null, 105004, "图片资源不能为空");
                return;
            }

            for (String path : shareMessageObject.getImageUrlList()) {
                imageInfos.add(XhsImageResourceBean.fromUrl(path));
            }
            xhsNote.setImageInfo(new XhsImageInfo(imageInfos));
        }

        // Purpose texts shown by the permission dialog; the parallel array below is what
        // hasPermissions checks.
        PermissionPurposeBean[] permissions = {new PermissionPurposeBean("分享图片到小红书", Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new PermissionPurposeBean("分享图片到小红书", Manifest.permission.READ_EXTERNAL_STORAGE)};

        final String[] mPermissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!hasPermissions(context, mPermissionList)) {
            // The request is async; onFinishPermissionAsk re-checks instead of assuming a grant,
            // because the user may refuse.
            PermissionFactory.create(context, permissions).askPermission(context, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    if (!hasPermissions(context, mPermissionList)) {
                        if (callback != null) {
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("未获取到权限").build());
                        }
                        shareEvent("xiaohongshu", shareMessageObject, null, 105004, "未获取到权限");
                        return;
                    }
                    XhsShareSdk.shareNote(context, xhsNote);
                }
            });
        } else {
            // Already granted, so the note is sent with no prompt.
            XhsShareSdk.shareNote(context, xhsNote);
        }
    }


    /**
     * ANDs every check without stopping early; an empty list returns true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        boolean isAllGranted = true;
        for (String permission : permissions) {
            isAllGranted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return isAllGranted;
    }

    /**
     * Weibo authorization scope passed to AuthInfo when the API is first created.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

    /**
     * Redirect address passed to AuthInfo with the scope.
     */
    private static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * 微博 SDK 接口实例
     */
    private IWBAPI mWBAPI;

    /**
     * Kept in a field so onActivityResult can pass Weibo's result intent to it; each
     * openShareWeibo call replaces it.
     */
    private WbShareCallback wbShareCallback;

    /**
     * Picks the super or normal config by isSuperShare, fills blank text and title, creates the
     * Weibo API on first use, then sends text plus one image or reports the client missing.
     */
    public void openShareWeibo(Activity activity, final BranelinCoreCallback<String> callback, final ShareMessageObject shareMessageObject) {
        if (shareMessageObject == null || StringUtil.isBlank(shareMessageObject.getEntrance())) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("分享入口为空，请检查").build());
            }
            shareEvent("weibo", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }
        AppShareBean data;
        // A super share must exist in the super map and a normal share in the normal map; a name
        // listed only in the other map fails as mismatched.
        if (shareMessageObject.isSuperShare()) {
            if (entrySuperShare == null || entrySuperShare.get(shareMessageObject.getEntrance()) == null) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("入口和后台入口不一致，请检查").build());
                }
                shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "入口和后台入口不一致，请检查");
                return;
            }
            data = entrySuperShare.get(shareMessageObject.getEntrance());
        } else {
            if (entryWbNormalShare == null || entryWbNormalShare.get(shareMessageObject.getEntrance()) == null) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("入口和后台入口不一致，请检查").build());
                }
                shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "入口和后台入口不一致，请检查");
                return;
            }
            data = entryWbNormalShare.get(shareMessageObject.getEntrance());
        }


        if (StringUtil.isBlank(shareMessageObject.getText())) {
            shareMessageObject.setText(data.getText());
        }

        if (StringUtil.isBlank(shareMessageObject.getTitle())) {
            shareMessageObject.setTitle(data.getTitle());
        }


        String wb_appKey = SubSDKConfigManager.getInstance().getStringConfig("wb_appkey", activity);

        if (StringUtil.isBlank(wb_appKey)) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105004).setDomainMessage("appkey为空，请检查依赖配置").build());
            }
            shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "appkey为空，请检查依赖配置");
            return;
        }
        // Created and registered once with the first key found; it stays in use until onDestroy
        // nulls it.
        if (mWBAPI == null) {
            AuthInfo authInfo = new AuthInfo(activity, wb_appKey, REDIRECT_URL, SCOPE);
            mWBAPI = WBAPIFactory.createWBAPI(activity);
            mWBAPI.registerApp(activity, authInfo);
        }

        if (mWBAPI.isWBAppInstalled()) {
            wbShareCallback = new WbShareCallback() {
                @Override
                public void onComplete() {
                    if (callback != null) {
                        callback.success(null);
                    }
                    shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 0, null);
                }

                @Override
                public void onError(UiError uiError) {
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(uiError.errorCode).setDomainMessage(uiError.errorMessage).build());
                    }
                    shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", uiError.errorCode, uiError.errorDetail);
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105006).setDomainMessage("分享取消").build());
                    }
                    shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105006, "分享取消");
                }
            };

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            if (shareMessageObject.isSuperShare()) {
                SuperGroupObject object = new SuperGroupObject();
                // Super-topic name and section come from config, not from the caller.
                object.sgName = data.getSuperTopic();
                object.secName = data.getSectionName();
                weiboMessage.superGroupObject = object;
            }

            TextObject textObject = new TextObject();
            textObject.text = shareMessageObject.getText();
            weiboMessage.textObject = textObject;


            ImageObject imageObject = new ImageObject();

            // Image source priority: first path, then a Bitmap, then base64 thumbData; only the
            // first path is used.
            if (shareMessageObject.getImageUrlList() != null && shareMessageObject.getImageUrlList().size() > 0) {
                LogUtil.i("openShareWeibo imageObject imagePath1:" + shareMessageObject.getImageUrlList().get(0));
                // A file URI is made for the Weibo package so that client can read the local file.
                String path = AppShareHelper.getFileUri(activity, "com.sina.weibo", new File(shareMessageObject.getImageUrlList().get(0)));
                imageObject.setImagePath(path);
                LogUtil.i("openShareWeibo imageObject imagePath2:" + path);
            } else if (shareMessageObject.getBitmap() != null) {
                imageObject.setImageData(shareMessageObject.getBitmap());
            } else if (!StringUtil.isBlank(shareMessageObject.getThumbData())) {
                byte[] bytes = Base64.decode(shareMessageObject.getThumbData(), Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // image data null.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imageObject.setImageData(bitmap);
            }


            // Attached even when no source was found, in which case it carries no image.
            weiboMessage.imageObject = imageObject;

            mWBAPI.shareMessage(activity, weiboMessage, true);
        } else {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(105001).setDomainMessage("未安装微博客户端").build());
            }
            shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105001, "未安装微博客户端");
        }
    }

    /**
     * Forwards only to Weibo and only after openShareWeibo has set both fields; requestCode and
     * resultCode are not read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWBAPI != null && wbShareCallback != null) {
            mWBAPI.doResultIntent(data, wbShareCallback);
        }
    }


    /**
     * Clears each SDK's hooks only when that SDK's key is set, so a missing key leaves its fields
     * as they are.
     */
    public void onDestroy(Context context) {
        String xhs_appKey = SubSDKConfigManager.getInstance().getStringConfig("xhs_appkey", context);
        if (!StringUtil.isBlank(xhs_appKey)) {
            XhsShareSdk.setShareCallback(null);
        }

        String wb_appKey = SubSDKConfigManager.getInstance().getStringConfig("wb_appkey", context);
        if (!StringUtil.isBlank(wb_appKey)) {
            mWBAPI = null;
            wbShareCallback = null;
        }

    }


    /**
     * shareMessageObject must be non-null. share_type is "video" whenever videoUrl is non-blank,
     * and is_success is 1 only for code 0.
     */
    private void shareEvent(final String share_channel, final ShareMessageObject shareMessageObject, final String scene, final int errorCode, String errorMsg) {
        // Anonymous HashMap subclass whose initializer block fills the common fields.
        Map<String, Object> params = new HashMap<String, Object>() {
            {
                put("share_channel", share_channel);
                put("share_entry", shareMessageObject.getEntrance());
                put("text", shareMessageObject.getText());
                put("title", shareMessageObject.getTitle());
                put("is_success", errorCode == 0 ? 1 : 0);
                put("share_type", StringUtil.isBlank(shareMessageObject.getVideoUrl()) ? "image" : "video");
                put("scene", scene);
                put("activity_type", 0);
            }
        };
        // Success calls pass code 0 and a null message, so their events carry no error fields.
        if (errorCode != 0 || errorMsg != null) {
            params.put("error_code", errorCode);
            params.put("error_msg", errorMsg);
        }

        BranelinSDKEvents.logCustomEvent("app_share", params);
    }

    /**
     * Records the share state, checks config and client, builds a mini-program or image message,
     * sends it, then waits for the app to resume; the result reaches the callback from the resume
     * check or from callbackShareFail.
     */
    public void openShareChat(Context context
            , String entrance
            , BranelinSDKWeChatShareData data
            , BranelinSDKCallback<String> callback) {
        // A non-Activity context returns at once, with no callback and no log.
        if (!(context instanceof Activity)) {
            return;
        }

        // State is set before any check so that early failures log this entrance and reset its
        // status.
        canCheckShareTimesAndDelta = false;
        this.entrance = entrance;
        appShareV2Bean = null;
        weChatShareData = data;
        // & binds tighter than |: a fresh entrance gives (2 & 3) | 4 = 6, first-share flag kept
        // and WeChat marked.
        setShareStatus(getShareStatus() & MASK_RESET | MASK_SHARE_WECHAT);
        shareWechatCallback = callback;
        LogUtil.i(TAG, "start---openShareChat---" + data);
        String wechat_appId = SubSDKConfigManager.getInstance().getStringConfig("wechat_appid", context);
        if (StringUtil.isBlank(wechat_appId)) {
            callbackShareFail("weixin"
                    , 0
                    , data
                    , 105002
                    , "微信 appId 配置错误"
                    , SubSDKConfigManager.getInstance().getStringConfig("app_share_config_error_title", context, "微信配置异常")
                    , callback);
            return;
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, wechat_appId);
        // Not-installed fails with its own code and an install prompt as the toast.
        if (!AppShareHelper.isWeChatAppInstalled(context, api)) {
            callbackShareFail("weixin"
                    , 0
                    , data
                    , 105001
                    , "微信客户端没有安装"
                    , "请先安装微信"
                    , callback);
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        // Looked up again after the reset above, so the toasts use this entrance's templates when
        // one exists.
        appShareV2Bean = entranceSharedMap != null ? entranceSharedMap.get(entrance) : null;
        if (data.getMediaType() == BranelinSDKBaseShareData.MediaType.MiniProgram) {
            canCheckShareTimesAndDelta = true;
            msg.title = data.getTitle();
            byte[] thumbData = null;

            String path = "";
            // The template is consulted only when the caller leaves out a title or a thumbnail;
            // with both given, path stays empty.
            if (StringUtil.isBlank(data.getTitle())
                    || StringUtil.isBlank(data.getThumbData())) {
                if (appShareV2Bean == null) {
                    callbackShareFail("weixin"
                            , 0L
                            , data
                            , 105002
                            , "分享数据未准备好，请稍后重试！"
                            , "分享数据未准备好，请稍后重试！"
                            , callback);
                    return;
                }

                // Picks a random media item that the downloader can serve; null means nothing
                // usable is cached yet.
                targetMediaBean = AppShareHelper.randomValidMediaBean(downloader, appShareV2Bean.getMediaList());
                if (targetMediaBean == null) {
                    callbackShareFail("weixin"
                            , 0L
                            , data
                            , 105002
                            , "分享数据未准备好，请稍后重试！"
                            , "分享数据未准备好，请稍后重试！"
                            , callback);
                    return;
                }

                if (StringUtil.isBlank(data.getTitle())) {
                    msg.title = targetMediaBean.getTemplate();
                }

                if (StringUtil.isBlank(data.getThumbData())) {

                    // The image must already be cached from the parse-time download; a null path
                    // means it is not ready.
                    String imageCache = downloader.getImageCache(new ImageDownloadBean(targetMediaBean.getMid(), targetMediaBean.getImageUrl()));
                    if (imageCache == null) {
                        callbackShareFail("weixin"
                                , 0L
                                , data
                                , 105002
                                , "分享数据未准备好，请稍后重试！"
                                , "分享数据未准备好，请稍后重试！"
                                , callback);
                        return;
                    }
                    thumbData = FileUtils.readFile2BytesByStream(new File(imageCache));
                }

                // Query parameters for the mini-program page: game id, account uid or an empty
                // string, puid, seconds timestamp, entrance and media id.
                Map<String, String> extras = new HashMap<>();
                extras.put("from_cgi", SubSDKConfigManager.getInstance().getStringConfig("game_id", context));
                extras.put("from_account_id", BranelinSDKAccessToken.currentAccessToken() != null ? BranelinSDKAccessToken.currentAccessToken().getUid() : "");
                extras.put("from", "android");
                extras.put("from_puid", Puid.getPuid(context));
                extras.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                extras.put("entrance", entrance);
                // inviteId is added only for invite shares with an activity active now; otherwise
                // it is left out.
                if (data.getActivityType() == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
                    BranelinSDKInviteShareActivityBean inviteShareActivityBean = getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite);
                    if (inviteShareActivityBean != null) {
                        extras.put("inviteId", inviteShareActivityBean.getActivityName());
                    }
                }
                extras.put("mediaId", targetMediaBean.getMid());
                // Runs on the map before the loop, so the path reflects the map as this call
                // leaves it.
                WebUtil.encryptMD5(extras);

                // Joins entries in HashMap order: {a=1, b=2} gives "?a=1&b=2&", then the trailing
                // & is removed. Values are not URL-encoded.
                StringBuilder sb = new StringBuilder();
                sb.append("?");
                Iterator<?> it = extras.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry element = (Map.Entry) it.next();
                    sb.append(element.getKey());
                    sb.append("=");
                    sb.append(element.getValue());
                    sb.append("&");
                }

                // The map always holds entries here, so this removes an & and never the leading ?.
                sb.deleteCharAt(sb.length() - 1);
                path = sb.toString();
                LogUtil.i(TAG, "miniPath---" + path);
            }

            // A caller thumbnail replaces one read from the cache.
            if (!StringUtil.isBlank(data.getThumbData())) {
                thumbData = Base64.decode(data.getThumbData(), Base64.DEFAULT);
            }

            if (thumbData == null) {
                callbackShareFail("weixin"
                        , 0L
                        , data
                        , 105002
                        , "分享数据未准备好，请稍后重试！"
                        , "分享数据未准备好，请稍后重试！"
                        , callback);
                return;
            }

            // The thumbnail is compressed with a limit of 64 before it goes into the message.
            msg.thumbData = DrawableUtil.compressImageForSize(thumbData, 64);

            // The media object must be a MiniProgramObject to be cast below; anything else fails
            // as not ready.
            if (data.getMediaType() == null
                    || !(data.getMediaObject() instanceof BranelinSDKWeChatShareData.MiniProgramObject)) {
                LogUtil.e(TAG, "微信分享数据错误###1");
                callbackShareFail("weixin"
                        , 0L
                        , data
                        , 105002
                        , "分享数据未准备好，请稍后重试！"
                        , "分享数据未准备好，请稍后重试！"
                        , callback);
                return;
            }

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            BranelinSDKWeChatShareData.MiniProgramObject miniProgramObject = (BranelinSDKWeChatShareData.MiniProgramObject) data.getMediaObject();
            miniProgramObj.webpageUrl = miniProgramObject.getWebPageUrl(); // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = miniProgramObject.getOriginId();     // 小程序原始id
            miniProgramObj.path = path;            //小程序页面路径
            // The page path built above goes into the message only through this object.
            msg.mediaObject = miniProgramObj;
        } else if (data.getMediaType() == BranelinSDKBaseShareData.MediaType.Image) {
            // Image shares take a file path first and base64 data second; with neither, the share
            // fails.
            if (data.getMediaObject() == null || !(data.getMediaObject() instanceof BranelinSDKWeChatShareData.ImageObject)) {
                LogUtil.e(TAG, "微信分享数据错误###2");
                callbackShareFail("weixin"
                        , 0L
                        , data
                        , 105002
                        , "分享数据未准备好，请稍后重试！"
                        , "分享数据未准备好，请稍后重试！"
                        , callback);
                return;
            }
            BranelinSDKWeChatShareData.ImageObject weChatImageObject = (BranelinSDKWeChatShareData.ImageObject) data.getMediaObject();
            WXImageObject imageObject = new WXImageObject();
            if (!StringUtil.isBlank(weChatImageObject.getImagePath())) {
                LogUtil.e(TAG, "setImagePath---" + weChatImageObject.getImagePath());
                // 新版微信且 Android 7.0 及以上通过 FileProvider 共享文件
                if (api.getWXAppSupportAPI() >= 654314752 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageObject.setImagePath(AppShareHelper.getFileUri(context, "com.tencent.mm", new File(weChatImageObject.getImagePath())));
                } else {
                    imageObject.setImagePath(weChatImageObject.getImagePath());
                }
            } else if (!StringUtil.isBlank(weChatImageObject.getImageData())) {
                byte[] bytes = Base64.decode(weChatImageObject.getImageData(), Base64.DEFAULT);
                // Decoded bytes are compressed with a limit of 800 and replace the path-based
                // object.
                byte[] datas = DrawableUtil.compressImageForSize(bytes, 800);
                imageObject = new WXImageObject(datas);
            } else {
                callbackShareFail("weixin"
                        , 0L
                        , data
                        , 105002
                        , "分享数据未准备好，请稍后重试！"
                        , "分享数据未准备好，请稍后重试！"
                        , callback);
                return;
            }

            msg.mediaObject = imageObject;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // 描述一次请求中，发送和接收消息的对象，独立的标识，使得请求和响应能够
        // 够一一对应。
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 发送到聊天界面 — WXSceneSession, 发送到朋友圈 — WXSceneTimeline,
        // 发送到微信收藏 — WXSceneFavorite
        switch (data.getShareScene()) {
            // A Timeline request for a mini-program is sent to Session instead; images do go to
            // Timeline.
            case Timeline:
                if (data.getMediaType() == BranelinSDKBaseShareData.MediaType.MiniProgram) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }

        // 调用api接口，发送数据到微信
        api.sendReq(req);
        // Registered only after a successful send, so failures above never start a resume check.
        addLifeCycleForShare((Activity) context);
    }

    /**
     * Same flow as openShareChat for QQ: image shares only, to a Session with one image or to
     * QZone with a title and any images; the result comes from the resume check, which always
     * reports success.
     */
    public void openShareQQ(
            final Context context
            , String entrance
            , BranelinSDKQQShareData data
            , final BranelinSDKCallback<String> callback) {
        // A non-Activity context returns at once, with no callback and no log.
        if (!(context instanceof Activity)) {
            return;
        }

        canCheckShareTimesAndDelta = false;
        this.entrance = entrance;
        appShareV2Bean = null;
        shareQQCallback = callback;
        qqShareData = data;
        // For example, a status of 2 becomes (2 & 3) | 8 = 10, first-share flag kept and QQ
        // marked.
        setShareStatus(getShareStatus() & MASK_RESET | MASK_SHARE_QQ);
        String qq_appid = SubSDKConfigManager.getInstance().getStringConfig("qq_appid", context);
        if (StringUtil.isBlank(qq_appid)) {
            callbackShareFail("qq"
                    , 0L
                    , data
                    , 105002
                    , "qq appId 没有配置"
                    , SubSDKConfigManager.getInstance().getStringConfig("app_share_config_error_title", context, "qq配置异常")
                    , callback);
            return;
        }
        // Called before createInstance, with the device model.
        Tencent.setIsPermissionGranted(true, Build.MODEL);
        //使用 qq 的 appid 创建实例
        Tencent mTencent = Tencent.createInstance(qq_appid, context.getApplicationContext(), context.getPackageName() + ".AppShareProvider");

        // Not-installed fails with its own code and an install prompt as the toast.
        if (!AppShareHelper.isQQAppInstalled(context, mTencent)) {
            callbackShareFail("qq"
                    , 0L
                    , data
                    , 105001
                    , "没有安装QQ客户端"
                    , "请先安装qq"
                    , callback);
            return;
        }
        // Empty on purpose in effect: the outcome is reported by the resume check, not by QQ's
        // callbacks.
        IUiListener qqShareListener = new IUiListener() {
            @Override
            public void onWarning(int i) {

            }

            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(com.tencent.tauth.UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        };

        appShareV2Bean = entranceSharedMap != null ? entranceSharedMap.get(entrance) : null;
        final Bundle params = new Bundle();
        String imagePath = null;
        if (data.getMediaType() == BranelinSDKBaseShareData.MediaType.Image) {
            if (data.getShareScene() == BranelinSDKBaseShareData.ShareScene.Session) {
                params.putString("appName", AppUtils.getAppName(context));
                // Session requires a non-empty image list and uses only the first image,
                // compressed to a new local path.
                params.putInt("req_type", 5);
                if (data.getImageList() != null && data.getImageList().size() > 0) {
                    imagePath = DrawableUtil.compressImageForSizeByPath(context, data.getImageList().get(0), 5000);
                    params.putString("imageLocalUrl", imagePath);
                } else {
                    callbackShareFail("qq"
                            , 0L
                            , data
                            , 105002
                            , "图片不能为空"
                            , "分享数据未准备好，请稍后重试！"
                            , callback);
                    return;
                }
                mTencent.shareToQQ((Activity) context, params, qqShareListener);
            } else if (data.getShareScene() == BranelinSDKBaseShareData.ShareScene.QZone) {

                // QZone requires a title; summary, target URL and images are optional, and each
                // image is compressed.
                if (StringUtil.isBlank(data.getTitle())) {
                    callbackShareFail("qq"
                            , 0L
                            , data
                            , 105002
                            , "标题不能为空"
                            , "分享数据未准备好，请稍后重试！"
                            , callback);
                    return;
                }

                params.putString("title", data.getTitle());
                params.putString("summary", data.getDescription());
                params.putString("targetUrl", data.getTargetUrl());
                params.putInt("req_type", 1);

                if (data.getImageList() != null && data.getImageList().size() > 0) {
                    ArrayList<String> photoPaths = new ArrayList<>();
                    for (String path : data.getImageList()) {
                        String compressPath = DrawableUtil.compressImageForSizeByPath(context, path, 5000);
                        photoPaths.add(compressPath);
                    }
                    params.putStringArrayList("imageUrl", photoPaths);
                }
                mTencent.shareToQzone((Activity) context, params, qqShareListener);
            } else {
                callbackShareFail("qq"
                        , 0L
                        , data
                        , 105002
                        , "不支持此场景分享"
                        , "分享数据未准备好，请稍后重试！"
                        , callback);
                return;
            }
            if (imagePath != null) {
                LogUtil.i(TAG, "delete image cache:" + new File(imagePath).delete());
            }
            // Started only after a share call, so every failed check above skips the resume wait.
            addLifeCycleForShare((Activity) context);

        } else {
            callbackShareFail("qq"
                    , 0L
                    , data
                    , 105002
                    , "不支持此媒体类型分享"
                    , "分享数据未准备好，请稍后重试！"
                    , callback);
            return;
        }


    }

    /**
     * Returns the first bean in list order whose window holds the current server time; it returns
     * null when the list is null or none is active.
     */
    public BranelinSDKInviteShareActivityBean getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType type) {
        if (type == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
            if (inviteActivityBeanList == null) {
                return null;
            }
            for (BranelinSDKInviteShareActivityBean bean : inviteActivityBeanList) {
                if (checkTargetInviteShareActivity(bean)) {
                    return bean;
                }
            }
        } else {
            if (shareActivityBeanList == null) {
                return null;
            }
            for (BranelinSDKInviteShareActivityBean bean : shareActivityBeanList) {
                if (checkTargetInviteShareActivity(bean)) {
                    return bean;
                }
            }
        }

        return null;
    }

    private boolean checkTargetInviteShareActivity(BranelinSDKInviteShareActivityBean bean) {
        // Long.parseLong throws on a null or non-numeric server timestamp; its value is divided by
        // 1000 to give seconds.
        long timestamp = Long.parseLong(BranelinSDKCore.getInstance().getTimestamp()) / 1000;
        // Advances server time by local seconds since the parse: server 1,000,000 with 30 s
        // elapsed gives 1,000,030, active when start ≤ 1,000,030 ≤ end.
        timestamp += (System.currentTimeMillis() / 1000 - tagSystemTime);

        if (bean.getStartTimestamp() <= timestamp && bean.getEndTimestamp() >= timestamp) {
            return true;
        }
        return false;
    }

    /**
     * Decides a returned share's outcome. QQ and WeChat image shares always pass. A WeChat
     * mini-program share fails if it is the first on its entrance or follows a pass while a
     * failure rule is enabled; otherwise it passes only if the user was away longer than the
     * threshold.
     */
    private void checkShareTimesAndDelta() {
        long deltaTime = System.currentTimeMillis() - lastLeftUi;
        String type = getShareChannel();
        BranelinSDKBaseShareData data;
        BranelinSDKCallback<String> callback;

        LogUtil.i(TAG, "checkShareTimesAndDelta---type:" + type + "---delta:" + deltaTime);

        // Any channel other than weixin takes the QQ branch; onActivityResume only calls here when
        // a channel bit is set.
        if (type.equals("weixin")) {
            data = weChatShareData;
            callback = shareWechatCallback;
            if (!canCheckShareTimesAndDelta) {
                callbackShareSuccess(type, deltaTime, data, callback);
                return;
            }

            // Cleared first, so a second resume for the same share cannot run the mini-program
            // rules again.
            canCheckShareTimesAndDelta = false;

            if (appShareV2Bean != null && appShareV2Bean.isFailureEnable()) {
                // First-share case: status 6 becomes 6 & 13 = 4, and callbackShareFail then sets
                // it to 4 & 3 = 0.
                if (isFirstShare()) {
                    setShareStatus(getShareStatus() & MASK_FIRST_SET_FALSE);
                    LogUtil.i(TAG, "checkShareTimesAndDelta---first share");
                    callbackShareFail(type
                            , deltaTime
                            , data
                            , 105003
                            , "User hit failure sharing"
                            , "分享失败"
                            , callback);
                    return;
                } else if (isLastShareSuccess()) {
                    setShareStatus(getShareStatus() & MASK_LAST_SET_FALSE);
                    LogUtil.i(TAG, "checkShareTimesAndDelta---The last share was successful");
                    callbackShareFail(type
                            , deltaTime
                            , data
                            , 105003
                            , "User hit failure sharing"
                            , "分享失败"
                            , callback);
                    return;
                }
            }

            long threshold = DEFAULT_THRESHOLD;
            if (appShareV2Bean != null && appShareV2Bean.isFailureEnable()) {
                // The template threshold is in seconds: 3 gives 3000 ms.
                threshold = appShareV2Bean.getThreshold() * 1000L;
            }

            LogUtil.i(TAG, "checkShareTimesAndDelta---threshold:" + threshold);

            // Strictly greater: with a 3000 ms threshold, 5200 ms passes while exactly 3000 fails.
            // A pass sets bit 0, which the reset keeps for the next share.
            if (deltaTime > threshold) {
                setShareStatus(getShareStatus() | MASK_CHECK_LAST_RES);
                callbackShareSuccess(type, deltaTime, data, callback);
            } else {
                callbackShareFail(type
                        , deltaTime
                        , data
                        , 105003
                        , "User hit failure sharing"
                        , "分享失败"
                        , callback);
            }

        } else {
            // QQ data and callback are reported as success whatever the delta.
            data = qqShareData;
            callback = shareQQCallback;
            callbackShareSuccess(type, deltaTime, data, callback);

        }
    }

    private boolean isFirstShare() {
        return (getShareStatus() & MASK_CHECK_FIRST) == MASK_CHECK_FIRST;
    }

    private boolean isLastShareSuccess() {
        return (getShareStatus() & MASK_CHECK_LAST_RES) == MASK_CHECK_LAST_RES;
    }

    /**
     * WeChat is checked first, so if both channel bits were set the result would be "weixin".
     */
    private String getShareChannel() {
        int status = getShareStatus();
        if ((status & MASK_SHARE_WECHAT) == MASK_SHARE_WECHAT) {
            return "weixin";
        } else if ((status & MASK_SHARE_QQ) == MASK_SHARE_QQ) {
            return "qq";
        }
        return "unknown";
    }

    /**
     * Reports the failure, logs it, clears the channel bits and shows a toast; callback is used
     * without a null check, so both open methods need a non-null callback.
     */
    private void callbackShareFail(String type
            , long deltaTime
            , BranelinSDKBaseShareData data
            , int errorCode
            , String clientMessage
            , String failureToast
            , BranelinSDKCallback<String> callback) {
        LogUtil.e(TAG, "callbackShareFail---msg:" + clientMessage);

        BranelinSDKError error = BranelinSDKError.newBuilder(errorCode)
                .setClientMessage(clientMessage)
                .setErrorDomain("SDKErrorDomainSDKClient").build();
        callback.failure(error);
        AppShareHelper.logAppShare(entrance, type, deltaTime, data, targetMediaBean, error);
        // Clearing the channel bits makes any later resume for this entrance return early; the
        // first-share and last-result bits are kept.
        setShareStatus(getShareStatus() & MASK_RESET);
        // Whenever appShareV2Bean is set for the current share, its failure template replaces
        // failureToast.
        ToastUtil.bottom(appShareV2Bean != null ? appShareV2Bean.getFailureTemplate() : failureToast, ApplicationContextHolder.get());
    }

    /**
     * Mirror of the failure helper; it keeps bits 0 and 1 after the reset, so a bit-0 pass set
     * just before survives for the next share.
     */
    private void callbackShareSuccess(String type
            , long deltaTime
            , BranelinSDKBaseShareData data
            , BranelinSDKCallback<String> callback) {

        callback.success("success");
        AppShareHelper.logAppShare(entrance, type, deltaTime, data, targetMediaBean, null);
        setShareStatus(getShareStatus() & MASK_RESET);
        ToastUtil.bottom(appShareV2Bean != null ? appShareV2Bean.getSuccessTemplate() : "分享成功", ApplicationContextHolder.get());
    }
}
