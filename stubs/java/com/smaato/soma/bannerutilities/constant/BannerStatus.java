package com.smaato.soma.bannerutilities.constant;

/** Stand-in for Smaato's SDK (not served): the status of a received banner. */
public enum BannerStatus {
    SUCCESS, ERROR
}
