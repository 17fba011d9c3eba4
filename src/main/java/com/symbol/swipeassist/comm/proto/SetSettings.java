/*
 * Wraps a Settings object as a SET_SETTINGS message, and that same object is the bundle data.
 * Protocol.parse creates one only when the bundle's data is a Settings instance.
 */
package com.symbol.swipeassist.comm.proto;

import android.os.Parcelable;

import com.symbol.swipeassist.config.Settings;

/**
 * Sends settings to the service.
 */
public class SetSettings extends Dispatch {
    private final Settings settings;

    public SetSettings(Settings settings) {
        this.settings = settings;
    }

    public Settings getSettings() {
        return settings;
    }

    @Override
    public int getType() {
        return Protocol.SET_SETTINGS;
    }

    @Override
    public Parcelable getData() {
        return settings;
    }
}
