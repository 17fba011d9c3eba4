/*
 * Immutable holder of the protocol version the service speaks, parcelled as one int so it can
 * travel in a GetVersionResponse bundle.
 */
package com.symbol.swipeassist.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version of the SwipeAssist service.
 */
public class Version implements Parcelable {
    private final int protocolVersion;

    /**
     * @param protocolVersion version of the protocol the service speaks
     */
    public Version(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    private Version(Parcel in) {
        // Reads back the single int that writeToParcel wrote. Any added field must be read in the
        // same order it is written.
        protocolVersion = in.readInt();
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(protocolVersion);
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    @Override
    public String toString() {
        // Appears inside Dispatch.toString. For example, a response carrying version 3 prints as
        // GetVersionResponse(type 2, protocol 3).
        return "protocol " + protocolVersion;
    }
}
