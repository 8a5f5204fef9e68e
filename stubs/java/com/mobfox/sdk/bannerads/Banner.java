package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for MobFox's banner view (no ad server here): a solid colour with the word "Ad", which
 * reports itself loaded on the main thread after load() returns.
 */
public class Banner extends TextView {

    private BannerListener listener;
    private String inventoryHash;

    public Banner(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(21, 101, 192));
    }

    public void setDebug(boolean debug) {
        Log.d("MobFox", "debug " + debug);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    /**
     * Nothing is requested and neither onBannerError nor onNoFill is ever called, unlike MobFox,
     * which fetches an ad and may report either.
     */
    public void load() {
        Log.d("MobFox", "load " + inventoryHash);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerLoaded(Banner.this);
                }
            }
        });
    }

    public void onPause() {
        Log.d("MobFox", "paused");
    }

    public void onResume() {
        Log.d("MobFox", "resumed");
    }
}
