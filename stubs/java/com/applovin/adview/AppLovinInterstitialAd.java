package com.applovin.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for AppLovin's interstitial (no ad server here): an ad is always ready, and showing it
 * opens a plain placeholder dialog, a solid colour with the word "Ad".
 */
public class AppLovinInterstitialAd {

    public static boolean isAdReadyToDisplay(Activity activity) {
        return true;
    }

    public static void show(Activity activity) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(48);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(0, 121, 107));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(placeholder);
        dialog.show();
    }
}
