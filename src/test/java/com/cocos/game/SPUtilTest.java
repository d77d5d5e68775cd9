/*
 * Checks SPUtil's key-value store, one value type per key. It covers strings, ints, booleans,
 * floats and longs, plus any other object, which is read back as its toString text. It also checks
 * remove, contains, clear and getAll.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cocos.game.PrivacyDialog.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeIsStoredAndReadBack() {
        SPUtil.put(app, "s", "星空");
        SPUtil.put(app, "i", 7);
        SPUtil.put(app, "z", true);
        SPUtil.put(app, "f", 1.5f);
        // 1L << 40 is beyond int range, so it checks that the long keeps all its bits.
        SPUtil.put(app, "l", 1L << 40);
        // A list is stored as its text, "[1, 2]".
        SPUtil.put(app, "o", Arrays.asList(1, 2));
        // Putting null leaves the stored string in place, as the first read shows.
        SPUtil.put(app, "s", null);

        assertEquals("星空", SPUtil.get(app, "s", ""));
        assertEquals(7, SPUtil.get(app, "i", 0));
        assertEquals(true, SPUtil.get(app, "z", false));
        assertEquals(1.5f, SPUtil.get(app, "f", 0f));
        assertEquals(1L << 40, SPUtil.get(app, "l", 0L));
        assertEquals("[1, 2]", SPUtil.get(app, "o", ""));
        // A missing key returns the given default.
        assertEquals(-1, SPUtil.get(app, "absent", -1));
        // With a null default the read gives null even though s still holds a string.
        assertNull(SPUtil.get(app, "s", null));
    }

    @Test
    public void removeContainsClearAndGetAll() {
        SPUtil.put(app, "a", "1");
        SPUtil.put(app, "b", 2);

        // getAll counts exactly the two keys put by this test.
        assertEquals(2, SPUtil.getAll(app).size());
        SPUtil.remove(app, "a");
        assertFalse(SPUtil.contains(app, "a"));
        assertTrue(SPUtil.contains(app, "b"));
        SPUtil.clear(app);
        assertTrue(SPUtil.getAll(app).isEmpty());
    }
}
