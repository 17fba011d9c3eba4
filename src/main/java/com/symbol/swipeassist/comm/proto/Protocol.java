package com.symbol.swipeassist.comm.proto;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcelable;

import com.symbol.swipeassist.config.Settings;
import com.symbol.swipeassist.config.Version;

/**
 * Message types of the SwipeAssist protocol and parsing of received messages.
 */
public final class Protocol {
    public static final int GET_VERSION = 1;
    public static final int GET_VERSION_RESPONSE = 2;
    public static final int SET_SETTINGS = 3;
    public static final int BUTTON_DOWN = 4;
    public static final int BUTTON_UP = 5;
    public static final int VISIBLE_AREA_CHANGED = 6;
    public static final int END_OF_SESSION = 7;

    private Protocol() {
    }

    /**
     * Builds the Dispatch of a received message.
     *
     * @param what message type (Message.what)
     * @param data the message's Bundle, or null if it has none
     * @return the message, or null if the type is unknown or its data is missing
     */
    public static Dispatch parse(int what, Bundle data) {
        if (data != null) {
            // Lets the bundle unparcel this app's classes, such as Settings and Version.
            data.setClassLoader(Protocol.class.getClassLoader());
        }

        switch (what) {
            case GET_VERSION:
                return new GetVersion();
            case GET_VERSION_RESPONSE: {
                Version version = read(data, Version.class);
                return version != null ? new GetVersionResponse(version) : null;
            }
            case SET_SETTINGS: {
                Settings settings = read(data, Settings.class);
                return settings != null ? new SetSettings(settings) : null;
            }
            case BUTTON_DOWN:
                return new ButtonDown();
            case BUTTON_UP:
                return new ButtonUp();
            case VISIBLE_AREA_CHANGED: {
                Rect area = read(data, Rect.class);
                return area != null ? new VisibleAreaChanged(area) : null;
            }
            case END_OF_SESSION: {
                Messenger client = read(data, Messenger.class);
                return client != null ? new EndOfSession(client) : null;
            }
            default:
                return null;
        }
    }

    /**
     * @return the data of the given class, or null if absent or of another class
     */
    @SuppressWarnings("deprecation")
    private static <T extends Parcelable> T read(Bundle data, Class<T> type) {
        if (data == null) {
            return null;
        }
        Parcelable value = data.getParcelable(Dispatch.DATA_KEY);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
