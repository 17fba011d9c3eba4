package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.RichInputMethodSubtype;

/**
 * Names a keyboard: its element (0 alphabet, 1-4 its shifted states, 5 symbols, 6 shifted
 * symbols, 7 and 8 phone, 9 numeric) and the subtype it types in.
 */
public final class KeyboardId {
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_NUMBER = 9;

    public final int mElementId;
    public final RichInputMethodSubtype mSubtype;

    public KeyboardId(int elementId, RichInputMethodSubtype subtype) {
        mElementId = elementId;
        mSubtype = subtype;
    }

    @Override
    public String toString() {
        return String.format("element %d, %s", mElementId, mSubtype.getMiddleDisplayName());
    }
}
