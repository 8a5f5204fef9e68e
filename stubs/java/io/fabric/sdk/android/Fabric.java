package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric (a crash reporting service, not served here): starting kits only logs. */
public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
