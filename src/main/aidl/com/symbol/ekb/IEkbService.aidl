package com.symbol.ekb;

/** The keyboard API other apps call (EkbImplService). */
interface IEkbService {
    void setKeyboardLayout(String caller, int inputType, String privateIMEOption);
    void clearSetting(String caller);
    void enableEkb(String caller);
    void disableEkb(String caller);
}
