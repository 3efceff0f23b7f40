/* Stand-in for the Adjust SDK's OnDeferredDeeplinkResponseListener (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public interface OnDeferredDeeplinkResponseListener {

    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}
