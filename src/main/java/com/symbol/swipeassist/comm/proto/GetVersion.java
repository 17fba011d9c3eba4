package com.symbol.swipeassist.comm.proto;

/**
 * Asks the service for its version; answered by GetVersionResponse.
 */
public class GetVersion extends Dispatch {
    @Override
    public int getType() {
        return Protocol.GET_VERSION;
    }
}
