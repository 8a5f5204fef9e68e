package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

/** Stand-in for Smaato's SDK (not served): the outcome of one banner request. */
public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    ErrorCode getErrorCode();
}
