/*
 * Shows the header list of the settings screens and limits which fragments those headers may open.
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.android.inputmethod.latin.R;

import java.util.List;

/**
 * Lists the settings screens (tabs, key remapping) and opens each one.
 */
public final class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings is initialized before the screens are created, so the first-run defaults are
        // written before any preference is shown.
        Settings.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.prefs_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any fragment name that matches neither class is refused.
        return TabConfigureSettingsFragment.class.getName().equals(fragmentName)
                || RemappingSettingsFragment.class.getName().equals(fragmentName);
    }
}
