package com.symbol.swipeassist.comm.proto;

import android.os.Messenger;
import android.os.Parcelable;

/**
 * Tells the service the client behind the given Messenger is leaving.
 */
public class EndOfSession extends Dispatch {
    private final Messenger client;

    public EndOfSession(Messenger client) {
        this.client = client;
    }

    public Messenger getClient() {
        return client;
    }

    @Override
    public int getType() {
        return Protocol.END_OF_SESSION;
    }

    @Override
    public Parcelable getData() {
        return client;
    }
}
