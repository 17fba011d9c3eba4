package com.android.inputmethod.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.KeyboardTabViewConfiguration;

/**
 * The page of a keyboard tab. Its tag is the tab's configuration.
 */
public class MainKeyboardView extends KeyboardView {

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the keyboard of this page's tab, unless LatinIME already made a layout of the tab
     * current here, and sends its keys to LatinIME.
     */
    public void init() {
        final LatinIME ime = LatinIME.getLatineIMEInstance();
        if (getKeyboard() == null) {
            setKeyboard(ime.getKeyboard(((KeyboardTabViewConfiguration) getTag()).id));
        }
        setOnKeyboardActionListener(ime);
    }

    /**
     * Stops the page: pending key repeats and popups end.
     */
    public void uninit() {
        closing();
    }

    @Override
    public Keyboard getKeyboard() {
        return (Keyboard) super.getKeyboard();
    }
}
