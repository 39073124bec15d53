package com.alibaba.sdk.android.oss.common.auth;

/** Stand-in for the Aliyun OSS SDK's OSSCredentialProvider: where an OSS client gets its credentials. */
public interface OSSCredentialProvider {
}
