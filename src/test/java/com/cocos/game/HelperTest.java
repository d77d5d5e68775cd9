/*
 * Checks Helper's static bridge under Robolectric. It covers the identity and manifest values once
 * the game activity starts, how the device id is kept and replaced, the clipboard, reflective
 * method lookup by type codes, push registration through the push SDK stub, and the Alipay and
 * WeChat entry points. Each test clears the cached device id, starts a fresh AppActivity and sets
 * a fixed ANDROID_ID.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    private AppActivity game;

    @Before
    public void startGame() {
        // _deviceId is static and outlives the activity, so it is emptied before every test.
        Helper._deviceId = "";
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a7e4b1d0856");
    }

    @Test
    public void gameActivityJoinsTheBridges() {
        assertEquals(game, Helper.context);
        assertEquals(game, AppActivity.context);
        assertEquals("星空数学", Helper.getAppName());
        assertEquals("1.0.0", Helper.getVersionName());
        assertEquals("com.cocos.game", Helper.getPackageName());
        // The channel value comes from the CHANNEL meta-data that AppActivity.onCreate reads.
        assertEquals("official", Helper.channel());

        game.onNewIntent(new Intent());
        assertEquals(1, ShadowLog.getLogsForTag("RtmSdk").size());
    }

    @Test
    public void deviceIdIsKeptAndIpIsUnknownOffline() {
        String id = Helper.getDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, Helper.getDeviceId());
        // Clearing the in-memory copy stands for a new launch. The same id still comes back, so it
        // does not rest on the static field alone.
        Helper._deviceId = "";
        assertEquals("the next launch keeps the id", id, Helper.getDeviceId());

        disconnect();
        // With no active network, getIp gives Unknown.
        assertEquals("Unknown", Helper.getIp());
    }

    @Test
    public void setClipDataPutsTextOnTheClipboard() {
        Helper.setClipData("邀请码 42");

        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bMethodExistMatchesNameAndTypeCodes() {
        assertTrue(Helper.bMethodExist("com.cocos.game.Helper", "openPrivateHtml", "S,S,S"));
        assertTrue(Helper.bMethodExist("com.cocos.game.CommonUtils", "takePhoto", "s"));
        assertFalse(Helper.bMethodExist("com.cocos.game.Helper", "openPrivateHtml", "S,S"));
        assertFalse(Helper.bMethodExist("com.cocos.game.Helper", "openPublicHtml", "S,S,S"));
        // A wrong parameter count, an absent method and an absent class all give false rather than
        // an exception.
        assertFalse(Helper.bMethodExist("com.cocos.game.Missing", "openPrivateHtml", "S,S,S"));
    }

    @Test
    public void pushRegistrationMakesThePushIdTheDeviceId() throws Exception {
        // initPushService is private, so the test reaches it by reflection.
        initPushService();

        String pushId = PushServiceFactory.getCloudPushService().getDeviceId();
        // After a successful register, getDeviceId returns the push service's id.
        assertEquals(pushId, Helper.getDeviceId());
        assertEquals(Collections.singletonList("window['FMJava'].initPushServiceFinished()"), GameLog.scripts());

        disconnect();
        // Offline, the stub's register fails.
        initPushService();

        assertTrue(Helper._deviceId.isEmpty());
        // Still one script: the failure sends nothing new, and the first script is still in the
        // log because nothing cleared it.
        assertEquals(1, GameLog.scripts().size());
        // The fallback id differs from the push id.
        assertNotEquals(pushId, Helper.getDeviceId());
    }

    @Test
    public void aliPayTellsTheGameTheUnpaidStatus() throws Exception {
        Helper.aliPay("app_id=2021000000000000&biz_content=%7B%7D&sign=x");

        // The payment finishes on another thread, so awaitScripts polls until the result script
        // arrives.
        assertEquals(Collections.singletonList("window['FMJava'].onAliPayResult('4000')"), GameLog.awaitScripts());
    }

    @Test
    public void wxPayReachesTheSdkOnlyWithAllSevenKeys() {
        // Order JSON in single quotes with the six shared keys; sign is left out so it can be
        // added or omitted below.
        String order = "{'appid':'wx0123456789abcdef','partnerid':'1900000109','prepayid':'wx2017033010242291fcfe0db70013231072',"
                + "'noncestr':'5K8264ILTKCH16CQ2502SI8ZNMTM67VS','timestamp':'1490840662','package':'Sign=WXPay'";

        Helper.wxPay(order + ",'sign':'C380BEC2BFD727A4B6845133519F3AD6'}");
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("wxPay");
        assertEquals(1, sent.size());
        // With all seven keys the order reaches WeChat.pay, which logs once. Under Robolectric the
        // request is not sent.
        assertEquals("sendReq not sent", sent.get(0).msg);

        Helper.wxPay(order + "}");
        // Without sign, nothing new appears under wxPay, and one xmlRead entry appears instead.
        assertEquals(1, ShadowLog.getLogsForTag("wxPay").size());
        assertEquals(1, ShadowLog.getLogsForTag("xmlRead").size());
    }

    private static void initPushService() throws Exception {
        Method init = Helper.class.getDeclaredMethod("initPushService");
        init.setAccessible(true);
        init.invoke(null);
    }

    private void disconnect() {
        // A null active network leaves the device offline for both getIp and the push stub.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
