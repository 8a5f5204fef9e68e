/*
 * Shows one banner at a time, rotating through network adapters in the order held by
 * SovereignMediation. newBuilder creates the Banner, which registers itself as an init observer,
 * and collects adapters and the container. loadAdvertise starts at the adapter for index 0, or
 * before initialization only marks the request pending so onInitialize replays it. An adapter
 * reports with its tag through onNextBannerAdapter, which destroys the current adapter and loads
 * the next one in the order. The host activity forwards its lifecycle calls.
 */
package com.belvabex.sovereignmediation.advertise;

import android.app.Activity;
import android.widget.FrameLayout;

import com.belvabex.sovereignmediation.SovereignMediation;
import com.belvabex.sovereignmediation.adapter.BaseBannerAdapter;
import com.belvabex.sovereignmediation.interfaces.AdvertiseCallback;
import com.belvabex.sovereignmediation.interfaces.AdvertiseRouletteCallback;

import java.util.ArrayList;
import java.util.List;

public class Banner implements AdvertiseRouletteCallback, SovereignMediation.SovereignInitializeCallback {

    /**
     * CALLBACK
     */
    private AdvertiseCallback callback;
    /**
     * REQUIRED PARAMETERS
     */
    private Activity activity;
    private FrameLayout frameLayout;
    /**
     * NETWORK MANAGER
     */
    private List<BaseBannerAdapter> bannerAdapterList;
    /**
     * INTERNAL
     */
    private BaseBannerAdapter currentAdapter;
    /**
     * Set when loadAdvertise runs before initialization; onInitialize replays the load only when
     * it is set.
     */
    private boolean isPending;

    private Banner(Activity activity) {
        this.activity = activity;
        this.bannerAdapterList = new ArrayList<>();
        SovereignMediation.addObserver(this);
    }

    /**
     * Clears the container before attaching the current adapter; with no current adapter yet,
     * loadAdvertise attaches it later.
     */
    public void setBannerView(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
        this.frameLayout.removeAllViews();
        if (currentAdapter != null) {
            currentAdapter.setView(this.frameLayout);
        }
    }

    /**
     * Every adapter receives this Banner and the shared callback before any load. Only index 0 is
     * tried here: with order 0:"a", 1:"b" and only a "b" adapter added, this throws.
     */
    synchronized public void loadAdvertise() {
        if (SovereignMediation.isInitialized()) {
            for (int i = 0; i < bannerAdapterList.size(); i++) {
                bannerAdapterList.get(i).setAdvertiseRouletteCallback(this);
                bannerAdapterList.get(i).setAdvertiseCallback(callback);
            }
            currentAdapter = getAdapterByTag(SovereignMediation.getBannerNetworkTagByIndex(0));
            if (currentAdapter == null) {
                throw new RuntimeException(SovereignMediation.NOT_EXISTING_INDEX_IN_ORDER_EXCEPTION);
            }
            currentAdapter.loadAdvertise();
            if (frameLayout != null) {
                currentAdapter.setView(frameLayout);
            }
        } else {
            isPending = true;
        }
    }

    /**
     * The Banner is created first so the inner Builder writes straight into it; its constructor
     * registers the observer, so this must run after SovereignMediation.initialize.
     */
    public static Builder newBuilder(Activity activity) {
        Banner banner = new Banner(activity);
        return banner.new Builder();
    }

    @Override
    public void onNextBannerAdapter(String tag) {
        BaseBannerAdapter nextAdapter = getNextAdapter(tag);
        // When the walk comes back to the same tag, as with one network, the current adapter is
        // kept and nothing reloads.
        if (!nextAdapter.getTAG().equals(tag)) {
            currentAdapter.destroy();
            currentAdapter = nextAdapter;
            currentAdapter.loadAdvertise();
            if (frameLayout != null) {
                currentAdapter.setView(frameLayout);
            }
        }
    }

    /**
     * Index wraps at the end of the config's order, so the last network is followed by index 0.
     */
    private BaseBannerAdapter getNextAdapter(String currentTag) {
        // An unknown tag gives -1, so the walk starts at index 0.
        int currentIndex = SovereignMediation.getBannerNetworkIndexByTag(currentTag);
        currentIndex = currentIndex + 1;
        if (SovereignMediation.getBannerNetworkTagByIndex(currentIndex) == null) {
            currentIndex = 0;
        }
        String tag = SovereignMediation.getBannerNetworkTagByIndex(currentIndex);
        BaseBannerAdapter adapter = getAdapterByTag(tag);
        // Tags with no added adapter are skipped by recursing from them: with order a, b, c and
        // adapters for a and c only, from a it goes to b, then to c.
        if (adapter == null) {
            adapter = getNextAdapter(tag);
        }
        return adapter;
    }

    /**
     * First adapter whose tag equals the given one; null if none, including for a null tag.
     */
    private BaseBannerAdapter getAdapterByTag(String tag) {
        BaseBannerAdapter result = null;

        for (BaseBannerAdapter adapter : bannerAdapterList) {
            if (adapter.getTAG().equals(tag)) {
                result = adapter;
                break;
            }
        }

        return result;
    }

    /**
     * Posts the replay to the activity's UI thread instead of loading on the notifying thread.
     */
    @Override
    synchronized public void onInitialize() {
        if (isPending) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAdvertise();
                }
            });
        }
    }

    /**
     * Lifecycle calls reach only the current adapter; the others are not touched.
     */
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

    /**
     * Writes directly into the enclosing Banner, and build returns that same instance.
     */
    public class Builder {

        private Builder() {

        }

        public Builder setAdvertiseCallback(AdvertiseCallback callback) {
            Banner.this.callback = callback;
            return this;
        }

        public Builder addNetworkAdapter(BaseBannerAdapter adapter) {
            Banner.this.bannerAdapterList.add(adapter);
            return this;
        }

        /**
         * Unlike setBannerView, does not clear the container.
         */
        public Builder setContainerView(FrameLayout frameLayout) {
            Banner.this.frameLayout = frameLayout;
            return this;
        }

        public Banner build() {
            return Banner.this;
        }
    }

}
