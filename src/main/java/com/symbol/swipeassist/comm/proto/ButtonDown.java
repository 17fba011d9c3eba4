package com.symbol.swipeassist.comm.proto;

/**
 * Tells the service the scan button was pressed.
 */
public class ButtonDown extends Dispatch {
    @Override
    public int getType() {
        return Protocol.BUTTON_DOWN;
    }
}
