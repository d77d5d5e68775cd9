/*
 * Builds a WeChat pay request from the seven order fields and hands it to the SDK. The only
 * outcome seen here is whether sendReq accepted the request, and that is only logged.
 */
package com.cocos.game.wxapi;

import android.util.Log;

import com.cocos.game.AppActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat payment through the WeChat SDK.
 */
public class WeChat {

    public static void pay(String appid, String partnerid, String prepayid, String noncestr,
                           String timestamp, String packageValue, String sign) {
        // A new API object is created and registered with appid on every call; nothing is kept
        // between payments.
        IWXAPI api = WXAPIFactory.createWXAPI(AppActivity.context, appid);
        api.registerApp(appid);

        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        // Holds the order's package field; the SDK names it packageValue because package is a Java
        // keyword.
        req.packageValue = packageValue;
        req.sign = sign;
        // Under Robolectric there is no WeChat app, and HelperTest expects this to log "sendReq
        // not sent". The payment's own result never comes back through this method.
        boolean sent = api.sendReq(req);
        Log.i("wxPay", "sendReq " + (sent ? "sent" : "not sent"));
    }
}
