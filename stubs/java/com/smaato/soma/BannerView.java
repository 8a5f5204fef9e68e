package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Smaato's banner view (no ad server here): each load delivers a successful banner to
 * the listeners on the main thread after the call returns.
 */
public class BannerView extends BaseView implements AdDownloaderInterface {

    private final List<AdListenerInterface> listeners = new ArrayList<>();
    private AdSettings adSettings;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
    }

    /**
     * Auto reload is ignored, so banners change only on asyncLoadNewBanner, unlike Smaato's view,
     * which reloads on its own when enabled.
     */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void setAutoReloadFrequency(int seconds) {
    }

    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    public void asyncLoadNewBanner() {
        Log.d("Smaato", "load for publisher " + adSettings.publisherId + ", ad space " + adSettings.adspaceId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ReceivedBannerInterface received = new ReceivedBannerInterface() {
                    @Override
                    public BannerStatus getStatus() {
                        // Every load succeeds, unlike Smaato, which can report ERROR with a
                        // no-fill code.
                        return BannerStatus.SUCCESS;
                    }

                    @Override
                    public ErrorCode getErrorCode() {
                        return ErrorCode.NO_ERROR;
                    }
                };
                for (AdListenerInterface listener : new ArrayList<>(listeners)) {
                    listener.onReceiveAd(BannerView.this, received);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listeners.clear();
    }
}
