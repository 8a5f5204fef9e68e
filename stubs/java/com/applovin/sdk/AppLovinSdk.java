package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppLovin SDK, which no registry serves and whose ad server isn't here:
 * initialization only logs.
 */
public class AppLovinSdk {

    public static void initializeSdk(Context context) {
        Log.d("AppLovinSdk", "initialized for " + context.getPackageName());
    }
}
