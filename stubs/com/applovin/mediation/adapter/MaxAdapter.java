/* Stand-in for the AppLovin MAX SDK's MaxAdapter (com.applovin.mediation.adapter): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    /**
     * Two states only; the SDK's enum also has INITIALIZING, INITIALIZED_FAILURE and others.
     */
    enum InitializationStatus {
        INITIALIZED_SUCCESS,
        NOT_INITIALIZED
    }

    interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String errorMessage);
    }

    String getAdapterVersion();

    String getSdkVersion();

    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener);

    void onDestroy();
}
