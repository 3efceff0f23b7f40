/* Stand-in for the AppLovin MAX SDK's ad loading and mediation (com.applovin.impl.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.impl.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Loads and shows one ad unit for the MAX ad objects. The waterfall is a setting: System property
 * "max.waterfall.&lt;adUnitId&gt;", else "max.waterfall", comma-separated entries "network name" or
 * "network name:third-party placement id"; unset means one line "AppLovin". A plain network line
 * fills at once; a custom network line ("PS Custom Network", "ps custom network 2") goes through
 * the app's adapter class, and a "draratix" line through the offer SDK's adapter stand-in, created
 * by name, initialised once, then asked to load and show. All
 * callbacks reach the app on the main looper. Revenue is the CPM floor extra ("jC7Fp") / 1000, else 0.
 */
public final class MediatedAdLoader {
    public static volatile Boolean hasUserConsent;
    public static volatile Boolean doNotSell;

    private static final String[][] CUSTOM_NETWORKS = {
            {"PS Custom Network", "in.mellavo.admon.src.admonNetwork.max.customAdapter.PSCustomAdapter"},
            {"ps custom network 2", "in.mellavo.admon.src.admonNetwork.max.customAdapter.PSCustomAdapter2"},
            {"draratix", "com.applovin.mediation.adapters.DraraTixMediationAdapter"},
    };
    private static final Set<String> initializedAdapters = new HashSet<>();

    private static final int LOADING = 0, LOADED = 1, SHOWING = 2, DONE = 3;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private Request request;
    /** Banners: the request whose creative is on screen; it stays until a newer load fills. */
    private Request onScreen;
    private int requestCount;
    private boolean destroyed;

    public MaxAdListener listener;
    public MaxAdRevenueListener revenueListener;
    public MaxAdReviewListener reviewListener;
    public String placement;
    /** Banners only: receives the adapter's ad view (null when the filling line has none). */
    public Consumer<View> adViewSink;
    /** Banners only: run after each load result. */
    public Runnable afterLoad;

    public MediatedAdLoader(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setExtraParameter(String key, String value) {
        if (key != null) extraParameters.put(key, value);
    }

    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }

    public void setLocalExtraParameter(String key, Object value) {
        if (key != null) localExtraParameters.put(key, value);
    }

    public void load() {
        if (destroyed) return;
        if (request != null && request.state == LOADING) request.finish();
        else if (request != null && request.state == LOADED && !isBanner()) request.finish();
        Request r = new Request(++requestCount);
        request = r;
        post(r::start);
    }

    public boolean isReady() {
        return request != null && request.state == LOADED && !destroyed;
    }

    public void show(String placement, Activity activity) {
        if (destroyed) return;
        if (placement != null) this.placement = placement;
        Request r = request;
        if (r == null || r.state != LOADED) {
            Ad ad = new Ad("", "", waterfall(), null, null);
            MaxErrorImpl error = new MaxErrorImpl(MaxAdapterError.AD_NOT_READY.getErrorCode(), "Ad not ready to be shown", ad.waterfall);
            post(() -> { if (listener != null) listener.onAdDisplayFailed(ad, error); });
            return;
        }
        r.show(activity);
    }

    public void destroy() {
        destroyed = true;
        if (request != null) request.finish();
        if (onScreen != null) onScreen.finish();
        request = null;
        onScreen = null;
        listener = null;
        revenueListener = null;
        reviewListener = null;
    }

    private boolean isBanner() {
        return format == MaxAdFormat.BANNER || format == MaxAdFormat.LEADER;
    }

    private double revenue() {
        String floor = extraParameters.get("jC7Fp");
        if (floor == null) return 0;
        try {
            return Math.max(0, Double.parseDouble(floor.trim())) / 1000.0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Waterfall waterfall() {
        String key = "max.waterfall." + adUnitId;
        String spec = System.getProperty(key);
        if (spec == null) spec = System.getProperty(key = "max.waterfall");
        List<String[]> lines = new ArrayList<>();
        if (spec != null) {
            for (String entry : spec.split(",")) {
                int colon = entry.indexOf(':');
                String network = (colon < 0 ? entry : entry.substring(0, colon)).trim();
                String placementId = colon < 0 ? "" : entry.substring(colon + 1).trim();
                if (!network.isEmpty()) lines.add(new String[]{network, placementId});
            }
        }
        if (lines.isEmpty()) {
            lines.add(new String[]{"AppLovin", ""});
            key = "Default Waterfall";
        }
        return new Waterfall(key, lines);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One load of the ad unit and the show of what it loaded. */
    private final class Request {
        final int number;
        final Waterfall waterfall = waterfall();
        int index = -1;
        int state = LOADING;
        String[] line;
        MaxAdapter adapter;
        Params params;
        MaxAdapterError lastError;
        Ad ad;
        Bundle extraInfo;

        Request(int number) {
            this.number = number;
        }

        void start() {
            if (state != LOADING) return;
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                fail(new MaxErrorImpl(MaxAdapterError.BAD_REQUEST.getErrorCode(), "Invalid ad unit id", waterfall));
                return;
            }
            next();
        }

        void next() {
            releaseAdapter();
            if (++index >= waterfall.lines.size()) {
                MaxAdapterError e = lastError != null ? lastError : MaxAdapterError.NO_FILL;
                fail(new MaxErrorImpl(e.getErrorCode(), e.getErrorMessage(), waterfall));
                return;
            }
            line = waterfall.lines.get(index);
            String className = adapterClassName(line[0]);
            if (className == null) {
                loaded(null);
                return;
            }
            MaxAdapter created = createAdapter(className);
            if (created == null) {
                lastError = MaxAdapterError.INVALID_CONFIGURATION;
                next();
                return;
            }
            adapter = created;
            params = new Params(line[1]);
            if (initializedAdapters.contains(className)) {
                loadThroughAdapter();
                return;
            }
            final MaxAdapter initializing = created;
            try {
                created.initialize(params, activity(null), (status, message) -> post(() -> {
                    if (state != LOADING || adapter != initializing) return;
                    if (status == MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS) {
                        initializedAdapters.add(className);
                        loadThroughAdapter();
                    } else {
                        lastError = MaxAdapterError.NOT_INITIALIZED;
                        next();
                    }
                }));
            } catch (RuntimeException e) {
                lastError = new MaxAdapterError(MaxAdapterError.INTERNAL_ERROR, 0, String.valueOf(e));
                next();
            }
        }

        private String adapterClassName(String network) {
            for (String[] custom : CUSTOM_NETWORKS) {
                if (custom[0].equalsIgnoreCase(network)) {
                    line[0] = custom[0];
                    return custom[1];
                }
            }
            return null;
        }

        private MaxAdapter createAdapter(String className) {
            try {
                Object instance = Class.forName(className).getConstructor(AppLovinSdk.class)
                        .newInstance(AppLovinSdk.getInstance(context));
                boolean supported = isBanner() ? instance instanceof MaxAdViewAdapter
                        : format == MaxAdFormat.INTERSTITIAL ? instance instanceof MaxInterstitialAdapter
                        : format == MaxAdFormat.REWARDED && instance instanceof MaxRewardedAdapter;
                return supported && instance instanceof MaxAdapter a ? a : null;
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }

        private void loadThroughAdapter() {
            Activity activity = activity(null);
            try {
                if (isBanner()) ((MaxAdViewAdapter) adapter).loadAdViewAd(params, format, activity, new AdapterListener(adapter));
                else if (format == MaxAdFormat.INTERSTITIAL) ((MaxInterstitialAdapter) adapter).loadInterstitialAd(params, activity, new AdapterListener(adapter));
                else ((MaxRewardedAdapter) adapter).loadRewardedAd(params, activity, new AdapterListener(adapter));
            } catch (RuntimeException e) {
                lastError = new MaxAdapterError(MaxAdapterError.INTERNAL_ERROR, 0, String.valueOf(e));
                next();
            }
        }

        private Activity activity(Activity given) {
            return given != null ? given : context instanceof Activity a ? a : null;
        }

        private void loaded(View view) {
            state = LOADED;
            String creativeId = extraInfo != null && extraInfo.getString("creative_id") != null
                    ? extraInfo.getString("creative_id") : adUnitId + "-" + number;
            ad = new Ad(line[0], line[1], waterfall, creativeId, extraInfo);
            if (isBanner()) {
                if (onScreen != null && onScreen != this) onScreen.finish();
                onScreen = this;
                if (adViewSink != null) adViewSink.accept(view);
            }
            if (listener != null) listener.onAdLoaded(ad);
            if (isBanner() && adapter == null) paid();
            if (afterLoad != null) afterLoad.run();
        }

        private void fail(MaxErrorImpl error) {
            state = DONE;
            if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            if (afterLoad != null) afterLoad.run();
        }

        void show(Activity given) {
            state = SHOWING;
            ad.placement = placement;
            if (adapter == null) {
                post(() -> {
                    displayed();
                    if (state == SHOWING) reward(MaxRewardImpl.createDefault());
                    hidden();
                });
                return;
            }
            Activity activity = activity(given);
            try {
                if (format == MaxAdFormat.INTERSTITIAL) ((MaxInterstitialAdapter) adapter).showInterstitialAd(params, activity, new AdapterListener(adapter));
                else ((MaxRewardedAdapter) adapter).showRewardedAd(params, activity, new AdapterListener(adapter));
            } catch (RuntimeException e) {
                post(() -> displayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, 0, String.valueOf(e))));
            }
        }

        private void displayed() {
            if (destroyed || ad == null) return;
            if (state == SHOWING) {
                if (listener != null) listener.onAdDisplayed(ad);
                paid();
            } else if (state == LOADED && isBanner()) {
                paid();
            }
        }

        private void paid() {
            if (ad.adReviewCreativeId == null) {
                ad.adReviewCreativeId = ad.creativeId;
                if (reviewListener != null) reviewListener.onCreativeIdGenerated(ad.adReviewCreativeId, ad);
            }
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }

        private void reward(MaxReward reward) {
            if (!destroyed && state == SHOWING && format == MaxAdFormat.REWARDED && listener instanceof MaxRewardedAdListener l) {
                l.onUserRewarded(ad, reward != null ? reward : MaxRewardImpl.createDefault());
            }
        }

        private void hidden() {
            if (destroyed || ad == null) return;
            if (state == SHOWING) {
                state = DONE;
                releaseAdapter();
                if (listener != null) listener.onAdHidden(ad);
            } else if (state == LOADED && isBanner() && listener != null) {
                listener.onAdHidden(ad);
            }
        }

        private void displayFailed(MaxAdapterError error) {
            if (destroyed || ad == null) return;
            if (state == SHOWING) {
                state = DONE;
                releaseAdapter();
            } else if (!(state == LOADED && isBanner())) {
                return;
            }
            if (listener != null) listener.onAdDisplayFailed(ad, new MaxErrorImpl(error.getErrorCode(), error.getErrorMessage(), waterfall));
        }

        private void clicked() {
            if (!destroyed && ad != null && (state == SHOWING || state == LOADED) && listener != null) listener.onAdClicked(ad);
        }

        private void expandedOrCollapsed(boolean expanded) {
            if (destroyed || ad == null || state != LOADED || !(listener instanceof MaxAdViewAdListener l)) return;
            if (expanded) l.onAdExpanded(ad);
            else l.onAdCollapsed(ad);
        }

        private void adapterLoaded(View view, Bundle extras) {
            if (state != LOADING || destroyed) return;
            extraInfo = extras;
            loaded(view);
        }

        private void adapterLoadFailed(MaxAdapterError error) {
            if (state != LOADING || destroyed) return;
            lastError = error != null ? error : MaxAdapterError.UNSPECIFIED;
            next();
        }

        void finish() {
            state = DONE;
            releaseAdapter();
        }

        private void releaseAdapter() {
            if (adapter == null) return;
            MaxAdapter a = adapter;
            adapter = null;
            try {
                a.onDestroy();
            } catch (RuntimeException ignored) {
                // a failing adapter clean-up must not break the ad object
            }
        }

        /** Handed to one adapter instance; its calls count only while that adapter is the request's current one. */
        private final class AdapterListener implements MaxAdViewAdapterListener, MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
            private final MaxAdapter owner;

            AdapterListener(MaxAdapter owner) {
                this.owner = owner;
            }

            private void on(Runnable action) {
                post(() -> {
                    if (adapter == owner) action.run();
                });
            }

            // MaxAdViewAdapterListener
            @Override public void onAdViewAdLoaded(View adView) { on(() -> adapterLoaded(adView, null)); }
            @Override public void onAdViewAdLoaded(View adView, Bundle extras) { on(() -> adapterLoaded(adView, extras)); }
            @Override public void onAdViewAdLoadFailed(MaxAdapterError error) { on(() -> adapterLoadFailed(error)); }
            @Override public void onAdViewAdDisplayed() { on(Request.this::displayed); }
            @Override public void onAdViewAdDisplayFailed(MaxAdapterError error) { on(() -> displayFailed(error)); }
            @Override public void onAdViewAdClicked() { on(Request.this::clicked); }
            @Override public void onAdViewAdExpanded() { on(() -> expandedOrCollapsed(true)); }
            @Override public void onAdViewAdCollapsed() { on(() -> expandedOrCollapsed(false)); }
            @Override public void onAdViewAdHidden() { on(Request.this::hidden); }

            // MaxInterstitialAdapterListener
            @Override public void onInterstitialAdLoaded() { on(() -> adapterLoaded(null, null)); }
            @Override public void onInterstitialAdLoaded(Bundle extras) { on(() -> adapterLoaded(null, extras)); }
            @Override public void onInterstitialAdLoadFailed(MaxAdapterError error) { on(() -> adapterLoadFailed(error)); }
            @Override public void onInterstitialAdDisplayed() { on(Request.this::displayed); }
            @Override public void onInterstitialAdDisplayed(Bundle extras) { on(Request.this::displayed); }
            @Override public void onInterstitialAdDisplayFailed(MaxAdapterError error) { on(() -> displayFailed(error)); }
            @Override public void onInterstitialAdClicked() { on(Request.this::clicked); }
            @Override public void onInterstitialAdHidden() { on(Request.this::hidden); }

            // MaxRewardedAdapterListener
            @Override public void onRewardedAdLoaded() { on(() -> adapterLoaded(null, null)); }
            @Override public void onRewardedAdLoaded(Bundle extras) { on(() -> adapterLoaded(null, extras)); }
            @Override public void onRewardedAdLoadFailed(MaxAdapterError error) { on(() -> adapterLoadFailed(error)); }
            @Override public void onRewardedAdDisplayed() { on(Request.this::displayed); }
            @Override public void onRewardedAdDisplayed(Bundle extras) { on(Request.this::displayed); }
            @Override public void onRewardedAdDisplayFailed(MaxAdapterError error) { on(() -> displayFailed(error)); }
            @Override public void onRewardedAdClicked() { on(Request.this::clicked); }
            @Override public void onRewardedAdHidden() { on(Request.this::hidden); }
            @Override public void onUserRewarded(MaxReward reward) { on(() -> reward(reward)); }
        }
    }

    /** Parameters handed to a custom network adapter for one waterfall line. */
    private final class Params implements MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
        private final String thirdPartyAdPlacementId;

        Params(String thirdPartyAdPlacementId) {
            this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        }

        @Override public String getAdUnitId() { return adUnitId; }
        @Override public Boolean hasUserConsent() { return hasUserConsent; }
        @Override public Boolean isAgeRestrictedUser() { return null; }
        @Override public Boolean isDoNotSell() { return doNotSell; }
        @Override public String getThirdPartyAdPlacementId() { return thirdPartyAdPlacementId; }
    }

    private static final class Waterfall implements MaxAdWaterfallInfo {
        final String name;
        final List<String[]> lines;

        Waterfall(String name, List<String[]> lines) {
            this.name = name;
            this.lines = lines;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            StringBuilder networks = new StringBuilder();
            for (String[] l : lines) networks.append(networks.length() == 0 ? "" : ", ").append(l[0]);
            return "MaxAdWaterfallInfo{name=" + name + ", networks=[" + networks + "]}";
        }
    }

    private final class Ad implements MaxAd {
        final String networkName;
        final String networkPlacement;
        final Waterfall waterfall;
        final String creativeId;
        final Bundle values;
        final double revenue = revenue();
        String placement = MediatedAdLoader.this.placement;
        String adReviewCreativeId;

        Ad(String networkName, String networkPlacement, Waterfall waterfall, String creativeId, Bundle values) {
            this.networkName = networkName;
            this.networkPlacement = networkPlacement;
            this.waterfall = waterfall;
            this.creativeId = creativeId;
            this.values = values;
        }

        @Override public MaxAdFormat getFormat() { return format; }
        @Override public String getAdUnitId() { return adUnitId; }
        @Override public String getNetworkName() { return networkName; }
        @Override public String getNetworkPlacement() { return networkPlacement; }
        @Override public String getPlacement() { return placement; }
        @Override public String getCreativeId() { return creativeId; }
        @Override public String getAdReviewCreativeId() { return adReviewCreativeId; }
        @Override public double getRevenue() { return revenue; }
        @Override public String getRevenuePrecision() { return revenue > 0 ? "publisher_defined" : "undefined"; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return waterfall; }

        @Override
        public String getAdValue(String key, String defaultValue) {
            String value = values != null ? values.getString(key) : null;
            return value != null ? value : defaultValue;
        }

        @Override
        public String toString() {
            return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", network=" + networkName
                    + ", networkPlacement=" + networkPlacement + ", placement=" + placement + ", revenue=" + revenue + "}";
        }
    }
}
