/* Stand-in for AppLovin MAX's mediation adapter of the offer SDK (com.applovin.mediation.adapters): written
   from this tree's offer SDK public API (app.draratix.AppScopes, DraraTixIf, Placement) as MAX's adapter would
   call it; no network. The MAX stand-in creates it for a waterfall line "draratix[:placement name]". The
   distributor id it initialises with is the system property "draratix.distributorId". */
package com.applovin.mediation.adapters;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.core.DraraTixIf;
import com.draratix.android.sdk.core.DraraTixState;
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener;
import com.draratix.android.sdk.placement.Placement;

import app.draratix.AppScopes;

import java.util.ArrayList;
import java.util.List;

public final class DraraTixMediationAdapter extends MediationAdapterBase implements MaxRewardedAdapter, MaxInterstitialAdapter {
    private static final List<OnCompletionListener> waitingForInitialization = new ArrayList<>();

    private Placement placement;

    public DraraTixMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    @Override
    public String getSdkVersion() {
        return "";
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {
        DraraTixIf sdk = AppScopes.getScope();
        if (sdk.getInitializationState() == DraraTixState.INITIALIZATION_COMPLETE) {
            onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
            return;
        }
        if (activity == null) {
            onCompletionListener.onCompletion(InitializationStatus.NOT_INITIALIZED, "No activity to initialise with");
            return;
        }
        // A second initialise would cancel the running one: later callers wait for it.
        waitingForInitialization.add(onCompletionListener);
        if (waitingForInitialization.size() > 1) {
            return;
        }
        sdk.setMediationProvider("applovin_max", AppLovinSdk.VERSION, getAdapterVersion());
        Boolean consent = parameters.hasUserConsent();
        if (consent != null) {
            sdk.setConsentStatus(consent ? ConsentStatus.CONSENT_GIVEN : ConsentStatus.CONSENT_DECLINED);
        }
        sdk.initialize(activity.getApplicationContext(), System.getProperty("draratix.distributorId", "1"), result -> {
            List<OnCompletionListener> waiting = new ArrayList<>(waitingForInitialization);
            waitingForInitialization.clear();
            for (OnCompletionListener listener : waiting) {
                listener.onCompletion(result.isSuccess()
                        ? InitializationStatus.INITIALIZED_SUCCESS : InitializationStatus.NOT_INITIALIZED, result.getMessage());
            }
        });
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        load(parameters, loaded -> {
            if (loaded) listener.onRewardedAdLoaded();
            else listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
        });
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        show(new Show(parameters) {
            @Override void displayed() { listener.onRewardedAdDisplayed(); }
            @Override void displayFailed(MaxAdapterError error) { listener.onRewardedAdDisplayFailed(error); }
            @Override void rewarded() { listener.onUserRewarded(configureReward(parameters)); }
            @Override void hidden() { listener.onRewardedAdHidden(); }
        });
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        load(parameters, loaded -> {
            if (loaded) listener.onInterstitialAdLoaded();
            else listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
        });
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        show(new Show(parameters) {
            @Override void displayed() { listener.onInterstitialAdDisplayed(); }
            @Override void displayFailed(MaxAdapterError error) { listener.onInterstitialAdDisplayFailed(error); }
            @Override void rewarded() { }
            @Override void hidden() { listener.onInterstitialAdHidden(); }
        });
    }

    @Override
    public void onDestroy() {
        placement = null;
    }

    private void load(MaxAdapterResponseParameters parameters, com.draratix.android.sdk.placement.DraraTixLoadAdListener listener) {
        placement = AppScopes.getScope().getPlacement(parameters.getThirdPartyAdPlacementId());
        placement.loadAd(listener);
    }

    private void show(Show show) {
        if (placement == null || !placement.isAdAvailable()) {
            show.displayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }
        placement.showAd(show);
    }

    /** One show of the loaded placement, reported to MAX's listener. */
    private abstract static class Show implements DraraTixRewardedShowListener {
        final MaxAdapterResponseParameters parameters;

        Show(MaxAdapterResponseParameters parameters) {
            this.parameters = parameters;
        }

        abstract void displayed();
        abstract void displayFailed(MaxAdapterError error);
        abstract void rewarded();
        abstract void hidden();

        @Override public void onAdStarted(Placement placement) { displayed(); }
        @Override public void onAdImpression(Placement placement) { }
        @Override public void onAdDisplayError(Placement placement, DraraTixErrors error) {
            displayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, 0, error.getMessage()));
        }
        @Override public void onAdRewarded(Placement placement, String rewardName, int rewardAmount) { rewarded(); }
        @Override public void onAdClosed(Placement placement, boolean finished) { hidden(); }
    }
}
