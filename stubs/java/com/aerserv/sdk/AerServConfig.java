package com.aerserv.sdk;

import android.content.Context;

/** Stand-in for AerServ's SDK (not served): the placement and the listener of one ad. */
public class AerServConfig {

    final Context context;
    final String placement;
    AerServEventListener listener;

    public AerServConfig(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }
}
