/*
 * Wraps the AerServ SDK's interstitial in the mediation layer's interstitial adapter contract.
 * loadInterstitial reads one config string for the "AERSERV" tag and builds the SDK config with
 * this adapter as its event listener. It then creates and shows the interstitial, asks
 * StatisticsSenderService to record this adapter's statistics id, and reports onLoad.
 * onAerServEvent turns later SDK events into mediation callbacks, and a failure also hands the
 * roulette to the next adapter. The lifecycle hooks pass destroy, pause and resume to the
 * interstitial, and do nothing before a load has created it.
 */
package jalberex.com.jalberex.adapters.BannerAdapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.belvabex.sovereignmediation.SovereignMediation;
import com.belvabex.sovereignmediation.adapter.BaseInterstitialAdapter;

import jalberex.com.jalberex.services.StatisticsSenderService;

import java.util.List;

public class AerservInterstitialAdapter extends BaseInterstitialAdapter implements AerServEventListener {

    private static final String TAG = "AERSERV";
    private static final int STATISTICS_BANNER_ID = 2313;

    /**
     * Both fields stay null until loadInterstitial finds exactly one config entry, which is why
     * the lifecycle methods check interstitial for null.
     */
    private AerServConfig config;
    private AerServInterstitial interstitial;
    private Context context;

    public AerservInterstitialAdapter(Context context) {
        super(TAG);
        this.context = context;
    }

    @Override
    public void loadInterstitial() {

        List<String> bannerNetworkAdditionalData = SovereignMediation.getBannerNetworkAdditionalDataByTag(TAG);

        // With no list or any size other than one, the method returns quietly: no ad, no
        // statistics intent and no onLoad callback.
        if (bannerNetworkAdditionalData != null && bannerNetworkAdditionalData.size() == 1) {
            this.config = new AerServConfig(context, bannerNetworkAdditionalData.get(0));
            // The listener is set on the config before the interstitial is built from it, so that
            // the interstitial's events reach onAerServEvent.
            config.setEventListener(this);

            Log.d(TAG, "onLoad");

            interstitial = new AerServInterstitial(config);
            interstitial.show();

            Intent i = new Intent(context, StatisticsSenderService.class);
            i.putExtra("STATISTICS_ID", STATISTICS_BANNER_ID);
            context.startService(i);

            if (getAdvertiseCallback() != null) {
                getAdvertiseCallback().onLoad();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (interstitial != null) {
            interstitial.kill();
        }
    }

    @Override
    public void onPause() {
        if (interstitial != null) {
            interstitial.pause();
        }
    }

    @Override
    public void onResume() {
        if (interstitial != null) {
            interstitial.play();
        }
    }

    @Override
    public void onAerServEvent(AerServEvent aerServEvent, List<Object> list) {
        // Events other than these four pass through the switch with no effect.
        switch (aerServEvent) {
            case AD_LOADED:
                Log.d(TAG, "onLoaded");

                if (getAdvertiseCallback() != null) {
                    getAdvertiseCallback().onLoaded();
                }
                break;

            case AD_FAILED:
                Log.d(TAG, "onError");

                // The roulette is told first, so the next adapter is requested before onError
                // reaches the advertise callback.
                if (getAdvertiseRouletteCallback() != null) {
                    getAdvertiseRouletteCallback().onNextBannerAdapter(TAG);
                }

                if (getAdvertiseCallback() != null) {
                    getAdvertiseCallback().onError();
                }
                break;

            case AD_CLICKED:
                Log.d(TAG, "onClicked");

                if (getAdvertiseCallback() != null) {
                    getAdvertiseCallback().onClicked();
                }
                break;
            case AD_IMPRESSION:
                Log.d(TAG, "onShow");

                if (getAdvertiseCallback() != null) {
                    getAdvertiseCallback().onShow();
                }
                break;
        }
    }
}
