package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Aliyun OSS SDK's OSSClient. Instead of the cloud, the object store is a local
 * folder: the system property "oss.dir" if set, else the app's files/oss folder. putObject copies
 * the file to {folder}/{bucket}/{objectKey} and prints "[oss] put" with that file.
 */
public class OSSClient implements OSS {
    private final File root;
    private final String endpoint;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        String dir = System.getProperty("oss.dir");
        this.root = dir != null ? new File(dir) : new File(context.getFilesDir(), "oss");
        this.endpoint = endpoint;
    }

    @Override
    public void putObject(PutObjectRequest request) throws ClientException, ServiceException {
        if (endpoint == null || request.getBucketName() == null || request.getObjectKey() == null) {
            throw new ServiceException("endpoint, bucket and object key are required");
        }
        File target = new File(new File(root, request.getBucketName()), request.getObjectKey());
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new ClientException("cannot create " + parent, null);
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(request.getUploadFilePath());
             OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new ClientException(e.toString(), e);
        }
        System.out.println("[oss] put " + target + " (" + target.length() + " bytes)");
    }
}
