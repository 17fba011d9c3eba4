/*
 * Shows the remapping screen and gives each of five remap keys a summary of its current value.
 * Settings turns stored strings into int codes, and createSummary renders a code as a fixed label
 * or as the character with its U+ number. Each preference's change listener refreshes its own
 * summary after a save.
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;

import com.android.inputmethod.latin.R;

public final class RemappingSettingsFragment extends SubScreenFragment {

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_screen_remapping);

        SharedPreferences prefs = getSharedPreferences();
        Resources res = getResources();

        String REMAPPING_PREFS_KEYS[] = {
                "pref_remapping_numeric_p1",
                "pref_remapping_numeric_p2",
                "pref_remapping_numeric_p3",
                "pref_remapping_numeric_p4",
                "pref_remapping_alpha_p1"
        };

        String REMAPPING_DEFAULT_KEYS[] = {
                res.getString(R.string.key_remapping_default_numeric_p1),
                res.getString(R.string.key_remapping_default_numeric_p2),
                res.getString(R.string.key_remapping_default_numeric_p3),
                res.getString(R.string.key_remapping_default_numeric_p4),
                res.getString(R.string.key_remapping_default_alpha_p1)
        };

        // i runs from 1 and indexes with i - 1, so the key and default arrays must stay the same
        // length and in matching order.
        for (int i = 1; i <= REMAPPING_PREFS_KEYS.length; i++) {
            Preference pref = findPreference(REMAPPING_PREFS_KEYS[i - 1]);
            int value = Settings.readRemapParam(prefs, REMAPPING_PREFS_KEYS[i - 1], REMAPPING_DEFAULT_KEYS[i - 1]);
            // In legacy mode, a key that RemapPreference would refuse to change shows the name of
            // the tab that blocks it instead of its value.
            if (Settings.isInLegacyMode(prefs, res)){
                if(pref.getKey().equalsIgnoreCase("pref_remapping_numeric_p3") && Settings.readShowSpecialCharTab(prefs))
                    pref.setSummary(res.getString(R.string.keyboard_selector_symbols));
                else if(pref.getKey().equalsIgnoreCase("pref_remapping_numeric_p4") && Settings.readShowAlphaTab(prefs))
                    pref.setSummary(res.getString(R.string.keyboard_selector_alpha));
                else if(pref.getKey().equalsIgnoreCase("pref_remapping_alpha_p1") && Settings.readShowNumericTab(prefs))
                    pref.setSummary(res.getString(R.string.keyboard_selector_numeric));
                else
                pref.setSummary(createSummary(value));}
            else  pref.setSummary(createSummary(value));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener decodes the new raw string the same way as the stored values
                    // above, then returns true so the change stands.
                    preference.setSummary(createSummary(Settings.readRemapValue((String)newValue)));
                    return true;
                }
            });

        }
    }

    private String createSummary(int value) {
        switch(value) {
            case Settings.REMAP_NOTHING:
                return getResources().getString(R.string.key_remapping_empty_summary);
            case 9:
                return getResources().getString(R.string.key_remapping_tab_summary);
            case Settings.REMAP_EMOJI:
                return getResources().getString(R.string.key_remapping_emoji_summary);
            default:
                // Zero and values outside the Unicode range get the error summary. Others show the
                // character itself: 0x41 gives "A (U+0041)", and 0x1F600 shows the emoji with
                // "U+1F600".
                if(value == 0 || !Character.isValidCodePoint(value))
                    return String.format(getResources().getString(R.string.key_remapping_bad_summary), value);
                else
                    return String.format("%s (U+%04X)", new StringBuilder().appendCodePoint(value).toString(), value);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Nothing to do here, because the listeners set in onCreate keep the summaries current.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
    }
}
