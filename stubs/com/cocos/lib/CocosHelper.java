/*
 * Stand-in for the Cocos engine's CocosHelper: runOnGameThread runs each task, in order, on a game
 * thread of its own.
 */
package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocosHelper {
    private static final ExecutorService gameThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GameThread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Tasks run on this executor with no engine; Cocos queues them onto its render thread.
     */
    public static void runOnGameThread(Runnable runnable) {
        gameThread.execute(runnable);
    }
}
