package com.aerserv.sdk;

/** Stand-in for AerServ's SDK events (the SDK isn't served); only those the app handles. */
public enum AerServEvent {
    AD_LOADED, AD_FAILED, AD_CLICKED, AD_IMPRESSION
}
