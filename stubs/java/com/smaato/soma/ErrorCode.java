package com.smaato.soma;

/** Stand-in for Smaato's SDK (not served): why a banner request gave no banner. */
public enum ErrorCode {
    NO_ERROR, NETWORK_NO_FILL, NO_AD_AVAILABLE
}
