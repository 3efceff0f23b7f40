/* Stand-in for the Odeeo SDK's SdkInitializationListener (io.odeeo.sdk.common): a plain local replacement written from this app's calls; no network. */
package io.odeeo.sdk.common;

public interface SdkInitializationListener {
    void onInitializationFinished();

    void onInitializationFailed(int errorCode, String errorMessage);
}
