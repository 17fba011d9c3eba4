/*
 * Mutable settings sent across a Messenger as a Parcelable. The enabled flag is the only state,
 * and it travels as a single int.
 */
package com.symbol.swipeassist.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings sent to the SwipeAssist service.
 */
public class Settings implements Parcelable {
    /** Whether SwipeAssist is enabled. */
    public boolean enabled;

    public Settings() {
    }

    private Settings(Parcel in) {
        // Any nonzero int reads as true, while writeToParcel writes only 1 or 0. Any new field
        // must be read here in the same order writeToParcel writes it.
        enabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Creator<Settings> CREATOR = new Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    @Override
    public String toString() {
        return "Settings(enabled=" + enabled + ")";
    }
}
