/* Stand-in for the Vungle SDK's VungleAds (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VungleAds {
    /** Read from Kotlin as VungleAds.firstPartyData (a Java static field). */
    public static final FirstPartyData firstPartyData = new FirstPartyData();

    private static boolean initialized;
    static WrapperFramework wrapperFramework;
    static String wrapperVersion;

    private VungleAds() {
    }

    public enum WrapperFramework {
        max
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static void setIntegrationName(WrapperFramework framework, String version) {
        wrapperFramework = framework;
        wrapperVersion = version;
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        // Any non-empty app id counts as valid and init finishes without contacting a server,
        // while the real SDK fetches its configuration from Vungle's servers and can fail on an
        // unknown app id.
        final boolean valid = appId != null && !appId.isEmpty();
        synchronized (VungleAds.class) {
            if (valid) initialized = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (valid) {
                listener.onSuccess();
            } else {
                listener.onError(new VungleError(VungleError.INVALID_APP_ID, "empty app id"));
            }
        });
    }

    public static final class FirstPartyData {
        private final Revenue revenue = new Revenue();

        FirstPartyData() {
        }

        public Revenue getRevenue() {
            return revenue;
        }
    }

    /** Publisher revenue signals; kept in memory for the session. */
    public static final class Revenue {
        private Boolean isUserAPurchaser;
        private Boolean isUserASubscriber;
        private Float last7DaysUserPltvUsd;
        private Float last30DaysUserPltvUsd;
        private Float last7DaysTotalSpendUsd;
        private Float last30DaysTotalSpendUsd;
        private Float totalEarningsUsd;

        Revenue() {
        }

        public synchronized void setIsUserAPurchaser(boolean value) {
            isUserAPurchaser = value;
        }

        public synchronized void setIsUserASubscriber(boolean value) {
            isUserASubscriber = value;
        }

        public synchronized void setLast7DaysUserPltvUsd(float value) {
            last7DaysUserPltvUsd = value;
        }

        public synchronized void setLast30DaysUserPltvUsd(float value) {
            last30DaysUserPltvUsd = value;
        }

        public synchronized void setLast7DaysTotalSpendUsd(float value) {
            last7DaysTotalSpendUsd = value;
        }

        public synchronized void setLast30DaysTotalSpendUsd(float value) {
            last30DaysTotalSpendUsd = value;
        }

        public synchronized void setTotalEarningsUsd(float value) {
            totalEarningsUsd = value;
        }

        @Override
        public synchronized String toString() {
            return "Revenue{purchaser=" + isUserAPurchaser + ", subscriber=" + isUserASubscriber
                    + ", pltv7=" + last7DaysUserPltvUsd + ", pltv30=" + last30DaysUserPltvUsd
                    + ", spend7=" + last7DaysTotalSpendUsd + ", spend30=" + last30DaysTotalSpendUsd
                    + ", earnings=" + totalEarningsUsd + "}";
        }
    }
}
