/*
 * Lets the user turn the alphabet, numeric, symbols and scanner tabs on or off, and pick the
 * preferred tab. Two rules are kept through shared preferences: at least one tab stays on, and the
 * preferred tab shown by mSelectTabPref should be an enabled one. When the preferred tab is
 * switched off, getPreferredTabForAlphaNumeric picks the first enabled tab in the order alphabet,
 * numeric, symbols, scanner. It stores that tab and returns its label for the summary.
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.android.inputmethod.latin.R;

public final class TabConfigureSettingsFragment extends SubScreenFragment {
    /**
     * The preferred-tab picker. Its summary holds the current preferred tab's label and is
     * compared against tab titles when switches change.
     */
    private Preference mSelectTabPref;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_enable_disable_tab_preferences);

        final SharedPreferences prefs = getSharedPreferences();
        mSelectTabPref = findPreference("pref_select_tab");
        // If the stored preferred tab has its switch off, a replacement is chosen and saved before
        // display. createSummary itself falls back to getPreferredTabForAlphaNumeric for a stored
        // value matching no known tab, so such a value is also replaced while this condition is
        // evaluated.
        if((!prefs.getBoolean("pref_show_scan_tab",false) && createSummary(prefs.getString("current_preffered_tab","")).equals(getResources().getString(R.string.keyboard_selector_scanner))) || (!prefs.getBoolean("pref_show_aplha_tab",false) && createSummary(prefs.getString("current_preffered_tab","")).equals(getResources().getString(R.string.keyboard_selector_alpha))) || (!prefs.getBoolean("pref_show_numeric_tab",false) && createSummary(prefs.getString("current_preffered_tab","")).equals(getResources().getString(R.string.keyboard_selector_numeric))) || (!prefs.getBoolean("pref_show_symbol_char_tab",false) && createSummary(prefs.getString("current_preffered_tab","")).equals(getResources().getString(R.string.keyboard_selector_symbols))))
                mSelectTabPref.setSummary(getPreferredTabForAlphaNumeric(prefs));
        else
        mSelectTabPref.setSummary(createSummary(prefs.getString("current_preffered_tab","")));
        mSelectTabPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true accepts the choice, and the summary changes to the label for the
                // new value.
                preference.setSummary(createSummary((String)newValue));
                return true;
            }
        });
    }

    /**
     * The first enabled tab in priority order becomes the preferred tab and is committed before
     * its label is returned. If no tab is on, nothing is written and "" is returned.
     */
    private String getPreferredTabForAlphaNumeric(SharedPreferences prefs)
    {String toRet="";
        if(prefs.getBoolean("pref_show_aplha_tab",false)){ prefs.edit().putBoolean("pref_show_aplha_tab", true).commit();prefs.edit().putString("current_preffered_tab",SelectTabPreference.ELEMENT_ALPHABET).commit();toRet= getResources().getString(R.string.keyboard_selector_alpha);}
    else if(prefs.getBoolean("pref_show_numeric_tab",false)){prefs.edit().putBoolean("pref_show_numeric_tab", true).commit();prefs.edit().putString("current_preffered_tab",SelectTabPreference.ELEMENT_NUMBER).commit();toRet= getResources().getString(R.string.keyboard_selector_numeric);}
        else if(prefs.getBoolean("pref_show_symbol_char_tab",false)){prefs.edit().putBoolean("pref_show_symbol_char_tab", true).commit();prefs.edit().putString("current_preffered_tab",SelectTabPreference.ELEMENT_SYMBOLS).commit();toRet= getResources().getString(R.string.keyboard_selector_symbols);}
        else if(prefs.getBoolean("pref_show_scan_tab",false)){prefs.edit().putBoolean("pref_show_scan_tab", true).commit();prefs.edit().putString("current_preffered_tab",SelectTabPreference.ELEMENT_SCANNER).commit();toRet= getResources().getString(R.string.keyboard_selector_scanner);}
        return toRet;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
       // The all-off guard runs first, so a switch it turns back on is already stored when the
       // summary check reads the flags.
       restricToMakeAllTabDisable(prefs,key);

        try{
            // Only the switch whose label matches the current summary, meaning the preferred tab's
            // switch, triggers a new choice. Short-circuiting means getTitle is reached only for
            // these four keys. A null summary makes equals throw; the catch logs it and leaves the
            // summary as it was.
            if((key.equalsIgnoreCase("pref_show_numeric_tab") || key.equalsIgnoreCase("pref_show_aplha_tab")||key.equalsIgnoreCase("pref_show_symbol_char_tab") || key.equalsIgnoreCase("pref_show_scan_tab"))&& mSelectTabPref!=null && mSelectTabPref.getSummary().equals(getTitle(key)))
                mSelectTabPref.setSummary(getPreferredTabForAlphaNumeric(prefs));}
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Turns a switch back on if turning it off left every tab disabled. The commit stores the
     * value, and setChecked brings the switch on screen back in line. The rewrite fires this
     * listener again, but by then one tab is on, so it stops.
     */
    private void restricToMakeAllTabDisable(SharedPreferences prefs,String key)
    {
       switch (key)
        {
            case "pref_show_numeric_tab":
                if(isAllDisabled(prefs)) {
                    prefs.edit().putBoolean("pref_show_numeric_tab", true).commit();
                    Toast toast=Toast.makeText(getActivity(),getResources().getString(R.string.one_tab_should_be_enabled),Toast.LENGTH_SHORT);
                    toast.show();
                (( SwitchPreference) getPreferenceScreen().findPreference("pref_show_numeric_tab")).setChecked(true);}
            break;
            case "pref_show_aplha_tab":
                if(isAllDisabled(prefs)) { prefs.edit().putBoolean("pref_show_aplha_tab",true).commit();
                    Toast toast=Toast.makeText(getActivity(),getResources().getString(R.string.one_tab_should_be_enabled),Toast.LENGTH_SHORT);
                    toast.show();
                ( (SwitchPreference) getPreferenceScreen().findPreference("pref_show_aplha_tab")).setChecked(true);}
            break;
            case "pref_show_symbol_char_tab":
                if(isAllDisabled(prefs)) {
                    prefs.edit().putBoolean("pref_show_symbol_char_tab",true).commit();
                    Toast toast=Toast.makeText(getActivity(),getResources().getString(R.string.one_tab_should_be_enabled),Toast.LENGTH_SHORT);
                    toast.show();
                ( (SwitchPreference) getPreferenceScreen().findPreference("pref_show_symbol_char_tab")).setChecked(true);}
            break;
            case "pref_show_scan_tab":
                if(isAllDisabled(prefs)) {
                    prefs.edit().putBoolean("pref_show_scan_tab",true).commit();
                    Toast toast=Toast.makeText(getActivity(),getResources().getString(R.string.one_tab_should_be_enabled),Toast.LENGTH_SHORT);
                    toast.show();
                ( (SwitchPreference) getPreferenceScreen().findPreference("pref_show_scan_tab")).setChecked(true);}
            break;
        }
    }
    /**
     * True only when all four switches are off. A key that was never written counts as off because
     * of the false default.
     */
    private boolean isAllDisabled(SharedPreferences prefs)
    {
        return !prefs.getBoolean("pref_show_numeric_tab", false) && !prefs.getBoolean("pref_show_aplha_tab", false) && !prefs.getBoolean("pref_show_symbol_char_tab", false) && !prefs.getBoolean("pref_show_scan_tab", false);
        }
    /**
     * Maps a stored preferred-tab value to its label. Any other value makes a new preferred tab be
     * chosen and saved, so this call can write preferences.
     */
    private String createSummary(String value) {
        switch(value) {
            case SelectTabPreference.ELEMENT_NUMBER:
                return getResources().getString(R.string.keyboard_selector_numeric);
            case SelectTabPreference.ELEMENT_ALPHABET:
                return getResources().getString(R.string.keyboard_selector_alpha);
            case SelectTabPreference.ELEMENT_SYMBOLS:
                return getResources().getString(R.string.keyboard_selector_symbols);
            case SelectTabPreference.ELEMENT_SCANNER:
                return getResources().getString(R.string.keyboard_selector_scanner);
            default:
                return getPreferredTabForAlphaNumeric(getSharedPreferences());
        }
    }
    /**
     * Gives the label of the tab a switch controls, in the same form createSummary puts in the
     * picker's summary, so the two can be compared.
     */
    private String getTitle(String key) {
        switch(key) {
            case "pref_show_numeric_tab":
                return getResources().getString(R.string.keyboard_selector_numeric);
            case "pref_show_aplha_tab":
                return getResources().getString(R.string.keyboard_selector_alpha);
            case "pref_show_symbol_char_tab":
                return getResources().getString(R.string.keyboard_selector_symbols);
            case "pref_show_scan_tab":
                return getResources().getString(R.string.keyboard_selector_scanner);
            default:
                return getPreferredTabForAlphaNumeric(getSharedPreferences());
        }
    }
}
