/*
 * Shows a preloaded AppLovin interstitial when the SDK reports one ready for the activity, and
 * otherwise asks the roulette to move to the next adapter.
 */
package jalberex.com.jalberex.adapters.BannerAdapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.belvabex.sovereignmediation.adapter.BaseInterstitialAdapter;

import jalberex.com.jalberex.services.StatisticsSenderService;

public class ApplovinInterstitialAdapter extends BaseInterstitialAdapter {

    private static final String TAG = "APPLOVIN";
    private static final int STATISTICS_BANNER_ID = 2312;

    private Activity activity;

    public ApplovinInterstitialAdapter(Activity activity) {
        super(TAG);

        this.activity = activity;
    }

    @Override
    public void loadInterstitial() {

        Log.d(TAG, "onLoad");

        if (AppLovinInterstitialAd.isAdReadyToDisplay(activity)) {
            AppLovinInterstitialAd.show(activity);
        } else {
            if (getAdvertiseRouletteCallback() != null) {
                getAdvertiseRouletteCallback().onNextBannerAdapter(TAG);
            }
        }

        // Both branches reach this point, so the statistics intent and onLoad go out even when no
        // ad was shown and the roulette has already moved on.
        Intent i = new Intent(activity, StatisticsSenderService.class);
        i.putExtra("STATISTICS_ID", STATISTICS_BANNER_ID);
        activity.startService(i);

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onLoad();
        }

    }

    /**
     * The lifecycle hooks are empty because the adapter holds no ad object of its own to release,
     * pause or resume.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
