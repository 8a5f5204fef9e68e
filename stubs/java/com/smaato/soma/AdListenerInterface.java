package com.smaato.soma;

/** Stand-in for Smaato's SDK (not served): told of each banner received. */
public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface receivedBanner);
}
