/*
 * Runs the ads SDK on Robolectric through the app host. A delivered message starts mediation, and
 * the test waits on the SDK's background executor before touching its database. Impressions go in
 * through the SDK's own entry points, and each one is awaited through a listener on the lifetime
 * query. The first test compares against counts read beforehand, because the database can already
 * hold rows.
 */
package ad.impressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.cash.sqldelight.Query;

import in.mellavo.admon.features.DataBaseHelper;
import in.mellavo.admon.features.historicClient.HistoricClient;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.feature.adsSdk.AdsSdk;
import in.mellavo.admon.util.MediationUtil;
import in.mellavo.start.AppHost;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ad impressions the ads SDK records go to the app's database and come back as averages, day and lifetime totals. */
@RunWith(RobolectricTestRunner.class)
public class AdImpressionHistoryTest {

    private static final int INTERSTITIAL = 1;
    private static final int REWARDED = 3;

    @Test
    public void recordedImpressionsComeBackAsAggregates() throws Exception {
        AppHost host = new AppHost();
        host.start();
        // Dart starts ad mediation; its ads SDK opens the database and the historic client on its own thread.
        host.deliver("dart mediation {\"a\":\"initMediationSdkDefault\"}");
        AdsSdk adsSdk = Mediation.getInstance().getFeatureController().getAdsSdk();
        // The historic client is created on the SDK's thread; without this wait it may not exist
        // yet.
        awaitAdsSdkTasks(adsSdk);
        HistoricClient history = adsSdk.getHistoricClient();
        assertTrue("the historic client did not start", history.isInitialized());

        long today = MediationUtil.INSTANCE.getTodayMidNightTimeStamp();
        int dayImpsBefore = history.getImpsCountLastNDays(INTERSTITIAL, today, today);
        double dayRevenueBefore = history.getAdRevenueLastNDays(today, today);
        int lifetimeImpsBefore = lifetimeImps(history, INTERSTITIAL);

        // As DecisionMaker reports paid impressions: ad unit, ad type, game placement, mediation source, revenue.
        record(adsSdk, "INTERSTITIAL", INTERSTITIAL, 1, 1, 0.002);
        record(adsSdk, "INTERSTITIAL", INTERSTITIAL, 1, 1, 0.004);
        // Recorded under REWARDED and placement 3, so it stays out of every interstitial figure
        // below.
        record(adsSdk, "VIDEO_1", REWARDED, 3, 1, 0.020);
        // The newest interstitial; with 0.004 it gives (0.004 + 0.009) / 2 = 0.0065.
        record(adsSdk, "INTERSTITIAL", INTERSTITIAL, 1, 1, 0.009);

        // Impression level: the newest two interstitials, not the rewarded one between them.
        assertEquals(0.0065, history.getAverageRevenueOfLastNImpressions(INTERSTITIAL, 2), 1e-9);
        // Day level (today's rows) and lifetime.
        assertEquals(3, history.getImpsCountLastNDays(INTERSTITIAL, today, today) - dayImpsBefore);
        // 0.002 + 0.004 + 0.020 + 0.009 = 0.035: the day revenue takes no ad type, so the rewarded
        // impression counts too.
        assertEquals(0.035, history.getAdRevenueLastNDays(today, today) - dayRevenueBefore, 1e-9);
        assertEquals(3, lifetimeImps(history, INTERSTITIAL) - lifetimeImpsBefore);
    }

    @Test
    @Config(instrumentedPackages = "ad.impressions.sandbox.trim") // statics of its own: a fresh database helper
    public void trimmingTheOldestImpressionKeepsOtherKeysRowsOfTheSameTime() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.deliver("dart mediation {\"a\":\"initMediationSdkDefault\"}");
        awaitAdsSdkTasks(Mediation.getInstance().getFeatureController().getAdsSdk());
        // Taken straight from the database helper, so the test picks each row's time instead of
        // the SDK.
        ImpressionLevelQueries queries = DataBaseHelper.Companion.getInstance().getDatabase().getImpressionLevelDataQueries();
        queries.insert(INTERSTITIAL, 1, 1, 0.002, 1000, 1.0);
        queries.insert(INTERSTITIAL, 1, 1, 0.004, 2000, 1.0);
        // Shares time 1000 with the oldest interstitial row, the case the trim must tell apart.
        queries.insert(REWARDED, 3, 1, 0.020, 1000, 1.0);

        // By the assertions below, one of the two interstitial rows must remain and the rewarded
        // row must stay.
        queries.checkImpressionLimit(INTERSTITIAL, 1, 1);

        assertEquals(1L, (long) queries.getRecordCount(INTERSTITIAL, 1, 1).executeAsOne());
        assertEquals(1L, (long) queries.getRecordCount(REWARDED, 3, 1).executeAsOne());
    }

    /** Hands one shown and closed ad's impression to the ads SDK and waits until its lifetime row, the last write, counts it. */
    private static void record(AdsSdk adsSdk, String adUnit, int adType, int placement, int source, double revenue)
            throws Exception {
        Query<GetLifetime> lifetime = DataBaseHelper.Companion.getInstance().getDatabase()
                .getAggregatedImpressionDataQueries().getLifetime(adType, -1, -1);
        // One more than the count now: with 2 already counted, the wait ends at 3.
        long expected = countOf(lifetime) + 1;
        CountDownLatch counted = new CountDownLatch(1);
        Query.Listener listener = () -> {
            // Uses >= because the listener can run more than once and after later writes;
            // countDown on a released latch does nothing.
            if (countOf(lifetime) >= expected) counted.countDown();
        };
        // Added before the impression is sent, so a write that finishes fast still fires it.
        lifetime.addListener(listener);
        try {
            adsSdk.onImpressionReceived(adUnit, adType, placement, source, revenue);
            // A full-screen impression is stored when its ad closes, as DecisionMaker.onAdHidden reports it.
            adsSdk.updatePendingImpressionDetails();
            // Waits ten seconds at most, so a missing write fails with this message instead of
            // hanging.
            assertTrue("impression " + adUnit + " " + revenue + " was not recorded", counted.await(10, TimeUnit.SECONDS));
        } finally {
            // Removed in finally, so a failed wait leaves no listener on the query for the next
            // call.
            lifetime.removeListener(listener);
        }
    }

    private static long countOf(Query<GetLifetime> lifetime) {
        GetLifetime row = lifetime.executeAsOneOrNull();
        // No row yet and a null count both read as 0, so a type's first impression expects 1.
        return row == null || row.getCountOfImpressions() == null ? 0 : row.getCountOfImpressions();
    }

    private static int lifetimeImps(HistoricClient history, int adType) {
        Pair<Integer, Integer> impsClicks = history.getLifetimeImpsClickForAdType(adType);
        // A null pair counts as no impressions; the first value is the impression count used here.
        return impsClicks == null ? 0 : impsClicks.getFirst();
    }

    /** The ads SDK runs every call on one single-thread executor: a task queued last runs after the others. */
    private static void awaitAdsSdkTasks(AdsSdk adsSdk) throws Exception {
        Field field = AdsSdk.class.getDeclaredField("backgroundExecutor");
        field.setAccessible(true);
        ExecutorService executor = (ExecutorService) field.get(adsSdk);
        assertNotNull("the ads SDK was not started", executor);
        // get waits at most ten seconds and throws TimeoutException after that, failing the test
        // instead of hanging.
        executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }
}
