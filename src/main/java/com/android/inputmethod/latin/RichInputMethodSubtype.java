package com.android.inputmethod.latin;

import java.util.Locale;

/**
 * The language a keyboard types in.
 */
public final class RichInputMethodSubtype {
    private final Locale mLocale;

    public RichInputMethodSubtype(Locale locale) {
        mLocale = locale;
    }

    /**
     * The language's name in itself, e.g. "English".
     */
    public String getMiddleDisplayName() {
        return mLocale.getDisplayLanguage(mLocale);
    }
}
