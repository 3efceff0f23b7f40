/* Stand-in for the Adjust SDK's AdjustConfig (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

import android.content.Context;

import java.util.List;

public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    List<String> urlStrategyDomains;
    boolean preinstallTrackingEnabled;
    OnDeferredDeeplinkResponseListener deferredDeeplinkListener;
    OnSessionTrackingSucceededListener sessionSuccessListener;
    OnAttributionChangedListener attributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context.getApplicationContext();
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setUrlStrategy(List<String> domains, boolean useSubdomains, boolean isDataResidency) {
        // Only the domains are kept and the two flags are dropped, whereas the Adjust SDK's config
        // keeps all three.
        urlStrategyDomains = domains;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        deferredDeeplinkListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        sessionSuccessListener = listener;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionChangedListener = listener;
    }

    public void enablePreinstallTracking() {
        preinstallTrackingEnabled = true;
    }
}
