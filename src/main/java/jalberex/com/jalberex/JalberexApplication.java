/*
 * Application class that starts app-wide services once per process. On create it calls the
 * SugarApp base first, then starts crash reporting, the AppLovin SDK and the mediation layer. The
 * mediation layer gets a config URL and an AdvertiseConfigParser; an IOException from it is only
 * logged. It also hands out one shared analytics tracker to the activities.
 */
package jalberex.com.jalberex;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.belvabex.sovereignmediation.SovereignMediation;
import com.orm.SugarApp;

import jalberex.com.jalberex.utils.AdvertiseConfigParser;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

public class JalberexApplication extends SugarApp {

    private Tracker globalTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded by the time the SDKs start.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        AppLovinSdk.initializeSdk(this);
        try {
            SovereignMediation.initialize("http://api.converter.example/api/v1/advertisers/converter", new AdvertiseConfigParser());
        } catch (IOException e) {
            Log.d("MEDIATION", e.getMessage());
        }
    }

    /**
     * Synchronized lazy creation, so every caller from any thread gets the same tracker, built
     * from the analytics_key string.
     */
    synchronized public Tracker getDefaultTracker() {
        if (globalTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            globalTracker = analytics.newTracker(getString(R.string.analytics_key));
        }
        return globalTracker;
    }
}
