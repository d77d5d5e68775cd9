/*
 * Starts an Alipay payment on a new thread for each call and reports the result status back to the
 * game as a script.
 */
package com.cocos.game.ali;

import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.cocos.game.AppActivity;
import com.cocos.game.Helper;

import java.util.Map;

/**
 * Alipay payment. PayTask blocks until the payment ends, so it runs off the UI thread; its
 * resultStatus goes to the game.
 */
public class AliPayActivity {

    public static void payV2(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AppActivity.context);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("aliPay", result.toString());
                // Only resultStatus goes back, wrapped in single quotes; the full result map is
                // only logged. Helper.toCocos is called from this worker thread.
                Helper.toCocos(String.format("window['FMJava'].onAliPayResult('%s')", result.get("resultStatus")));
            }
        }).start();
    }
}
