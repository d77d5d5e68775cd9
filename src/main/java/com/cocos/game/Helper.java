/*
 * Static bridge between the game's JavaScript side and Android. It reads device, app and network
 * details, writes the clipboard, starts payments on the UI thread, opens the document viewer
 * activity, and posts script strings back to the JavaScript engine on the game thread. Most
 * methods read the static context field, so initHelper must run first. The device identifier is
 * cached in _deviceId and filled lazily by getDeviceId. The push registration callbacks can
 * overwrite or clear it.
 */
package com.cocos.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cocos.game.PrivacyDialog.LaunchActivity;
import com.cocos.game.ali.AliPayActivity;
import com.cocos.game.wxapi.WeChat;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.UUID;

import org.json.JSONObject;

public class Helper {

    /**
     * Cached device identifier. Empty means it has not been computed yet, so getDeviceId
     * recomputes it on the next call.
     */
    static String _deviceId = "";
    /**
     * Cached IMEI. It stays empty on Android Q and later, when the phone-state permission is
     * missing, or when the lookup throws.
     */
    static String _imei = "";

     /**
      * The isEmpty guard lets a later call try again after a failed lookup.
      * onRequestPermissionsResult makes such a call once the permission is granted.
      */
     static void getImei() {
        if (_imei.isEmpty()) {
            TelephonyManager _telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < Build.VERSION_CODES.Q){
                try {
                    // Any exception, including a SecurityException, is logged and leaves _imei
                    // unchanged.
                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                        if (sdkVersion >= Build.VERSION_CODES.O) {
                            _imei = _telephonyManager.getImei();
                        } else {
                            _imei = _telephonyManager.getDeviceId();
                        }
                    }
                } catch(Exception e) {
                    Log.i("getImei", "err", e);
                }
            }
        }
    }

    /**
     * Reports whether class cls itself declares a method called name whose parameters match types.
     * Types is a comma-separated list of S (String), I (int) or Z (boolean), matched
     * case-insensitively. For example, "s,I" looks up name(String, int). A missing class or method
     * returns false.
     */
    static boolean bMethodExist(String cls, String name, String types) {
        StringTokenizer st = new StringTokenizer(types, ",");
        Class[] t = new Class[st.countTokens()];
        Log.d("TAG", "bMethodExist: " + st.countTokens());
        int i = 0;
        while (st.hasMoreElements()) {
            String tk = st.nextElement().toString().toUpperCase();
            if (tk.equals("S")) {
                t[i] = String.class;
            } else if (tk.equals("I")) {
                t[i] = int.class;
            } else if(tk.equals("Z")) {
                t[i] = boolean.class;
            }
            i++;
        }
        try {
            Class myCls = Class.forName(cls);
            myCls.getDeclaredMethod(name, t);
            return true;
        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        return false;
    }


    static void setClipData(String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * The script is posted to the game thread, so it runs asynchronously after this method
     * returns.
     */
    public static void toCocos(final String script) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    private static void send2Js(final String script) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Returns "Unknown" unless a connected active network exists. Otherwise it scans every
     * interface for a non-loopback IPv4 address.
     */
    static String getIp() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        String ip = "Unknown";

        if(networkInfo != null && networkInfo.isConnected()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();
                            // This break ends only the inner address loop, so the outer loop keeps
                            // going. A later interface with an IPv4 address overwrites ip, so the
                            // result comes from the last such interface in enumeration order.
                            break;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        // Still "Unknown" if no network was connected, no interface had a non-loopback IPv4
        // address, or enumeration threw before one was found.
        return ip;
    }

    /**
     * Computed once and cached. The order of preference is Android ID, serial number, IMEI, then a
     * random UUID. initPushService can later replace or clear the cached value.
     */
    public static String getDeviceId() {
        if(_deviceId.isEmpty()) {
            // A UUID is generated even when another source wins. Only the chosen value is cached,
            // so a UUID fallback changes if _deviceId is later cleared and recomputed.
            String uuid = getUUID();
            String androidId = getAndroidId();
            String serialNumber = getSerialNumber();
            if(!androidId.isEmpty()) {
                _deviceId = androidId;
            } else if(!serialNumber.isEmpty()) {
                _deviceId = serialNumber;
            } else {
                getImei();
                _deviceId = _imei.isEmpty() ? uuid : _imei;
            }
        }
        return _deviceId;
    }

    static String getUUID() {
        return UUID.randomUUID().toString();
    }

    static String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    static String getSerialNumber() {
        return Build.SERIAL;
    }

    static String getAppName() {
        return context.getResources().getString(R.string.app_name);
    }

    static String getPackageName() {
        return context.getPackageName();
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getDevice() {
        return  Build.DEVICE;
    }

    static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getModel() {
        return Build.MODEL;
    }
    /**
     * Created on the first getInstance call. The instance exists for the non-static
     * onRequestPermissionsResult.
     */
    static Helper _helper;
    public static Helper getInstance() {
        if(_helper==null) {
            _helper = new Helper();
        }
        return _helper;
    }

    /**
     * Returns the app's own versionName, or "0.0.0" if the package lookup fails.
     */
    static String getVersionName() {
        String versionName = "0.0.0";
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Activity used by the methods here that need a Context; initHelper must set it before they
     * run. aliPay and wxPay use AppActivity.context instead.
     */
    public static AppActivity context;
    public static void initHelper(AppActivity activity) {
        context = activity;
    }

    static String channel() {
        return ChannelHelper.channel;
    }

    /**
     * Request code 111 retries getImei when the first result was granted. Other codes and denials
     * do nothing.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.d("权限申请结果", requestCode + "-" +permissions+ "-" +grantResults);
        switch (requestCode) {
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImei();
                }
                break;
            default:
                break;
        }
    }

    static void aliPay(final String orderInfo) {
        AppActivity.context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AliPayActivity.payV2(orderInfo);
            }
        });
    }

    /**
     * Parses json on the UI thread and passes seven string fields to WeChat.pay in a fixed order.
     */
    static void wxPay(final String json) {
        AppActivity.context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // getString throws if any of appid, partnerid, prepayid, noncestr, timestamp,
                    // package or sign is missing. The exception is logged and no payment call is
                    // made.
                    JSONObject object = new JSONObject(json);

                    WeChat.pay(
                            object.getString("appid"),
                            object.getString("partnerid"),
                            object.getString("prepayid"),
                            object.getString("noncestr"),
                            object.getString("timestamp"),
                            object.getString("package"),
                            object.getString("sign")
                    );
                } catch(Exception e) {
                    Log.i("xmlRead", "err", e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens LaunchActivity with type, url and title extras. A non-null type makes it show a single
     * document page instead of the consent dialog.
     */
    static void openPrivateHtml(String type, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        bundle.putString("url",url);
        bundle.putString("title",title);
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Registers with the push service. On success, the push device id replaces _deviceId and
     * initPushServiceFinished is called on the script side.
     */
    private static void initPushService() {
        PushServiceFactory.init(context);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context, new CommonCallback() {
            @Override
            @SuppressLint("LongLogTag")
            public void onFailed(String code, String message) {
                // Clearing the cache makes the next getDeviceId call rebuild the identifier from
                // the local sources.
                _deviceId = "";
                Log.d("init cloudchannel failed", "" + code + " -- errorMessage:" + message);
            }

            @Override
            @SuppressLint("LongLogTag")
            public void onSuccess(String response) {
                Log.d("init cloudchannel success", "" + pushService.getDeviceId());
                // Stored before the script is notified, so a getDeviceId call made in response
                // returns the push id.
                _deviceId = pushService.getDeviceId();
                send2Js("window['FMJava'].initPushServiceFinished()");
            }
        });
    }
}
