package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

/**
 * Base of the settings screens: gives the screen's preferences and passes each change to the
 * subclass while the screen is shown.
 */
public abstract class SubScreenFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    SharedPreferences getSharedPreferences() {
        return getPreferenceManager().getSharedPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
}
