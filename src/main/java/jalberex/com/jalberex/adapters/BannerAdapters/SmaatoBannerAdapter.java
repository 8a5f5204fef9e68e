/*
 * Connects a Smaato BannerView to the mediation layer's banner adapter contract. loadAdvertise
 * reads two config values for the "SMAATO" tag and parses them as publisher and adspace ids. It
 * then starts an asynchronous load with auto reload on, and the statistics intent and onLoad
 * callback follow whether or not a banner was built. onReceiveAd sorts each result into loaded, no
 * fill or error, and any error status also hands the roulette to the next adapter. The landing
 * page methods report clicks and closes, while pause and resume are left empty.
 */
package jalberex.com.jalberex.adapters.BannerAdapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.belvabex.sovereignmediation.SovereignMediation;
import com.belvabex.sovereignmediation.adapter.BaseBannerAdapter;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.debug.Debugger;
import com.smaato.soma.exception.ClosingLandingPageFailed;

import jalberex.com.jalberex.services.StatisticsSenderService;

import java.util.List;

public class SmaatoBannerAdapter extends BaseBannerAdapter implements AdListenerInterface,
        BannerStateListener {

    public static final String TAG = "SMAATO";
    private static final int STATISTICS_BANNER_ID = 2170;

    private BannerView banner;
    private Context context;

    public SmaatoBannerAdapter(Context context) {
        super(TAG);

        this.context = context;
    }

    @Override
    public void loadAdvertise() {

        List<String> bannerNetworkAdditionalData = SovereignMediation.getBannerNetworkAdditionalDataByTag(TAG);

        // Exactly two entries are expected, the publisher id first and the adspace id second. Any
        // other size skips the banner, but the statistics intent and onLoad below still run.
        if (bannerNetworkAdditionalData != null && bannerNetworkAdditionalData.size() == 2) {

            banner = new BannerView(context);

            Debugger.setDebugMode(3);

            banner.addAdListener(this);
            banner.setBannerStateListener(this);
            // Auto reload lets the banner fetch new ads without another loadAdvertise call. Each
            // result is reported through onReceiveAd.
            banner.setAutoReloadEnabled(true);
            banner.setAutoReloadFrequency(30);

            AdSettings adSettings = new AdSettings();
            adSettings.setAdDimension(AdDimension.DEFAULT);

            // Integer.parseInt throws NumberFormatException on a non-numeric entry, and that
            // exception leaves loadAdvertise before the load starts and before onLoad is reported.
            adSettings.setPublisherId(Integer.parseInt(bannerNetworkAdditionalData.get(0)));
            adSettings.setAdspaceId(Integer.parseInt(bannerNetworkAdditionalData.get(1)));

            banner.setAdSettings(adSettings);
            banner.asyncLoadNewBanner();
        }

        Log.d(TAG, "onLoad");

        Intent i = new Intent(context, StatisticsSenderService.class);
        i.putExtra("STATISTICS_ID", STATISTICS_BANNER_ID);
        context.startService(i);

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onLoad();
        }

    }

    @Override
    public void onDestroy() {
        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {
        // Unlike onDestroy, this also clears the field, so setView leaves the container empty
        // until the next loadAdvertise.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    @Override
    public void setView(FrameLayout layout) {
        layout.removeAllViews();
        if (banner == null) {
            return;
        }
        banner.setLayoutParams(layout.getLayoutParams());
        // ViewGroup.addView throws when a child already has a parent, so the banner is added only
        // while it has none. If it is still attached elsewhere, it stays there.
        if (banner.getParent() == null) {
            layout.addView(banner);
        }
    }

    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
        if (receivedBannerInterface.getStatus() != BannerStatus.ERROR) {
            Log.d(TAG, "onLoaded");

            if (getAdvertiseCallback() != null) {
                getAdvertiseCallback().onLoaded();
            }
        } else {
            // NETWORK_NO_FILL and NO_AD_AVAILABLE both count as no fill; every other error code is
            // reported as onError.
            if (receivedBannerInterface.getErrorCode() == ErrorCode.NETWORK_NO_FILL ||
                    receivedBannerInterface.getErrorCode() == ErrorCode.NO_AD_AVAILABLE) {

                Log.d(TAG, "onNoFill");

                if (getAdvertiseCallback() != null) {
                    getAdvertiseCallback().onNoFill();
                }
            } else {
                Log.d(TAG, "onError");

                if (getAdvertiseCallback() != null) {
                    getAdvertiseCallback().onError();
                }
            }

            // This runs after either error callback, so the roulette moves on for no fill and
            // other errors alike.
            getAdvertiseRouletteCallback().onNextBannerAdapter(TAG);
        }
    }

    @Override
    public void onWillOpenLandingPage(BaseView baseView) {

        Log.d(TAG, "onClicked");

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onClicked();
        }
    }

    @Override
    public void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed {

        Log.d(TAG, "onClosed");

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onClosed();
        }
    }
}
