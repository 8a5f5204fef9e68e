/*
 * Base for one interstitial network's adapter, matched by tag against the shared order held by
 * SovereignMediation. Interstitial sets both callbacks on each added adapter before calling
 * loadInterstitial, and a subclass uses the roulette callback with its own tag to hand over to the
 * next network.
 */
package com.belvabex.sovereignmediation.adapter;

import com.belvabex.sovereignmediation.interfaces.AdvertiseCallback;
import com.belvabex.sovereignmediation.interfaces.AdvertiseRouletteCallback;
import com.belvabex.sovereignmediation.interfaces.AndroidLifecycleCallback;

public abstract class BaseInterstitialAdapter implements AndroidLifecycleCallback {

    /**
     * REQUIRED PARAMETERS
     */
    private String TAG;

    /**
     * CALLBACKS
     */
    private AdvertiseCallback advertiseCallback;
    private AdvertiseRouletteCallback advertiseRouletteCallback;

    public BaseInterstitialAdapter(String tag) {
        TAG = tag;
    }

    /**
     * Called on the selected adapter, first at start and again each time rotation moves to it.
     */
    public abstract void loadInterstitial();

    public String getTAG() {
        return TAG;
    }

    public void setAdvertiseRouletteCallback(AdvertiseRouletteCallback callback) {
        this.advertiseRouletteCallback = callback;
    }

    public AdvertiseRouletteCallback getAdvertiseRouletteCallback() {
        return advertiseRouletteCallback;
    }

    public AdvertiseCallback getAdvertiseCallback() {
        return advertiseCallback;
    }

    public void setAdvertiseCallback(AdvertiseCallback advertiseCallback) {
        this.advertiseCallback = advertiseCallback;
    }
}
