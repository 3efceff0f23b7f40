/* Stand-in for the Vungle SDK's InitializationListener (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError vungleError);
}
