/*
 * Receives an ad's load, show, click, close, error and no-fill events.
 */
package com.belvabex.sovereignmediation.interfaces;

public interface AdvertiseCallback {
    void onLoaded();
    void onLoad();
    void onShow();
    void onClicked();
    void onClosed();
    void onError();
    void onNoFill();
}
