/*
 * Carries the service's Version as the parcelable data of a GET_VERSION_RESPONSE message.
 * Protocol.parse builds one only when the bundle holds a Version instance, so a parsed response
 * never has a null version.
 */
package com.symbol.swipeassist.comm.proto;

import android.os.Parcelable;

import com.symbol.swipeassist.config.Version;

/**
 * The service's answer to GetVersion.
 */
public class GetVersionResponse extends Dispatch {
    private final Version version;

    public GetVersionResponse(Version version) {
        this.version = version;
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public int getType() {
        return Protocol.GET_VERSION_RESPONSE;
    }

    @Override
    public Dispatch getRequest() {
        // Each call builds a fresh GetVersion, which carries no state to keep.
        return new GetVersion();
    }

    @Override
    public Parcelable getData() {
        return version;
    }
}
