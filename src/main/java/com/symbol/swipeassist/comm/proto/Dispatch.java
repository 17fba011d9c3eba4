package com.symbol.swipeassist.comm.proto;

import android.os.Parcelable;

/**
 * A message exchanged with the SwipeAssist service. The type travels as Message.what and the
 * data, if any, as a parcelable in the message's Bundle.
 */
public abstract class Dispatch {
    /** Bundle key of the carried data. */
    static final String DATA_KEY = "data";

    /**
     * @return the message type, one of the Protocol constants
     */
    public abstract int getType();

    /**
     * @return the request this message answers, or null if it answers none
     */
    public Dispatch getRequest() {
        return null;
    }

    /**
     * @return the carried data, or null if there is none
     */
    public Parcelable getData() {
        return null;
    }

    /**
     * @return the Bundle key of the carried data
     */
    public String getDataKey() {
        return DATA_KEY;
    }

    @Override
    public String toString() {
        Parcelable data = getData();
        return getClass().getSimpleName() + "(type " + getType()
                + (data != null ? ", " + data : "") + ")";
    }
}
