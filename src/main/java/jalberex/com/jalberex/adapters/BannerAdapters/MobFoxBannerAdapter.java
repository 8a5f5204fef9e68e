/*
 * Connects a MobFox banner to the mediation layer's banner adapter contract. loadAdvertise builds
 * and loads a Banner when the config holds exactly one inventory hash for the "MOBFOX" tag. It
 * sends a statistics intent and reports onLoad whether or not a banner was built. The host places
 * the banner with setView, and the BannerListener methods turn SDK events into mediation
 * callbacks. Errors and no fill also pass the roulette to the next adapter. Pause and resume reach
 * the banner only while one exists.
 */
package jalberex.com.jalberex.adapters.BannerAdapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.belvabex.sovereignmediation.SovereignMediation;
import com.belvabex.sovereignmediation.adapter.BaseBannerAdapter;
import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;

import jalberex.com.jalberex.services.StatisticsSenderService;

import java.util.List;

public class MobFoxBannerAdapter extends BaseBannerAdapter implements BannerListener {

    public static final String TAG = "MOBFOX";
    private static final int STATISTICS_BANNER_ID = 2169;

    private Banner banner;
    /**
     * Used both as the Banner's context and to start StatisticsSenderService.
     */
    private Context context;


    public MobFoxBannerAdapter(Context context) {
        super(TAG);

        this.context = context;
    }

    @Override
    public void loadAdvertise() {

        List<String> bannerNetworkAdditionalData = SovereignMediation.getBannerNetworkAdditionalDataByTag(TAG);
        // With a missing list or a size other than one, banner keeps its earlier value, which is
        // null on the first load. The statistics intent and onLoad below still run.
        if(bannerNetworkAdditionalData != null && bannerNetworkAdditionalData.size() == 1) {
            banner = new Banner(context);
            banner.setDebug(true);
            // The listener is attached before load, so the loaded, error and no-fill events for
            // this request reach this adapter.
            banner.setListener(this);
            banner.setInventoryHash(bannerNetworkAdditionalData.get(0));
            banner.load();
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

    }

    /**
     * Does nothing while no banner is loaded, as when the config has no inventory hash for it.
     */
    @Override
    public void onPause() {
        if (banner != null) {
            banner.onPause();
        }
    }

    @Override
    public void onResume() {
        if (banner != null) {
            banner.onResume();
        }
    }

    /**
     * After this, setView, onPause and onResume do nothing until the next loadAdvertise.
     */
    @Override
    public void destroy() {
        banner.onPause();
        banner = null;
    }

    @Override
    public void setView(FrameLayout layout) {
        // Old children are cleared first, so a null banner leaves the container empty instead of
        // showing a stale ad.
        layout.removeAllViews();
        if (banner == null) {
            return;
        }
        // The banner takes the container's layout params, so it fills the space the host laid out
        // for it.
        banner.setLayoutParams(layout.getLayoutParams());
        layout.addView(banner);
    }

    @Override
    public void onBannerError(View view, Exception error) {
        Log.d(TAG, "onError");

        // As on no fill, the roulette moves to the next adapter.
        if (getAdvertiseRouletteCallback() != null) {
            getAdvertiseRouletteCallback().onNextBannerAdapter(TAG);
        }

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onError();
        }
    }

    @Override
    public void onBannerLoaded(View view) {

        Log.d(TAG, "onLoaded");

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onLoaded();
        }
    }

    @Override
    public void onBannerClosed(View view) {

        Log.d(TAG, "onClosed");

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onClosed();
        }
    }

    @Override
    public void onBannerFinished() {
        // Finish events are only logged; no mediation callback follows them.
        Log.d(TAG, "onFinished");
    }

    @Override
    public void onBannerClicked(View view) {
        Log.d(TAG, "onClicked");

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onClicked();
        }
    }

    @Override
    public void onNoFill(View view) {
        // No fill is handled like an error, except that the advertise callback receives onNoFill
        // instead of onError.
        Log.d(TAG, "onNoFill");

        if (getAdvertiseRouletteCallback() != null) {
            getAdvertiseRouletteCallback().onNextBannerAdapter(TAG);
        }

        if (getAdvertiseCallback() != null) {
            getAdvertiseCallback().onNoFill();
        }
    }

}
