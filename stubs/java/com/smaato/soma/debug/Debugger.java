package com.smaato.soma.debug;

import android.util.Log;

/** Stand-in for Smaato's SDK (not served): the debug level only logs. */
public class Debugger {

    public static void setDebugMode(int level) {
        Log.d("Smaato", "debug mode " + level);
    }
}
