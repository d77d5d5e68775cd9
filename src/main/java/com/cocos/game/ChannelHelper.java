/*
 * One static field, empty until it is set, that any class may read or overwrite.
 */
package com.cocos.game;

/**
 * The distribution channel, from the manifest's CHANNEL meta-data, set when AppActivity starts.
 */
public class ChannelHelper {
    public static String channel = "";
}
