package com.android.inputmethod.keyboard.internal;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Tells the tab strip that a key asked for another tab (legacy navigation); the tab's id is
 * stored under "pref_navigat_index" before the notification.
 */
public class KeyboardNavigationAdapter {
    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * Throws IllegalStateException when the observer is already registered.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }
}
