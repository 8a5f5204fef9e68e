/*
 * Listeners are called in the order they were added. failed and expired are never called, the
 * context is ignored, and registerView reports shown at once.
 */
package com.flymob.sdk.common.ads.native_ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FlyMob's native ad (no ad server here): load() delivers, on the main thread after
 * it returns, a placeholder ad whose texts say "Ad" and whose icon and image are solid colours.
 */
public class FlyMobNativeAd {

    private final int zoneId;
    private final List<IFlyMobNativeAdListener> listeners = new ArrayList<>();

    public FlyMobNativeAd(Context context, int zoneId) {
        this.zoneId = zoneId;
    }

    public void addListener(IFlyMobNativeAdListener listener) {
        listeners.add(listener);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IFlyMobNativeAdListener listener : listeners) {
                    listener.loaded(FlyMobNativeAd.this);
                }
            }
        });
    }

    public String getTitle() {
        return "Ad";
    }

    public String getText() {
        return "Ad of zone " + zoneId;
    }

    public String getCta() {
        return "Open";
    }

    public Bitmap getIcon() {
        return solid(48, 48);
    }

    public Bitmap getImage() {
        return solid(320, 168);
    }

    private static Bitmap solid(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(46, 125, 50));
        return bitmap;
    }

    public void registerView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (IFlyMobNativeAdListener listener : listeners) {
                    listener.clickUrlOpened(FlyMobNativeAd.this);
                }
            }
        });
        for (IFlyMobNativeAdListener listener : listeners) {
            listener.shown(this);
        }
    }
}
