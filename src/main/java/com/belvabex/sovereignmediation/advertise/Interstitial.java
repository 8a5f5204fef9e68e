package com.belvabex.sovereignmediation.advertise;

import android.app.Activity;

import com.belvabex.sovereignmediation.SovereignMediation;
import com.belvabex.sovereignmediation.adapter.BaseInterstitialAdapter;
import com.belvabex.sovereignmediation.interfaces.AdvertiseCallback;
import com.belvabex.sovereignmediation.interfaces.AdvertiseRouletteCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial counterpart of Banner. Rotation arrives through onNextBannerAdapter of the shared
 * roulette callback.
 */
public class Interstitial implements AdvertiseRouletteCallback, SovereignMediation.SovereignInitializeCallback {

    /**
     * CALLBACK
     */
    private AdvertiseCallback callback;
    /**
     * REQUIRED PARAMETERS
     */
    private Activity activity;
    /**
     * NETWORK MANAGER
     */
    private List<BaseInterstitialAdapter> interstitialAdapterList;
    /**
     * INTERNAL
     */
    private BaseInterstitialAdapter currentAdapter;
    private boolean isPending;

    /**
     * Registration takes effect only if SovereignMediation.initialize has already created the
     * observer list.
     */
    public Interstitial(Activity activity) {
        this.activity = activity;
        this.interstitialAdapterList = new ArrayList<>();
        SovereignMediation.addObserver(this);
    }

    /**
     * Before initialization the request is only remembered and replayed from onInitialize.
     * currentAdapter must already be set or this throws.
     */
    synchronized public void loadInterstitial() {
        if (SovereignMediation.isInitialized()) {
            for (int i = 0; i < interstitialAdapterList.size(); i++) {
                interstitialAdapterList.get(i).setAdvertiseRouletteCallback(this);
                interstitialAdapterList.get(i).setAdvertiseCallback(callback);
            }
            if (currentAdapter == null) {
                throw new RuntimeException(SovereignMediation.NOT_EXISTING_INDEX_IN_ORDER_EXCEPTION);
            }
            currentAdapter.loadInterstitial();
        } else {
            isPending = true;
        }
    }

    @Override
    public void onInitialize() {
        if (isPending) {
            // Posted to the activity's UI thread because the config callback may arrive on another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            });
        }
    }

    @Override
    public void onNextBannerAdapter(String networkTag) {
        currentAdapter = getNextAdapter(networkTag);
        currentAdapter.loadInterstitial();
    }

    private BaseInterstitialAdapter getNextAdapter(String currentTag) {
        return null;
    }

    /**
     * Returns the first adapter whose tag equals the argument, or null.
     */
    private BaseInterstitialAdapter getAdapterByTag(String tag) {
        BaseInterstitialAdapter result = null;

        for (BaseInterstitialAdapter adapter : interstitialAdapterList) {
            if (adapter.getTAG().equals(tag)) {
                result = adapter;
                break;
            }
        }

        return result;
    }

    public void setAdvertiseCallback(AdvertiseCallback callback) {
        this.callback = callback;
    }
}
