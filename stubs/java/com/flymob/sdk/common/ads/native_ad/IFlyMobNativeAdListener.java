package com.flymob.sdk.common.ads.native_ad;

import com.flymob.sdk.common.ads.FailResponse;

/** Stand-in for FlyMob's native ad listener (the SDK isn't served). */
public interface IFlyMobNativeAdListener {
    void loaded(FlyMobNativeAd ad);

    void failed(FlyMobNativeAd ad, FailResponse response);

    void shown(FlyMobNativeAd ad);

    void clickUrlOpened(FlyMobNativeAd ad);

    void expired(FlyMobNativeAd ad);
}
