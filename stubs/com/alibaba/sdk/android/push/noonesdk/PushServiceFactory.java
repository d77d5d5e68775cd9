/*
 * Stand-in for the Aliyun push SDK's factory (no registry here serves that SDK). There is no push
 * server: register gives the device a new push id of its own and calls onSuccess, or calls onFailed
 * when init was not done or the device has no connected network.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static final LocalPushService service = new LocalPushService();

    public static void init(Context context) {
        service.initialized = true;
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    private static class LocalPushService implements CloudPushService {
        boolean initialized;
        String deviceId;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (!initialized) {
                callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called");
                return;
            }
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                callback.onFailed("NETWORK_UNAVAILABLE", "no connected network");
                return;
            }
            deviceId = UUID.randomUUID().toString().replace("-", "");
            callback.onSuccess("success");
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }
    }
}
