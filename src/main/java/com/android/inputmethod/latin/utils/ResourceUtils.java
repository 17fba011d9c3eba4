/*
 * Reads the keyboard height in pixels from a dimension resource. The settings argument is
 * accepted, but the result depends only on the resources.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.SettingsValues;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * The keyboard's height in pixels.
     */
    public static int getKeyboardHeight(Resources res, SettingsValues settingsValues) {
        return res.getDimensionPixelSize(R.dimen.config_default_keyboard_height);
    }
}
