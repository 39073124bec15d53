package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/** Stand-in for the Aliyun OSS SDK's OSS: the calls on an OSS client. */
public interface OSS {
    void putObject(PutObjectRequest request) throws ClientException, ServiceException;
}
