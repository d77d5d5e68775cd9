/*
 * Reads back what the game was sent. After a Java action, a test gets every message logged under
 * the evalString tag, in order. scripts first waits on a latch that it posts to the game thread;
 * awaitScripts polls scripts for work posted from other threads.
 */
package com.cocos.game;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;

import com.cocos.lib.CocosHelper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** What the game received: the scripts the engine's evalString logged. */
final class GameLog {

    /** Waits for the game thread to run what was posted to it so far. */
    static List<String> scripts() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        CocosHelper.runOnGameThread(done::countDown);
        // Fails the test if the game thread does not run the latch task within five seconds.
        assertTrue(done.await(5, SECONDS));
        List<String> scripts = new ArrayList<>();
        // The log is not cleared here, so earlier scripts keep coming back until someone clears
        // ShadowLog.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Waits up to five seconds for a script that another thread posts. */
    static List<String> awaitScripts() throws InterruptedException {
        List<String> scripts = scripts();
        // Fifty tries 100 ms apart make the five seconds. It returns as soon as any script
        // appears, or an empty list if none came.
        for (int i = 0; i < 50 && scripts.isEmpty(); i++) {
            Thread.sleep(100);
            scripts = scripts();
        }
        return scripts;
    }
}
