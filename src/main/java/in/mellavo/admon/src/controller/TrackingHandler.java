/*
 * Lazily created singleton that turns ad events into Track.trackCounter and Track.trackLatency
 * calls. Unit events take the unit's trackP and get a kingdom from its mediation source. Placement
 * events look up the best-ranked unit by name through DecisionMaker and report whether it is
 * loaded. The screen and activity come from the Mediation singleton at call time, and every send
 * is wrapped, so a lookup or tracking failure is logged to Analytics and never reaches the ad
 * flow.
 */
package in.mellavo.admon.src.controller;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Locale;

/**
 * Ad event counters of the mediation layer. Each event goes out through Track in the order
 * kingdom, phylum, class, order, family, genus, species; the ad unit events use the unit's trackP
 * as phylum and the current screen as order.
 */
public class TrackingHandler {
    private static TrackingHandler trackingHandler;

    private TrackingHandler() {
    }

    public static TrackingHandler getInstance() {
        // The outer null check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (trackingHandler == null) {
            synchronized (TrackingHandler.class) {
                if (trackingHandler == null) {
                    trackingHandler = new TrackingHandler();
                }
            }
        }
        return trackingHandler;
    }

    /**
     * MAX units count under "ad_tracking_max", the audio sources (2 and 7) under
     * "ad_tracking_audio" and every other source under "ad_tracking".
     */
    private String getTrackingKingdom(AdUnit adUnit) {
        // For example, a unit with source 7 reports under ad_tracking_audio, and one with source 3
        // falls to ad_tracking.
        switch (adUnit.getMediationSource()) {
            case 1:
                return "ad_tracking_max";
            case 2:
            case 7:
                return "ad_tracking_audio";
            default:
                return "ad_tracking";
        }
    }

    private String getScreen() {
        return Mediation.getInstance().getScreen();
    }

    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String event) {
        // The shorter overloads fill the missing trailing fields with empty strings, so every
        // event keeps the same nine positions.
        sendAdTrackingWithAdUnitId(adUnit, event, "", "", "");
    }

    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String event, String info, String network) {
        sendAdTrackingWithAdUnitId(adUnit, event, info, network, "");
    }

    /**
     * One ad unit event, e.g. "view" with info "timeToShow@timeFromLastView@requestCount", the
     * network that served and "adUnitId@networkPlacement@waterfall". Nothing is sent without an ad
     * unit.
     */
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String event, String info, String network, String extraInfo) {
        // A null unit has no trackP or mediation source, so the event is dropped rather than sent.
        if (adUnit == null) {
            return;
        }
        try {
            Track.trackCounter(getTrackingKingdom(adUnit), adUnit.getTrackP(), event, getScreen(),
                    info, network, extraInfo, "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Whether the best-ranked unit for a placement is loaded when the game could show one, and
     * whether the game is asked to refresh its cool down.
     */
    public void sendAdAvailableTracking(String adType, String adUnitName, String placement, boolean willRefresh, String abGroup) {
        try {
            AdUnit adUnit = DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName);
            // A missing unit counts as not available instead of failing the lookup.
            boolean available = adUnit != null && adUnit.getLoaded();
            // willRefresh goes out as the text true or false.
            Track.trackCounter("ad_tracking", adType, available ? "available" : "not_available", placement,
                    adUnitName, willRefresh + "", abGroup, "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * A show request made by the game for a placement, with the best-ranked unit at that moment.
     */
    public void sendGameViewRequestTracking(String adUnitName, String adType, String placement, int count) {
        try {
            AdUnit adUnit = DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName);
            boolean available = adUnit != null && adUnit.getLoaded();
            // Besides availability, the online state and the game's request count go out as text,
            // e.g. true, false, 3.
            Track.trackCounter("ad_tracking", adType, "game_view_request", placement, adUnitName,
                    available + "", PSUtil.isOnline() + "", count + "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Media volume in percent at the start or end of a full-screen or audio ad.
     */
    public void trackDeviceVolumePercentage(String placementType, String stage) {
        try {
            int volume = DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity());
            Track.trackCounter("ad_tracking", "sound_tracking", placementType, stage, volume + "",
                    getScreen(), "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public void sendAdTrackingCreative(AdUnit adUnit, String creativeId, String network, String networkPlacement, String source, String revenue) {
        // Unlike the other unit events, this one uses a fixed kingdom and ignores the mediation
        // source.
        if (adUnit == null) {
            return;
        }
        try {
            Track.trackCounter("ad_tracking_creative", adUnit.getTrackP(), creativeId, network, networkPlacement,
                    source, revenue, "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Revenue of a shown full-screen unit next to the best-ranked cached unit of its placement
     * ("name:cpm"), while an IT or RV caching feature is on.
     */
    public void fireViewCPMCachingTracking(AdUnit adUnit, String placement, double revenue) {
        if (adUnit == null) {
            return;
        }
        try {
            String topCachedUnit = "";
            // The array is sorted by cpm for the type the unit is currently used as, so index 0 is
            // the top cached entry. A null or empty array leaves the field blank.
            String[] sortedCpms = DecisionMaker.getInstance().getSortedCpmArray(adUnit.getCurrentlyUsedAs(), true);
            if (sortedCpms != null && sortedCpms.length > 0) {
                topCachedUnit = sortedCpms[0];
            }
            // Revenue is multiplied by 1000 and formatted with Locale.US so the decimal mark is
            // always a dot; for example, 0.0025 gives 2.500000.
            Track.trackCounter("ad_tracking", adUnit.getTrackP(), "view_caching_cpm", getScreen(), placement,
                    String.format(Locale.US, "%.6f", revenue * 1000), topCachedUnit, "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Seconds from the unit's request to its load, with the network that filled it.
     */
    public void sendLatencyTracking(MaxAd ad) {
        if (ad == null) {
            return;
        }
        AdUnit adUnit = DecisionMaker.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            return;
        }
        try {
            // A load without waterfall info sends an empty waterfall name instead of throwing.
            String waterfall = ad.getWaterfall() == null ? "" : ad.getWaterfall().getName();
            // The retry attempt and the time to load are read from the unit when this callback
            // runs.
            Track.trackLatency("ad_tracking_max_l", adUnit.getTrackP(), "load", ad.getNetworkName(), waterfall,
                    adUnit.getRetryAttempt() + "", adUnit.getAdTimeToLoad() + "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Seconds from the unit's request to its load failure, with the start of the error.
     */
    public void sendLatencyTracking(String adUnitId, MaxError error) {
        AdUnit adUnit = DecisionMaker.getInstance().getAdUnitForAdUnitId(adUnitId);
        // An id with no known unit sends nothing.
        if (adUnit == null) {
            return;
        }
        try {
            // A null error or null message becomes an empty string, so the cut below always has a
            // string to work on.
            String message = error == null || error.getMessage() == null ? "" : error.getMessage();
            // Keeps at most 50 characters: a 120-character message is cut to 50, and a
            // 20-character one is left whole.
            message = message.substring(0, Math.min(50, message.length()));
            Track.trackLatency("ad_tracking_max_l", adUnit.getTrackP(), "load_fail", message, "",
                    adUnit.getRetryAttempt() + "", adUnit.getAdTimeToLoad() + "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Available memory in MB and the low-memory flag at one ad event. The callers apply the
     * under-sampling rate.
     */
    public void trackMemoryForUser(AdUnit adUnit, String event) {
        if (adUnit == null) {
            return;
        }
        try {
            Mediation mediation = Mediation.getInstance();
            // Memory and the low-memory flag are read at call time from the activity that
            // Mediation holds. The unit name goes in the seventh position.
            Track.trackCounter("ad_tracking", "memory_tracking", adUnit.getTrackP(), event,
                    DeviceInfo.getAvailableMemory(mediation.getMActivity()) + "",
                    DeviceInfo.isLowMemory(mediation.getMActivity()) + "", adUnit.getName(), "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Available memory in MB when the ads SDK starts, sent when the game turns memory tracking on.
     */
    public void sendSessionStartMemoryTracking() {
        try {
            Mediation mediation = Mediation.getInstance();
            // Returns without sending when the game callback is not yet set or memory tracking is
            // off.
            if (mediation.gameSpecificAdmonCallback == null || !mediation.gameSpecificAdmonCallback.getAdmonMemoryTrackingEnabled()) {
                return;
            }
            // Sends the Android version in the class position and the tablet flag after memory and
            // the low-memory flag.
            Track.trackCounter("ad_tracking", "memory_tracking_session_start", DeviceInfo.getAndroidVersion(), "",
                    DeviceInfo.getAvailableMemory(mediation.getMActivity()) + "",
                    DeviceInfo.isLowMemory(mediation.getMActivity()) + "", DeviceInfo.isTablet(mediation.getMActivity()) + "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
