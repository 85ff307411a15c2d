package com.torritor.umi.service;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Puts and deletes the app's images on Alibaba OSS. The endpoint is a custom domain, so an object
 * lives at ENDPOINT/<key>. Callbacks run on the SDK's worker thread.
 */
public class OssService {
    private static final String ENDPOINT = "http://oss.example";
    private static final String BUCKET = "umi";
    private static final String ACCESS_KEY_ID = "ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "ACCESS_KEY_SECRET";

    private final OSS oss;

    public OssService(Context context) {
        oss = new OSSClient(context, ENDPOINT, new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET));
    }

    public void asyncPutImage(String key, String localPath, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        oss.asyncPutObject(new PutObjectRequest(BUCKET, key, localPath), callback);
    }

    public void asyncDeleteImage(String key) {
        oss.asyncDeleteObject(new DeleteObjectRequest(BUCKET, key), null);
    }
}
