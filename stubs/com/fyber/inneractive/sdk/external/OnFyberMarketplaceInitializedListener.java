/* Stand-in for the Fyber Marketplace (DT Exchange) SDK's OnFyberMarketplaceInitializedListener (com.fyber.inneractive.sdk.external): a plain local replacement written from this app's calls; no network. */
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus {
        SUCCESSFULLY, FAILED, FAILED_NO_KITS_DETECTED, INVALID_APP_ID
    }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
