package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

/** Stand-in for Smaato's SDK (not served): told when the landing page opens and closes. */
public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView view);

    void onWillCloseLandingPage(BaseView view) throws ClosingLandingPageFailed;
}
