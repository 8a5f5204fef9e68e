/*
 * Pause and resume only log here, and onActivityDestroyed removes every child of the container,
 * not just the placeholder this class added.
 */
package com.ampiri.sdk.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Ampiri's banner (no ad server here): loadAd() puts, on the main thread after it
 * returns, a placeholder into the container: a solid colour with the word "Ad".
 */
public class StandardAd {

    private final Activity activity;
    private final FrameLayout container;
    private final String adUnitId;

    public StandardAd(Activity activity, FrameLayout container, String adUnitId) {
        this.activity = activity;
        this.container = container;
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.d("Ampiri", "load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView placeholder = new TextView(activity);
                placeholder.setText("Ad");
                placeholder.setTextColor(Color.WHITE);
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.rgb(0, 105, 92));
                container.removeAllViews();
                container.addView(placeholder, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void onActivityPaused() {
        Log.d("Ampiri", "paused");
    }

    public void onActivityResumed() {
        Log.d("Ampiri", "resumed");
    }

    public void onActivityDestroyed() {
        container.removeAllViews();
    }
}
