/*
 * Holds the settings for the analytics module: the cpid and gameid identifiers, an upload host,
 * time and post URLs, puid and a post mask key. The constructor is private, so instances come only
 * from the static init factories. Each setter returns this so settings can be chained, and any
 * field not set stays null.
 */
package com.valderia.core.func.analysis;

import com.IPublic;

public class JMConfiguration implements IPublic {

    private String host;
    private String cpid;
    private String gameid;
    private String timeUrl;
    private String postUrl;
    private String puid;
    private String postMaskKey;

    private JMConfiguration(String cpid, String gameid) {
        this.cpid = cpid;
        this.gameid = gameid;
    }

    public static JMConfiguration init(String cpid, String gameid) {
        return new JMConfiguration(cpid, gameid);
    }
    /**
     * The one-argument form leaves cpid null; setCPID can fill it in afterwards.
     */
    public static JMConfiguration init(String gameid) {
        return new JMConfiguration(null, gameid);
    }

    public String getCpid() {
        return cpid;
    }

    public String getGameid() {
        return gameid;
    }

    public String getHost() {
        return host;
    }

    public String getPostMaskKey() {
        return postMaskKey;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getPuid() {
        return puid;
    }

    public String getTimeUrl() {
        return timeUrl;
    }

    /**
     * Stores the value in host, which getHost returns, although the setter and getter names
     * differ.
     */
    public JMConfiguration setAnalyticsUploadHost(String host) {
        this.host = host;
        return this;
    }

    public JMConfiguration setCPID(String cpid) {
        this.cpid = cpid;
        return this;
    }

    public JMConfiguration setGameID(String gameid) {
        this.gameid = gameid;
        return this;
    }

    public JMConfiguration setPUID(String puid) {
        this.puid = puid;
        return this;
    }

    public JMConfiguration setPostMaskKey(String postMaskKey) {
        this.postMaskKey = postMaskKey;
        return this;
    }

    public JMConfiguration setPostUrl(String postUrl) {
        this.postUrl = postUrl;
        return this;
    }

    public JMConfiguration setTimeUrl(String timeUrl) {
        this.timeUrl = timeUrl;
        return this;
    }

}
