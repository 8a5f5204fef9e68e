/*
 * Base for one banner network's adapter, identified by a tag that Banner matches against the tags
 * in SovereignMediation's order. Banner sets both callbacks on each adapter before loading, and
 * subclasses read them through the protected getters to report results or to ask for the next
 * network through the roulette callback.
 */
package com.belvabex.sovereignmediation.adapter;

import android.widget.FrameLayout;

import com.belvabex.sovereignmediation.interfaces.AdvertiseCallback;
import com.belvabex.sovereignmediation.interfaces.AdvertiseRouletteCallback;
import com.belvabex.sovereignmediation.interfaces.AndroidLifecycleCallback;

public abstract class BaseBannerAdapter implements AndroidLifecycleCallback {

    /**
     * REQUIRED PARAMETERS
     */
    private String TAG;

    /**
     * CALLBACKS
     */
    private AdvertiseCallback advertiseCallback;
    private AdvertiseRouletteCallback advertiseRouletteCallback;

    /**
     * The tag must equal a tag in the config order, or Banner never selects this adapter.
     */
    public BaseBannerAdapter(String tag) {
        TAG = tag;
    }

    /**
     * Banner calls this after loadAdvertise and again whenever a new container is set.
     */
    public abstract void setView(FrameLayout frameLayout);

    public abstract void loadAdvertise();

    public abstract void destroy();

    public void setAdvertiseCallback(AdvertiseCallback callback) {
        this.advertiseCallback = callback;
    }

    public String getTAG() {
        return TAG;
    }

    public void setAdvertiseRouletteCallback(AdvertiseRouletteCallback callback) {
        this.advertiseRouletteCallback = callback;
    }

    protected AdvertiseRouletteCallback getAdvertiseRouletteCallback() {
        return advertiseRouletteCallback;
    }

    protected AdvertiseCallback getAdvertiseCallback() {
        return advertiseCallback;
    }
}
