/*
 * Stand-in for the Aliyun push SDK's callback (no registry here serves that SDK).
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
