/*
 * Holds, in static state, the ordered list of ad networks (each with an index, a tag and extra
 * strings) that the advertise classes rotate through. The list comes either straight from the
 * caller or from a config URL fetched by NetworkWorker and parsed by the caller's ResponseParser.
 * The initialized flag is true only when a non-null list was stored, and every lookup throws
 * RuntimeException until then. Observers are kept in a list that each initialize call replaces, so
 * they must be added after initialize and are then told when the URL response has been handled.
 */
package com.belvabex.sovereignmediation;

import com.belvabex.sovereignmediation.config.NetworkData;
import com.belvabex.sovereignmediation.config.NetworkWorker;
import com.belvabex.sovereignmediation.config.ResponseParser;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SovereignMediation {


    /**
     * Message thrown by every lookup below when it is called before a non-null network list has
     * been stored.
     */
    private final static String NOT_INITIALIZED_EXCEPTION = "SovereignMediation not initialized!";
    // ADVERTISE NETWORK CONFIG
    private static List<NetworkData> bannerNetworkDataList;
    private static List<NetworkData> interstitialNetworkDataList;
    // MAIN LOGIC
    private static boolean initialized;
    // OBSERVERS
    private static List<SovereignInitializeCallback> observers;

    public final static String NOT_EXISTING_INDEX_IN_ORDER_EXCEPTION = "Not existing in order index of advertise network!";


    /**
     * Returns before the library is usable: initialized becomes true only inside the worker's
     * callback, so callers check isInitialized or register an observer.
     */
    public static void initialize(String configUrl, ResponseParser responseParser) throws IOException {
        observers = new CopyOnWriteArrayList<>();
        loadMediationDataFromUrl(configUrl, responseParser);
    }

    /**
     * Takes the order directly; a null list leaves the library uninitialized.
     */
    public static void initialize(List<NetworkData> networkDataList) {
        observers = new CopyOnWriteArrayList<>();
        // Only the banner list is filled; all four lookups below read this one list.
        bannerNetworkDataList = networkDataList;
        initialized = bannerNetworkDataList != null;

        for (SovereignInitializeCallback observer : observers) {
            observer.onInitialize();
        }
    }

    /**
     * Calls made before the first initialize are ignored because observers is still null then; the
     * copy-on-write list lets observers be added while a notification loop iterates.
     */
    public static void addObserver(SovereignInitializeCallback observer) {
        if (observers != null) {
            observers.add(observer);
        }
    }

    private static List<NetworkData> getBannerNetworkDataList() {
        return bannerNetworkDataList;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Linear scan where the first entry with a matching index wins; null when none matches, which
     * callers treat as the end of the order (indexes 0, 1, 2 give null for 3).
     */
    public static String getBannerNetworkTagByIndex(int index) {
        if (!SovereignMediation.isInitialized()) {
            throw new RuntimeException(NOT_INITIALIZED_EXCEPTION);
        }
        String result = null;
        for (int i = 0; i < bannerNetworkDataList.size(); i++) {
            if (bannerNetworkDataList.get(i).getIndex() == index) {
                result = bannerNetworkDataList.get(i).getTag();
                break;
            }
        }
        return result;
    }

    /**
     * Returns -1 when no entry matches, including for a null tag, since equals(null) is false.
     */
    public static int getBannerNetworkIndexByTag(String tag) {
        if (!SovereignMediation.isInitialized()) {
            throw new RuntimeException(NOT_INITIALIZED_EXCEPTION);
        }
        int result = -1;
        for (int i = 0; i < bannerNetworkDataList.size(); i++) {
            if (bannerNetworkDataList.get(i).getTag().equals(tag)) {
                result = bannerNetworkDataList.get(i).getIndex();
                break;
            }
        }
        return result;
    }

    /**
     * First entry with an equal tag wins; null when the tag is absent.
     */
    public static List<String> getBannerNetworkAdditionalDataByTag(String tag) {
        if (!SovereignMediation.isInitialized()) {
            throw new RuntimeException(NOT_INITIALIZED_EXCEPTION);
        }
        List<String> result = null;
        for (int i = 0; i < bannerNetworkDataList.size(); i++) {
            if (bannerNetworkDataList.get(i).getTag().equals(tag)) {
                result = bannerNetworkDataList.get(i).getAdditionalData();
                break;
            }
        }
        return result;
    }

    /**
     * Same scan as getBannerNetworkTagByIndex, returning the entry's extra strings or null.
     */
    public static List<String> getBannerNetworkAdditionalDataByIndex(int index) {
        if (!SovereignMediation.isInitialized()) {
            throw new RuntimeException(NOT_INITIALIZED_EXCEPTION);
        }
        List<String> result = null;
        for (int i = 0; i < bannerNetworkDataList.size(); i++) {
            if (bannerNetworkDataList.get(i).getIndex() == index) {
                result = bannerNetworkDataList.get(i).getAdditionalData();
                break;
            }
        }
        return result;
    }

    /**
     * If loadAdvertiseConfig throws IOException, the list, the flag and the observers are left as
     * they were.
     */
    private static void loadMediationDataFromUrl(String url, ResponseParser responseParser) {
        NetworkWorker worker = new NetworkWorker(url);
        try {
            worker.loadAdvertiseConfig(new NetworkWorker.NetworkCallback() {
                @Override
                public void onResponseReceived(String response) {
                    // A failed request or a null parse result leaves the library uninitialized,
                    // but observers are still notified.
                    bannerNetworkDataList = response != null ? responseParser.parse(response) : null;
                    initialized = bannerNetworkDataList != null;

                    for (SovereignInitializeCallback observer : observers) {
                        observer.onInitialize();
                    }
                }
            });
        } catch (IOException ignored) {
        }
    }

    /**
     * Implemented by Banner and Interstitial to replay a load that was requested before
     * initialization.
     */
    public interface SovereignInitializeCallback {
        void onInitialize();
    }

}
