/*
 * Declares one callback that an implementer receives with a float ratio during a keyboard tab view
 * animation.
 */
package com.android.inputmethod.keyboard;

public interface OnKeyboardTabViewAnimationListener {
	public void onAnimating(float ratio);
}
