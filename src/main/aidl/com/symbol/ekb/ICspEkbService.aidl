package com.symbol.ekb;

/** Settings by name for the MX CSP app (EKbClientCsp). */
interface ICspEkbService {
    String getEkbSetting(String name);
    void setEkbSetting(String name, String value);
}
