/*
 * Checks how the tab configuration stored under "pref_keyboard_tabs_conf" in the default shared
 * preferences is read back. Stored JSON is filtered and then sorted by order. A string that is not
 * JSON, or a list that keeps no entry, falls back to the default order. A list written by
 * setConfiguration reads back unchanged.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTabViewConfigurationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Joins the id of each configuration, in the order getConfiguration returns them, with single
     * spaces, so a whole list compares as one string such as "9 100".
     */
    private String ids() {
        StringBuilder ids = new StringBuilder();
        for (KeyboardTabViewConfiguration conf : KeyboardTabViewConfiguration.getConfiguration(app)) {
            ids.append(conf.id).append(' ');
        }
        return ids.toString().trim();
    }

    private void store(String json) {
        // commit writes synchronously, so the next getConfiguration call already sees the new
        // JSON.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_keyboard_tabs_conf", json).commit();
    }

    @Test
    public void badEntriesAreDroppedAndTheRestSortedByOrder() {
        // Of these five entries only ids 9 and 100 are kept, and 9 (order 0) comes before 100
        // (order 3).
        store("{\"list\":[{\"id\":100,\"order\":3,\"sid\":[]},"
                + "{\"id\":42,\"order\":0,\"sid\":[]},"
                + "{\"id\":0,\"order\":4,\"sid\":[1]},"
                + "{\"id\":5,\"order\":1},"
                + "{\"id\":9,\"order\":0,\"sid\":[7,8]}]}");
        assertEquals("9 100", ids());
    }

    @Test
    public void defaultsWhenNothingValidIsStored() {
        // Nothing stored, text that is not JSON, and a list whose only entry is dropped all give
        // the same default order 9 0 5 100.
        assertEquals("9 0 5 100", ids());
        store("not json");
        assertEquals("9 0 5 100", ids());
        store("{\"list\":[{\"id\":3,\"order\":0,\"sid\":[]}]}");
        assertEquals("9 0 5 100", ids());
    }

    @Test
    public void storedConfigurationReadsBack() {
        assertTrue(KeyboardTabViewConfiguration.setConfiguration(app, new KeyboardTabViewConfiguration[] {
                new KeyboardTabViewConfiguration(100, 0), new KeyboardTabViewConfiguration(0, new int[] {1, 2}, 1)}));
        assertEquals("100 0", ids());
        // getAllIds for tab 0 gives the tab's own id followed by its sid values: 0, then 1 and 2.
        assertTrue(Arrays.equals(new int[] {0, 1, 2},
                KeyboardTabViewConfiguration.getConfiguration(app, 0).getAllIds()));
    }
}
