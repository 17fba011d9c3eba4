/*
 * Carries a keyboard layout id plus a flag for whether the user chose it; the single-argument
 * constructor sets the flag to false.
 */
package com.android.inputmethod.latin.utils;

public class KeyboardSelectionRequest {
    private int layoutId;
    private boolean fromUser;

    public KeyboardSelectionRequest(int layoutId, boolean fromUser) {
        this.layoutId = layoutId;
        this.fromUser = fromUser;
    }

    public KeyboardSelectionRequest(int layoutId) {
        this(layoutId, false);
    }

    public int getLayoutId() {
        return layoutId;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    @Override
    public String toString() {
        // For layout 3 chosen by the user this yields "3, from user: true".
        return String.format("%d, from user: %s", layoutId, Boolean.valueOf(fromUser));
    }
}
