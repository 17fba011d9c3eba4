/*
 * Wraps a framework keyboard parsed from an XML layout resource and attaches the KeyboardId that
 * LatinIME built for it, which getId and toString expose.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;

/**
 * A framework keyboard read from res/xml, named by its KeyboardId.
 */
public class Keyboard extends android.inputmethodservice.Keyboard {
    public final KeyboardId mId;

    public Keyboard(Context context, int xmlLayoutResId, KeyboardId id) {
        super(context, xmlLayoutResId);
        mId = id;
    }

    public KeyboardId getId() {
        return mId;
    }

    @Override
    public String toString() {
        return String.format("Keyboard(%s)", mId);
    }
}
