/*
 * Parses one share-configuration entry from JSON: entrance name, whether failure is allowed, a
 * threshold, success and failure text templates, and a media list. For each media entry it also
 * builds an ImageDownloadBean from the same mid and imageUrl, so mediaList and imageDownloadBeans
 * have equal length and matching order. A missing threshold, successTemplates, failureTemplates or
 * mediaList makes the constructor throw JSONException, while missing strings fall back to "". The
 * template getters pick a random entry on each call.
 */
package com.branelin.sdk.social.share;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.img.ImageDownloadBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app共享配置bean
 */
public class AppShareV2Bean {

    //entrance 入口名称
    private final String entrance;
    //entrance 是否允许失败
    private final boolean failureEnable;
    //阈值，解析失败时默认为2
    private int threshold;
    //成功文案
    private final List<String> successTemplates;
    //失败文案
    private final List<String> failureTemplates;
    //文案图片数据
    private final List<MediaBean> mediaList;
    /**
     * Built in step with mediaList: element i here comes from mediaList.get(i).
     */
    private final List<ImageDownloadBean> imageDownloadBeans;
    //随机数生成器
    private final Random random;

    public AppShareV2Bean(JSONObject json) throws JSONException {
        entrance = json.optString("entrance");
        // Only the exact string "1" enables failure; a missing key gives "" and so false, as does
        // "true".
        failureEnable = json.optString("failureEnable").equals("1");
        JSONObject thresholdJson = json.getJSONObject("threshold");
        try {
            // The value under "android" is a string; a missing key gives "", which fails parseInt
            // like any non-number, so "3" yields 3 while "" or "abc" yields 2.
            threshold = Integer.parseInt(thresholdJson.optString("android"));
        } catch (Exception e) {
            LogUtil.e("share","AppShareV2Bean---parse threshold error:" + e);
            threshold = 2;
        }

        {
            JSONArray jsonArray = json.getJSONArray("successTemplates");
            int length = jsonArray.length();
            successTemplates = new ArrayList<>(length);
            for (int index = 0; index < length; index++) {
                // Each array element must be a JSON object or getJSONObject throws; an object
                // without "template" adds "".
                successTemplates.add(jsonArray.getJSONObject(index).optString("template"));
            }
        }
        {
            JSONArray jsonArray = json.getJSONArray("failureTemplates");
            int length = jsonArray.length();
            failureTemplates = new ArrayList<>(length);
            for (int index = 0; index < length; index++) {
                failureTemplates.add(jsonArray.getJSONObject(index).optString("template"));
            }
        }
        {
            JSONArray jsonArray = json.getJSONArray("mediaList");
            int length = jsonArray.length();
            mediaList = new ArrayList<>(length);
            imageDownloadBeans = new ArrayList<>(length);
            for (int index = 0; index < length; index++) {
                MediaBean mediaBean = new MediaBean(jsonArray.getJSONObject(index));
                mediaList.add(mediaBean);
                imageDownloadBeans.add(new ImageDownloadBean(mediaBean.getMid(), mediaBean.getImageUrl()));
            }
        }

        // One Random per bean, reused by both template getters.
        random = new Random();
    }

    public String getEntrance() {
        return entrance;
    }

    public boolean isFailureEnable() {
        return failureEnable;
    }

    public int getThreshold() {
        return threshold;
    }

    public String getSuccessTemplate() {
        // The list must not be empty, since nextInt throws IllegalArgumentException for a bound of
        // 0; with 3 templates, nextInt(3) returns 0, 1 or 2.
        int randValue = random.nextInt(successTemplates.size());
        return successTemplates.get(randValue);
    }

    public String getFailureTemplate() {
        int randValue = random.nextInt(failureTemplates.size());
        return failureTemplates.get(randValue);
    }

    public List<MediaBean> getMediaList() {
        return mediaList;
    }

    public List<ImageDownloadBean> getImageDownloadBeans() {
        return imageDownloadBeans;
    }

    /**
     * imageDownloadBeans is left out because it is derived from mediaList.
     */
    @Override
    public String toString() {
        return "AppShareV2Bean{" +
                "entrance='" + entrance + '\'' +
                ", failureEnable=" + failureEnable +
                ", threshold=" + threshold +
                ", successTemplates=" + successTemplates +
                ", failureTemplates=" + failureTemplates +
                ", mediaList=" + mediaList +
                '}';
    }

    /**
     * One media entry, package-private, with "" for any missing key; its mid and imageUrl pair is
     * what AppShareHelper.randomValidMediaBean looks up in the image cache.
     */
    static class MediaBean {
        private final String mid;
        private final String imageUrl;
        private final String template;

        public MediaBean(JSONObject json) {
            mid = json.optString("mid");
            imageUrl = json.optString("imageUrl");
            template = json.optString("template");
        }

        public String getMid() {
            return mid;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTemplate() {
            return template;
        }

        @Override
        public String toString() {
            return "MediaBean{" +
                    "mid='" + mid + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", template='" + template + '\'' +
                    '}';
        }
    }
}
