/*
 * Stand-in for the Cocos engine's JavaScript bridge. There is no JavaScript engine here: evalString
 * logs each script under the tag "evalString", so what the game would receive can be read.
 */
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    /**
     * Unlike Cocos, this works from any thread.
     */
    public static void evalString(String value) {
        Log.i("evalString", value);
    }
}
