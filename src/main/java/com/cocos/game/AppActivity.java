/*
 * Keeps the running game activity reachable from static code and routes Android callbacks into the
 * bridge classes. onCreate stores the activity, initialises the bridges and reads the channel. The
 * three later callbacks pass their arguments straight on, each after the superclass has handled
 * them.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cocos.lib.CocosActivity;

/**
 * The game's activity. It makes itself the context of Helper and CommonUtils, reads the channel
 * from the manifest and hands activity and permission results on to them.
 */
public class AppActivity extends CocosActivity {

    /**
     * Static, so code that has no activity in hand can reach it. It holds the most recently
     * created instance, and nothing in this class ever clears it.
     */
    public static AppActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initHelper and initComUtils run, so either of them already sees this activity
        // through AppActivity.context.
        context = this;
        Helper.initHelper(this);
        CommonUtils.initComUtils(this);
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString gives null when the key is missing, and that null replaces
            // ChannelHelper's empty default.
            ChannelHelper.channel = metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // On this failure the channel keeps its previous value, which is empty on a fresh
            // process.
            Log.i("channel", "err", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CommonUtils gets the result before Helper, and both get every request code, whichever
        // class made the request.
        Helper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A static call, unlike the two instance calls above; HelperTest expects it to leave one
        // RtmSdk log entry.
        CommonUtils.onNewIntent(intent);
    }
}
