/* Stand-in for the BidMachine SDK's InitializationCallback (io.bidmachine): a plain local replacement written from this app's calls; no network. */
package io.bidmachine;

public interface InitializationCallback {
    void onInitialized();
}
