package com.melvevel.python.highlight;

/**
 * The platform's ad and network calls: whether an ad is ready, showing it, and whether the device
 * is online.
 */
public interface LineProcessor {

    boolean isAdReady();

    void showAd();

    boolean isOnline();

}
