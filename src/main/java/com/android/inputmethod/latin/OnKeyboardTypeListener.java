package com.android.inputmethod.latin;

import com.android.inputmethod.latin.utils.KeyboardSelectionRequest;

/**
 * A notification interface for clients interested in receiving a keyboard
 * selection request.
 */
public interface OnKeyboardTypeListener {


	/**
	 * Notifies a keyboard selection got requested with the requested keyboard selection details.
     *
     * @param request the keyboard selection request
	 */
    void onKeyboardTypeSelected(KeyboardSelectionRequest request);

}
