package com.symbol.swipeassist.comm.proto;

/**
 * Tells the service the scan button was released.
 */
public class ButtonUp extends Dispatch {
    @Override
    public int getType() {
        return Protocol.BUTTON_UP;
    }
}
