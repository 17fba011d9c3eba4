/*
 * Snapshots vibration and the five programmable-key remaps from preferences when constructed.
 * Later preference changes are seen only after Settings builds a new instance.
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.inputmethod.keyboard.internal.RemapParams;
import com.android.inputmethod.latin.R;

/**
 * The settings the keyboard uses while it shows, read when it starts on a field.
 */
public final class SettingsValues {
    public final boolean mVibrateOn;
    public final int mKeypressVibrationDuration;
    public final RemapParams mRemapParams;

    public SettingsValues(SharedPreferences prefs, Resources res) {
        mVibrateOn = Settings.readVibrationEnabled(prefs, res);
        mKeypressVibrationDuration = Settings.readKeypressVibrationDuration(prefs, res);
        mRemapParams = new RemapParams(
                Settings.readRemapParam(prefs, "pref_remapping_numeric_p1", res.getString(R.string.key_remapping_default_numeric_p1)),
                Settings.readRemapParam(prefs, "pref_remapping_numeric_p2", res.getString(R.string.key_remapping_default_numeric_p2)),
                Settings.readRemapParam(prefs, "pref_remapping_numeric_p3", res.getString(R.string.key_remapping_default_numeric_p3)),
                Settings.readRemapParam(prefs, "pref_remapping_numeric_p4", res.getString(R.string.key_remapping_default_numeric_p4)),
                Settings.readRemapParam(prefs, "pref_remapping_alpha_p1", res.getString(R.string.key_remapping_default_alpha_p1)));
    }
}
