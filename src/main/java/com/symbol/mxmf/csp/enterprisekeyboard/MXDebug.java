package com.symbol.mxmf.csp.enterprisekeyboard;

public class MXDebug
{
    /**
     * These flags are package-private, non-final and all true by default. Any class in this
     * package can change them at run time.
     */
    static boolean D = true;
    static boolean I = true;
    static boolean E = true;
}
