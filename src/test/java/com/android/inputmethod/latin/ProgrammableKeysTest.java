package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;

import com.android.inputmethod.latin.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgrammableKeysTest {

    private static String label(KeyboardHost host, int code) {
        for (Keyboard.Key key : host.keyboardPage().getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key.label.toString();
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void remappedKeysTypeTheirValues() {
        KeyboardHost host = new KeyboardHost();
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("pref_remapping_numeric_p1", "\\u0041")
                .putString("pref_remapping_numeric_p2", "#")
                // Past the last code point: no character, so it types nothing.
                .putString("pref_remapping_numeric_p3", "\\u110000")
                .putString("pref_remapping_numeric_p4", "\\u0009").commit();
        host.startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);
        host.strip().getChildAt(0).performClick();
        KeyboardHost.idle();

        host.tapKey(LatinIME.CODE_NUMERIC_P1);
        host.tapKey(LatinIME.CODE_NUMERIC_P2);
        host.tapKey(LatinIME.CODE_NUMERIC_P3);
        host.tapKey(LatinIME.CODE_NUMERIC_P4);
        assertEquals("A#\t", host.field.getText().toString());
    }

    @Test
    public void legacyNavigationFollowsSuggestionsAndSwitchesTabs() {
        KeyboardHost host = new KeyboardHost();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        prefs.edit().putString("pref_navigation", "002").putBoolean("show_suggestions", false)
                .putString("pref_remapping_numeric_p3", "x").commit();
        host.startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);
        assertEquals(View.GONE, host.strip().getVisibility());

        // Alpha P1 goes to the numeric tab, numeric P3 to the symbols tab, labelled with its name.
        host.tapKey(LatinIME.CODE_ALPHA_P1);
        assertEquals(0, host.tabView().getCurrentItem());
        assertEquals("#+=", label(host, LatinIME.CODE_NUMERIC_P3));
        host.tapKey(LatinIME.CODE_NUMERIC_P3);
        assertEquals(2, host.tabView().getCurrentItem());
        assertEquals("", host.field.getText().toString());

        // With the symbols tab hidden, P3 types its remap value again.
        prefs.edit().putBoolean("pref_show_symbol_char_tab", false).commit();
        host.tabView().setCurrentItem(0);
        KeyboardHost.idle();
        host.tapKey(LatinIME.CODE_NUMERIC_P3);
        assertEquals("x", host.field.getText().toString());

        prefs.edit().putString("pref_navigation", "001").commit();
        assertEquals(View.VISIBLE, host.strip().getVisibility());
    }

    @Test
    public void remapValueForms() {
        assertEquals(Settings.REMAP_EMOJI, Settings.readRemapValue("\\EMOJI"));
        assertEquals(0x41, Settings.readRemapValue("\\u0041"));
        assertEquals(0, Settings.readRemapValue("\\uXYZ"));
        assertEquals(Settings.REMAP_NOTHING, Settings.readRemapValue(""));
        assertEquals(9, Settings.readRemapValue("\t"));
        assertEquals(0x1F600, Settings.readRemapValue(new String(Character.toChars(0x1F600))));
    }
}
