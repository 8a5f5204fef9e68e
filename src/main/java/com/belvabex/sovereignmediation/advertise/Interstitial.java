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

    public void addNetworkAdapter(BaseInterstitialAdapter adapter) {
        interstitialAdapterList.add(adapter);
    }

    /**
     * Before initialization the request is only remembered and replayed from onInitialize. Starts
     * at the first network of the order that has an added adapter, and throws when none has.
     */
    synchronized public void loadInterstitial() {
        if (SovereignMediation.isInitialized()) {
            for (int i = 0; i < interstitialAdapterList.size(); i++) {
                interstitialAdapterList.get(i).setAdvertiseRouletteCallback(this);
                interstitialAdapterList.get(i).setAdvertiseCallback(callback);
            }
            currentAdapter = getNextAdapter(null);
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
        BaseInterstitialAdapter nextAdapter = getNextAdapter(networkTag);
        // As in Banner, when rotation wraps back to the same tag nothing is reloaded.
        if (!nextAdapter.getTAG().equals(networkTag)) {
            currentAdapter = nextAdapter;
            currentAdapter.loadInterstitial();
        }
    }

    /**
     * Banner and interstitial networks share one order, so this walks it from the entry after
     * currentTag (from index 0 for an unknown tag), wrapping at its end, to the next entry that
     * has an added adapter. Returns null when no entry has one.
     */
    private BaseInterstitialAdapter getNextAdapter(String currentTag) {
        int index = SovereignMediation.getBannerNetworkIndexByTag(currentTag);
        for (int wraps = 0; wraps < 2; ) {
            String tag = SovereignMediation.getBannerNetworkTagByIndex(++index);
            if (tag == null) {
                index = -1;
                wraps++;
            } else if (getAdapterByTag(tag) != null) {
                return getAdapterByTag(tag);
            }
        }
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

    public void onDestroy() {
        if (currentAdapter != null) {
            currentAdapter.onDestroy();
        }
    }

    public void onPause() {
        if (currentAdapter != null) {
            currentAdapter.onPause();
        }
    }

    public void onResume() {
        if (currentAdapter != null) {
            currentAdapter.onResume();
        }
    }
}
