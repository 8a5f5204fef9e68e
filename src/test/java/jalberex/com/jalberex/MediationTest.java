/*
 * Tests the ad mediation layer. SovereignMediation keeps one static network order, which is loaded
 * from the config API at start-up or replaced by initialize. Banner and Interstitial walk that
 * order, using the adapter whose tag matches each entry and moving on when a network reports no
 * fill or an error. Each network shown starts StatisticsSenderService with its own id, which
 * nextStatisticsId reads back in start order. Because the order is shared across tests, a test
 * that sets its own list first waits for the start-up config and then calls initialize.
 */
package jalberex.com.jalberex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.aerserv.sdk.AerServEvent;
import com.belvabex.sovereignmediation.SovereignMediation;
import com.belvabex.sovereignmediation.advertise.Banner;
import com.belvabex.sovereignmediation.advertise.Interstitial;
import com.belvabex.sovereignmediation.config.NetworkData;
import com.mobfox.sdk.bannerads.BannerListener;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

import jalberex.com.jalberex.activities.ProgressActivity;
import jalberex.com.jalberex.adapters.BannerAdapters.AerservInterstitialAdapter;
import jalberex.com.jalberex.adapters.BannerAdapters.ApplovinInterstitialAdapter;
import jalberex.com.jalberex.adapters.BannerAdapters.MobFoxBannerAdapter;
import jalberex.com.jalberex.adapters.BannerAdapters.SmaatoBannerAdapter;
import jalberex.com.jalberex.services.StatisticsSenderService;
import jalberex.com.jalberex.utils.AdvertiseConfigParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MediationTest extends AppTest {

    @Test
    public void applicationLoadsTheNetworkOrderFromTheApi() throws Exception {
        waitForConfig();
        // The start-up config has four networks: indices 0 to 3 resolve, so index 4 below is past
        // the end. Each entry carries extra strings, two for SMAATO and one for the entry at index
        // 2.
        assertEquals("MOBFOX", SovereignMediation.getBannerNetworkTagByIndex(0));
        assertEquals("AERSERV", SovereignMediation.getBannerNetworkTagByIndex(2));
        assertEquals(3, SovereignMediation.getBannerNetworkIndexByTag("APPLOVIN"));
        assertEquals(Arrays.asList("1100042525", "130635694"), SovereignMediation.getBannerNetworkAdditionalDataByTag("SMAATO"));
        assertEquals(Collections.singletonList("1000741"), SovereignMediation.getBannerNetworkAdditionalDataByIndex(2));

        // A miss gives null for a past-the-end index and for an unknown tag's data, but -1 from
        // the index-by-tag lookup.
        assertNull(SovereignMediation.getBannerNetworkTagByIndex(4));
        assertEquals(-1, SovereignMediation.getBannerNetworkIndexByTag("UNKNOWN"));
        assertNull(SovereignMediation.getBannerNetworkAdditionalDataByTag("UNKNOWN"));
        assertNull(SovereignMediation.getBannerNetworkAdditionalDataByIndex(4));
    }

    @Test
    public void unreadableConfigLeavesEveryLookupThrowing() throws Exception {
        waitForConfig();
        // A JSON object without the network list parses to null, not to an empty order.
        assertNull(new AdvertiseConfigParser().parse("{\"index\":0}"));
        // Port 0 lets the system pick a free port. The socket accepts the config request and
        // closes it without a reply, so the load fails.
        ServerSocket dropping = new ServerSocket(0);
        SovereignMediation.initialize("http://127.0.0.1:" + dropping.getLocalPort() + "/", new AdvertiseConfigParser());
        boolean[] told = {false};
        // The observer is added before the connection is accepted, so the failure cannot be
        // reported before it listens. The flag shows that observers are told even when loading
        // fails.
        SovereignMediation.addObserver(() -> told[0] = true);
        dropping.accept().close();
        dropping.close();
        waitFor(() -> told[0]);
        assertFalse(SovereignMediation.isInitialized());
        // Passing what the parser makes of a non-JSON body also leaves the mediation
        // uninitialized.
        SovereignMediation.initialize(new AdvertiseConfigParser().parse("<html>Bad gateway</html>"));
        assertFalse(SovereignMediation.isInitialized());
        Runnable[] lookups = {
                () -> SovereignMediation.getBannerNetworkTagByIndex(0),
                () -> SovereignMediation.getBannerNetworkIndexByTag("MOBFOX"),
                () -> SovereignMediation.getBannerNetworkAdditionalDataByTag("MOBFOX"),
                () -> SovereignMediation.getBannerNetworkAdditionalDataByIndex(0)};
        // Each of the four lookups must throw with this exact message; a lookup that returns
        // anything, null included, fails the test.
        for (Runnable lookup : lookups) {
            try {
                lookup.run();
                fail("looked up before initialization");
            } catch (RuntimeException expected) {
                assertEquals("SovereignMediation not initialized!", expected.getMessage());
            }
        }
    }

    @Test
    public void progressBannerShowsTheFirstNetworkAndTheNextOnNoFillOrError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressActivity.class)
                .putExtra("STATUS_LINK", "none").putExtra("TITLE", "Video");
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
        FrameLayout container = progress.findViewById(R.id.banner_container);
        waitFor(() -> container.getChildCount() == 1);
        View mobFox = container.getChildAt(0);
        assertTrue(mobFox instanceof com.mobfox.sdk.bannerads.Banner);
        // MobFox being shown starts statistics id 2169, and Smaato starts 2170.
        assertEquals(2169, nextStatisticsId(progress));

        // The MobFox view keeps its adapter in a private field named listener, and calling its
        // callbacks directly plays the network's reply.
        BannerListener mobFoxAdapter = ReflectionHelpers.getField(mobFox, "listener");
        mobFoxAdapter.onNoFill(mobFox);
        waitFor(() -> container.getChildAt(0) instanceof BannerView);
        assertEquals(2170, nextStatisticsId(progress));

        BannerView smaato = (BannerView) container.getChildAt(0);
        List<AdListenerInterface> smaatoAdapter = ReflectionHelpers.getField(smaato, "listeners");
        // A received banner with status ERROR counts as a failure although its code is NO_ERROR,
        // so the status alone decides.
        smaatoAdapter.get(0).onReceiveAd(smaato, new ReceivedBannerInterface() {
            @Override
            public BannerStatus getStatus() {
                return BannerStatus.ERROR;
            }

            @Override
            public ErrorCode getErrorCode() {
                return ErrorCode.NO_ERROR;
            }
        });
        // After Smaato fails, the rotation wraps back to MobFox (id 2169 again) instead of
        // stopping at the end of the order.
        waitFor(() -> container.getChildAt(0) instanceof com.mobfox.sdk.bannerads.Banner);
        assertEquals(2169, nextStatisticsId(progress));
        View mobFoxAgain = container.getChildAt(0);
        ((BannerListener) ReflectionHelpers.getField(mobFoxAgain, "listener")).onBannerError(mobFoxAgain, new Exception());
        // onBannerError moves on to the next network just as onNoFill does.
        waitFor(() -> container.getChildAt(0) instanceof BannerView);
    }

    @Test
    public void bannerFillsItsContainerAndRotatesPastNetworksWithoutAnAdapter() throws Exception {
        waitForConfig();
        // AERSERV sits between the two networks that newBanner has adapters for.
        SovereignMediation.initialize(Arrays.asList(new NetworkData(0, "MOBFOX", Collections.singletonList("hash")),
                new NetworkData(1, "AERSERV", Collections.singletonList("1000741")),
                new NetworkData(2, "SMAATO", Arrays.asList("1", "2"))));
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        Banner banner = newBanner(container);
        // The first view is read with no wait, so here loading adds it within the call.
        banner.loadAdvertise();
        View mobFox = container.getChildAt(0);
        ((BannerListener) ReflectionHelpers.getField(mobFox, "listener")).onNoFill(mobFox);
        // This banner has no AerServ adapter, so the no-fill skips the AERSERV entry and Smaato
        // fills the container.
        assertTrue(container.getChildAt(0) instanceof BannerView);
    }

    @Test
    public void bannerNetworksWithoutTheirDataLoadNothing() throws Exception {
        waitForConfig();
        // Smaato gets one value here instead of two, and after MobFox's no-fill the container ends
        // up empty.
        SovereignMediation.initialize(Arrays.asList(new NetworkData(0, "MOBFOX", Collections.singletonList("hash")),
                new NetworkData(1, "SMAATO", Collections.singletonList("1"))));
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        Banner banner = newBanner(container);
        banner.loadAdvertise();
        View mobFox = container.getChildAt(0);
        ((BannerListener) ReflectionHelpers.getField(mobFox, "listener")).onNoFill(mobFox);
        banner.onDestroy();
        assertEquals(0, container.getChildCount());

        // The container is reused. MobFox with an empty data list adds no view on load, pause or
        // resume.
        SovereignMediation.initialize(Collections.singletonList(new NetworkData(0, "MOBFOX", Collections.emptyList())));
        banner = newBanner(container);
        banner.loadAdvertise();
        banner.onPause();
        banner.onResume();
        assertEquals(0, container.getChildCount());
    }

    /**
     * Only MobFox and Smaato have adapters, so entries with any other tag are skipped. The
     * container is fixed at 320 by 50.
     */
    private static Banner newBanner(FrameLayout container) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        container.setLayoutParams(new FrameLayout.LayoutParams(320, 50));
        return Banner.newBuilder(activity).addNetworkAdapter(new MobFoxBannerAdapter(activity))
                .addNetworkAdapter(new SmaatoBannerAdapter(activity)).setContainerView(container).build();
    }

    @Test
    public void interstitialStartsAtItsFirstNetworkAndMovesOnAfterAFailure() throws Exception {
        waitForConfig();
        Activity activity = Robolectric.setupActivity(Activity.class);
        AerservInterstitialAdapter aerServ = new AerservInterstitialAdapter(activity);
        Interstitial interstitial = new Interstitial(activity);
        interstitial.addNetworkAdapter(aerServ);
        interstitial.addNetworkAdapter(new ApplovinInterstitialAdapter(activity));

        // Loading starts id 2313. AerServ's AD_FAILED, sent with null arguments, starts 2312, and
        // switching to APPLOVIN starts 2313 again.
        interstitial.loadInterstitial();
        assertEquals(2313, nextStatisticsId(activity));
        aerServ.onAerServEvent(AerServEvent.AD_FAILED, null);
        assertEquals(2312, nextStatisticsId(activity));
        interstitial.onNextBannerAdapter("APPLOVIN");
        assertEquals(2313, nextStatisticsId(activity));
    }

    @Test
    public void statisticsServiceSendsOneHitForItsId() throws Exception {
        int before = server.statisticsHits("2170");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StatisticsSenderService.class)
                .putExtra("STATISTICS_ID", 2170);
        // Runs one start of the service with flags 0 and start id 1; exactly one more hit for the
        // id must arrive.
        Robolectric.buildService(StatisticsSenderService.class, start).create().startCommand(0, 1);
        waitFor(() -> server.statisticsHits("2170") == before + 1);
    }

    /**
     * Takes the oldest started service off the shadow application's queue, checks its class and
     * returns its id extra, or 0 if the extra is absent. Each call consumes one start, so calls
     * must match the starts in order.
     */
    private static int nextStatisticsId(Activity activity) {
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(StatisticsSenderService.class.getName(), service.getComponent().getClassName());
        return service.getIntExtra("STATISTICS_ID", 0);
    }
}
