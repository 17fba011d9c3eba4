/*
 * Maps an edited field's input type to one of the mode constants. Only the static getKeyboardMode
 * is usable, since both constructors are private.
 */
package com.android.inputmethod.keyboard;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Keyboard modes of text fields.
 */
public final class KeyboardLayoutSet {
    public static final int MODE_TEXT = 0;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;
    public static final int MODE_DATE = 6;
    public static final int MODE_TIME = 7;
    public static final int MODE_DATETIME = 8;

    private KeyboardLayoutSet() {
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * The mode of a field from its input type; a missing field or any text type is MODE_TEXT.
         */
        public static int getKeyboardMode(EditorInfo editorInfo) {
            if (editorInfo == null) {
                return MODE_TEXT;
            }
            final int inputType = editorInfo.inputType;
            // The class bits decide first. For example, TYPE_CLASS_DATETIME |
            // TYPE_DATETIME_VARIATION_TIME masks to the datetime class, then the variation bits
            // pick MODE_TIME.
            switch (inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_PHONE:
                    return MODE_PHONE;
                case InputType.TYPE_CLASS_NUMBER:
                    return MODE_NUMBER;
                case InputType.TYPE_CLASS_DATETIME:
                    switch (inputType & InputType.TYPE_MASK_VARIATION) {
                        case InputType.TYPE_DATETIME_VARIATION_DATE:
                            return MODE_DATE;
                        case InputType.TYPE_DATETIME_VARIATION_TIME:
                            return MODE_TIME;
                        // A datetime field with the normal variation, or any other variation,
                        // falls to MODE_DATETIME.
                        default:
                            return MODE_DATETIME;
                    }
                // Text and any class not listed fall here, including an input type of 0, whose
                // class is TYPE_NULL.
                default:
                    return MODE_TEXT;
            }
        }
    }
}
