/*
 * Static helpers for the share flow: exposing a local file to another app through a content URI,
 * checking whether two other apps are installed, picking a random media entry whose image is
 * already cached, and logging a share attempt as an "app_share" event. The methods share no state;
 * randomValidMediaBean works on AppShareV2Bean.MediaBean lists against the ImageDownloader cache,
 * and logAppShare reads invite data from AppShareManager.
 */
package com.branelin.sdk.social.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import androidx.core.content.FileProvider;

/**
 * app share helper
 */
public class AppShareHelper {

    /**
     * Returns a content URI string for file, or null when file is null or does not exist. The
     * authority is this app's package name plus ".AppShareProvider", which must match a
     * FileProvider declared in the manifest whose paths cover the file, or getUriForFile throws.
     * Read permission on that URI is granted to package pkg before returning.
     */
    public static String getFileUri(Context context, String pkg, File file) {
        if (null != file && file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".AppShareProvider",
                    file);
            context.grantUriPermission(pkg, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri.toString();
        } else {
            return null;
        }
    }

    /**
     * 是否安装微信
     */
    public static boolean isWeChatAppInstalled(Context context, IWXAPI api) {

        {
            // IWXAPI is asked first; only when it reports false is the installed-package list
            // scanned below for the package name, ignoring case and stopping at the first match.
            if (api.isWXAppInstalled()) {
                return true;
            }
        }
        {
            boolean installed = false;

            // Flags 0 requests no extra package details; only packageName is used.
            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equalsIgnoreCase("com.tencent.mm")) {
                        installed = true;
                        break;
                    }
                }
            }
            if (installed) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs three checks in turn and returns true at the first that succeeds: an activity resolving
     * the VIEW intent for the URI below, an exact package-name match in the installed list, then
     * mTencent.isQQInstalled.
     */
    public static boolean isQQAppInstalled(Context context, Tencent mTencent){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share"));
        PackageManager packageManager = context.getPackageManager();
        boolean installed = !packageManager.queryIntentActivities(intent, 0).isEmpty();
        if (installed) {
            return true;
        }

        {
            boolean installedR = false;

            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    // Unlike the check in isWeChatAppInstalled, this match is case-sensitive and
                    // the loop keeps scanning after a hit; the outcome is the same.
                    if (pn.equals("com.tencent.mobileqq")) {
                        installedR = true;
                    }
                }
            }
            installed = installedR;
        }
        if (installed) {
            return true;
        }
        if (mTencent.isQQInstalled(context)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a random entry of validMediaBeans whose image is in the downloader's cache, or null
     * when the cache is empty or nothing matches. A bean matches when an ImageDownloadBean built
     * from its mid and imageUrl is contained in the cache set, so matching relies on
     * ImageDownloadBean equality. Example: 3 beans of which 2 are cached gives nextInt(2), so each
     * cached bean has even odds.
     */
    public static AppShareV2Bean.MediaBean randomValidMediaBean(ImageDownloader imageDownloader, List<AppShareV2Bean.MediaBean> validMediaBeans) {
        //计算缓存好的数据，进行随机数据选取
        Set<ImageDownloadBean> imageCacheSet = imageDownloader.getImageCacheSet();
        int maxValidCount = imageCacheSet.size();
        if (maxValidCount == 0) {
            return null;
        }
        //通过预设好的数据进行对比，排除不支持的mediaBean
        List<AppShareV2Bean.MediaBean> mediaBeans = new ArrayList<>(maxValidCount);
        for (AppShareV2Bean.MediaBean mediaBean : validMediaBeans) {
            if (imageCacheSet.contains(new ImageDownloadBean(mediaBean.getMid(), mediaBean.getImageUrl()))) {
                mediaBeans.add(mediaBean);
            }
        }
        if (mediaBeans.size() == 0) {
            return null;
        }
        //获取随机数
        Random random = new Random();
        int randValue = random.nextInt(mediaBeans.size());
        //返回mediaBean
        return mediaBeans.get(randValue);
    }


    /**
     * Sends one "app_share" event through JMData.onEvent with channel, entry, text, title, media
     * type, scene and activity type; shareData must not be null. is_success is "1" when error is
     * null and "0" otherwise, error_code and error_msg are added only with an error, and the
     * mediaBean fields only when it is not null.
     */
    public static void logAppShare(String entrance, String shareChannel, long timeStamp, BranelinSDKBaseShareData shareData, AppShareV2Bean.MediaBean mediaBean, BranelinSDKError error) {
        // The map is filled in an instance initializer of an anonymous HashMap subclass, so the
        // parameters it reads must be effectively final.
        JMData.onEvent("app_share", new HashMap<String, Object>() {
            {
                if (mediaBean != null) {
                    put("mid", mediaBean.getMid());
                    put("imageUrl", mediaBean.getImageUrl());
                    put("title", mediaBean.getTemplate());
                }
                put("share_channel", shareChannel);
                put("share_entry", entrance);
                put("text", shareData.getDescription());
                put("title", shareData.getTitle());
                put("is_success", error == null ? "1" : "0");
                put("activity_type", shareData.getActivityType().getValue());
                put("share_type", shareData.getMediaType().getName());
                put("scene", shareData.getShareScene().getName());
                if (error != null) {
                    put("error_code", String.valueOf(error.getClientCode()));
                    put("error_msg", error.getClientMessage());
                }
                // For invite shares the current invite activity is looked up from AppShareManager,
                // and inviteId is added only when one is found.
                if (shareData.getActivityType() == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
                    BranelinSDKInviteShareActivityBean inviteShareActivity = AppShareManager.getInstance()
                            .getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite);
                    if (inviteShareActivity != null) {
                        put("inviteId", inviteShareActivity.getActivityName());
                    }
                }
                // Integer division by 1000 drops the remainder, e.g. 12345 becomes 12, so a
                // millisecond timeStamp is logged in whole seconds.
                put("real_share_time", timeStamp / 1000);
            }

        });

    }
}
