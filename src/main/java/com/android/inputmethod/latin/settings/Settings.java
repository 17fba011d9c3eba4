package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;

import com.android.inputmethod.latin.R;

import java.util.HashMap;

/**
 * Reads the keyboard's preferences, each under the name the code writes it and with one default,
 * and keeps the values the keyboard uses while it shows (getCurrent()).
 */
public final class Settings {

    private static final Settings sInstance = new Settings();

    // A fresh install shows every tab and focuses the alphanumeric one.
    private static final boolean DEFAULT_SHOW_TAB = true;
    private static final String DEFAULT_PREFERRED_TAB = SelectTabPreference.ELEMENT_ALPHABET;

    // The codes of the remap values that are not characters.
    public static final int REMAP_EMOJI = -11;
    public static final int REMAP_NOTHING = -15;

    private Context mContext;
    private SettingsValues mSettingsValues;

    private Settings() {
    }

    public static Settings getInstance() {
        return sInstance;
    }

    /**
     * Writes the defaults of the settings screens once, so that every reader sees the same value,
     * then loads the current values.
     */
    public static void init(Context context) {
        sInstance.mContext = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The first start: the preferred tab is written last, so its absence marks it.
        if (!prefs.contains("current_preffered_tab")) {
            PreferenceManager.setDefaultValues(context, R.xml.prefs_enable_disable_tab_preferences, true);
            PreferenceManager.setDefaultValues(context, R.xml.prefs_screen_remapping, true);
            prefs.edit().putString("current_preffered_tab", DEFAULT_PREFERRED_TAB).commit();
        }
        sInstance.loadSettings();
    }

    public void loadSettings() {
        mSettingsValues = new SettingsValues(
                PreferenceManager.getDefaultSharedPreferences(mContext), mContext.getResources());
    }

    public SettingsValues getCurrent() {
        return mSettingsValues;
    }

    public static boolean readShowNumericTab(SharedPreferences prefs) {
        return prefs.getBoolean("pref_show_numeric_tab", DEFAULT_SHOW_TAB);
    }

    public static boolean readShowAlphaTab(SharedPreferences prefs) {
        return prefs.getBoolean("pref_show_aplha_tab", DEFAULT_SHOW_TAB);
    }

    public static boolean readShowSpecialCharTab(SharedPreferences prefs) {
        return prefs.getBoolean("pref_show_symbol_char_tab", DEFAULT_SHOW_TAB);
    }

    public static boolean readShowScanTab(SharedPreferences prefs) {
        return prefs.getBoolean("pref_show_scan_tab", DEFAULT_SHOW_TAB);
    }

    /**
     * True when exactly one of the numeric, alphanumeric and symbol tabs is shown.
     */
    public static boolean inOnlyOneTabEnabled(SharedPreferences prefs) {
        int shown = 0;
        for (boolean tab : new boolean[] { readShowNumericTab(prefs), readShowAlphaTab(prefs),
                readShowSpecialCharTab(prefs) }) {
            if (tab) {
                shown++;
            }
        }
        return shown == 1;
    }

    /**
     * Whether each tab is shown, keyed by its tab code ("9", "0", "5", "100").
     */
    public static HashMap<String, Boolean> readEnabledTabs(SharedPreferences prefs) {
        HashMap<String, Boolean> tabs = new HashMap<>();
        tabs.put(SelectTabPreference.ELEMENT_NUMBER, readShowNumericTab(prefs));
        tabs.put(SelectTabPreference.ELEMENT_ALPHABET, readShowAlphaTab(prefs));
        tabs.put(SelectTabPreference.ELEMENT_SYMBOLS, readShowSpecialCharTab(prefs));
        tabs.put(SelectTabPreference.ELEMENT_SCANNER, readShowScanTab(prefs));
        return tabs;
    }

    /**
     * The code of the tab focused in alphanumeric fields: "9", "0", "5" or "100".
     */
    public static String readPreferredFocussedTabForAlphaNumeric(SharedPreferences prefs, Resources res) {
        return prefs.getString("current_preffered_tab", DEFAULT_PREFERRED_TAB);
    }

    public static boolean isInLegacyMode(SharedPreferences prefs, Resources res) {
        // No navigation mode chosen yet (DEFAULT_VALUE) behaves as tabs.
        return SelectNavigationPreference.LEGACY_VALUE.equals(
                prefs.getString("pref_navigation", SelectNavigationPreference.DEFAULT_VALUE));
    }

    public static boolean readVibrationEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("vibrate_on", true);
    }

    public static boolean readKeypressSoundEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("sound_on", false);
    }

    public static boolean readKeyPreviewPopupEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("popup_on", true);
    }

    public static boolean readHasVoiceInputSupport(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    public static boolean readFlick(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("pref_flick", false);
    }

    public static boolean readReverseNumeric(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("pref_reverse_numeric", false);
    }

    public static boolean readBlockPotentiallyOffensive(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("pref_key_block_potentially_offensive", true);
    }

    public static int readDefaultKeypressVibrationDuration(Resources res) {
        return res.getInteger(R.integer.config_default_vibration_duration);
    }

    public static int readKeypressVibrationDuration(SharedPreferences prefs, Resources res) {
        return prefs.getInt("pref_vibration_duration_settings", readDefaultKeypressVibrationDuration(res));
    }

    public static float readDefaultKeypressSoundVolume(Resources res) {
        return res.getInteger(R.integer.config_default_keypress_sound_volume) / 100f;
    }

    public static float readKeypressSoundVolume(SharedPreferences prefs, Resources res) {
        return prefs.getFloat("pref_keypress_sound_volume", readDefaultKeypressSoundVolume(res));
    }

    public static int readKeyLongpressTimeout(SharedPreferences prefs, Resources res) {
        return prefs.getInt("pref_key_longpress_timeout", res.getInteger(R.integer.config_default_longpress_timeout));
    }

    public static int readRemapParam(SharedPreferences prefs, String key, String defaultValue) {
        return readRemapValue(prefs.getString(key, defaultValue));
    }

    /**
     * The code a stored remap types: "\EMOJI" is REMAP_EMOJI, "\\u" and hex digits that code
     * point (0 when the digits do not parse), an empty value REMAP_NOTHING, and anything else the
     * code point of its first character.
     */
    public static int readRemapValue(String value) {
        if (value == null || value.isEmpty()) {
            return REMAP_NOTHING;
        }
        if ("\\EMOJI".equals(value)) {
            return REMAP_EMOJI;
        }
        if (value.startsWith("\\u")) {
            try {
                return Integer.parseInt(value.substring(2), 16);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return value.codePointAt(0);
    }
}
