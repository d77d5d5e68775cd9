/*
 * Stand-in for the Cocos engine's activity, which hosts the game's renderer and JavaScript engine.
 * The engine is not part of this project: this is a plain Activity so that the game activity runs.
 */
package com.cocos.lib;

import android.app.Activity;

/**
 * Overrides nothing; Cocos's version starts the engine in onCreate.
 */
public class CocosActivity extends Activity {
}
