package com.mobfox.sdk.bannerads;

import android.view.View;

/** Stand-in for MobFox's banner listener (the SDK isn't served). */
public interface BannerListener {
    void onBannerError(View banner, Exception error);

    void onBannerLoaded(View banner);

    void onBannerClosed(View banner);

    void onBannerFinished();

    void onBannerClicked(View banner);

    void onNoFill(View banner);
}
