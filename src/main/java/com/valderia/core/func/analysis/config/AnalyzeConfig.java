/*
 * Holds the analytics settings in one eagerly created instance. init copies the device id, report
 * and time-sync URLs, mask key, host, cpid and game id from a JMConfiguration, filling blank
 * values from local sources. The getters then serve these values through AnalyzeConfigSource.
 * Until init runs, cpid, gameId, host and puid read as empty strings, and the URL and key fields
 * read as null.
 */
package com.valderia.core.func.analysis.config;

import android.content.Context;

import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.config.source.AnalyzeConfigSource;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;

public class AnalyzeConfig implements AnalyzeConfigSource {

    private static final AnalyzeConfig mInstance = new AnalyzeConfig();

    private String cpid = "";

    private String gameId = "";

    /**
     * 上报事件的host
     */
    private String host = "";

    /**
     * 设备id
     */
    private String puid = "";

    /**
     * 上报事件的url
     */
    private String postUrl;

    /**
     * 时间同步的url
     */
    private String timeUrl;

    /**
     * post加密时的混淆key
     */
    private String postMaskKey;

    public static AnalyzeConfig getInstance() {
        return mInstance;
    }

    /**
     * A blank puid falls back to a locally generated id, and a blank host falls back to
     * CoreUrlManager's analyze host. The host then gets a trailing slash if it lacks one, so "abc"
     * becomes "abc/" while "abc/" is kept.
     */
    public void init(Context context, JMConfiguration jmConfiguration) {
        // 设备id如果外部传入就采用外部传入的值，否则用本地生成的
        puid = jmConfiguration.getPuid();
        if (StringUtil.isBlank(puid)) {
            puid = Puid.getPuid(context);
        }
        postUrl = jmConfiguration.getPostUrl();
        timeUrl = jmConfiguration.getTimeUrl();
        postMaskKey = jmConfiguration.getPostMaskKey();
        host = jmConfiguration.getHost();
        if (StringUtil.isBlank(host)) {
            host = CoreUrlManager.getAnalyzeHost();
        }
        if (!host.endsWith("/")) {
            host += "/";
        }

        cpid = jmConfiguration.getCpid();
        gameId = jmConfiguration.getGameid();
    }

    @Override
    public String getCpid() {
        return cpid;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getTimeUrl() {
        return timeUrl;
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public String getPostUrl() {
        return postUrl;
    }

    public String getPostMaskKey() {
        return postMaskKey;
    }

    @Override
    public String getPuid() {
        return puid;
    }
}
