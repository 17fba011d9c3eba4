/*
 * Holds one eagerly created instance that vibrates the device on a key press. It reads the current
 * settings at each call, so values reloaded by Settings take effect on the next press.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;

/**
 * Key-press feedback.
 */
public final class AudioAndHapticFeedbackManager {
    private static final AudioAndHapticFeedbackManager sInstance = new AudioAndHapticFeedbackManager();

    private AudioAndHapticFeedbackManager() {
    }

    public static AudioAndHapticFeedbackManager getInstance() {
        return sInstance;
    }

    /**
     * Vibrates for the key-press duration when vibration is on.
     */
    public void performHapticFeedback(View view) {
        final SettingsValues values = Settings.getInstance().getCurrent();
        // getCurrent is null until Settings has loaded values. A zero or negative duration also
        // skips the vibration.
        if (values != null && values.mVibrateOn && values.mKeypressVibrationDuration > 0) {
            ((Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE))
                    .vibrate(values.mKeypressVibrationDuration);
        }
    }
}
