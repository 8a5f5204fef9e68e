/*
 * Each start command sends one GET to STATISTICS_URL followed by the id. It then stops that start
 * with its own startId, whether the request succeeds or fails.
 */
package jalberex.com.jalberex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jalberex.com.jalberex.interfaces.ServerResponseListener;
import jalberex.com.jalberex.utils.API;

import java.util.HashMap;

/**
 * Sends the API one statistics hit for the STATISTICS_ID an ad adapter starts it with, then stops.
 */
public class StatisticsSenderService extends Service {

    private static final String STATISTICS_URL = "http://api.converter.example/api/v1/statistics/";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing extra gives id 0, so the hit goes to the URL ending in 0.
        int statisticsId = intent.getIntExtra("STATISTICS_ID", 0);
        API.sendConvertRequest(this, new HashMap<String, String>(), STATISTICS_URL + statisticsId, API.GET,
                new ServerResponseListener() {
                    @Override
                    public void responseListener(String response) {
                        // stopSelf with this startId stops the service only if no later start
                        // arrived meanwhile, so overlapping hits each complete.
                        stopSelf(startId);
                    }

                    @Override
                    public void errorListener(int errorCode) {
                        stopSelf(startId);
                    }
                });
        // The service is not restarted if killed, so a pending hit is dropped.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
