package com.aerserv.sdk;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for AerServ's interstitial (no ad server here): after show() returns it reports the ad
 * loaded on the main thread, opens a placeholder dialog (a solid colour and the word "Ad") and
 * reports the impression.
 */
public class AerServInterstitial {

    private final AerServConfig config;
    private Dialog dialog;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                report(AerServEvent.AD_LOADED);
                TextView placeholder = new TextView(config.context);
                placeholder.setText("Ad");
                placeholder.setTextColor(Color.WHITE);
                placeholder.setTextSize(48);
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.rgb(106, 27, 154));
                dialog = new Dialog(config.context);
                dialog.setContentView(placeholder);
                dialog.show();
                report(AerServEvent.AD_IMPRESSION);
            }
        });
    }

    private void report(AerServEvent event) {
        Log.d("AerServ", event + " for placement " + config.placement);
        if (config.listener != null) {
            config.listener.onAerServEvent(event, new ArrayList<Object>());
        }
    }

    public void kill() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void pause() {
        Log.d("AerServ", "paused");
    }

    public void play() {
        Log.d("AerServ", "resumed");
    }
}
