package com.symbol.swipeassist.comm.proto;

import android.graphics.Rect;
import android.os.Parcelable;

/**
 * Reports the visible screen area to the service; an empty Rect reports none.
 */
public class VisibleAreaChanged extends Dispatch {
    private final Rect area;

    public VisibleAreaChanged(Rect area) {
        this.area = area;
    }

    public Rect getArea() {
        return area;
    }

    @Override
    public int getType() {
        return Protocol.VISIBLE_AREA_CHANGED;
    }

    @Override
    public Parcelable getData() {
        return area;
    }
}
