/* Stand-in for the InMobi SDK's SdkInitializationListener (com.inmobi.sdk): a plain local replacement written from this app's calls; no network. */
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** error is null on success. */
    void onInitializationComplete(Error error);
}
