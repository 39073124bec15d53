package com.alibaba.sdk.android.oss.common.auth;

/** Stand-in for the Aliyun OSS SDK's OSSAuthCredentialsProvider: credentials from an STS server, by URL. */
public class OSSAuthCredentialsProvider implements OSSCredentialProvider {
    private final String authServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }
}
