/*
 * Declares two callbacks that an implementer receives when a tab becomes selected or unselected.
 */
package com.android.inputmethod.keyboard;

public interface OnTabSelectionListener {
	public void onSelected();
	public void onUnSelected();
}
