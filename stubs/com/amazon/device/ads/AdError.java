/* Stand-in for the Amazon APS SDK's AdError (com.amazon.device.ads): a plain local replacement written from this app's calls; no network. */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{" + message + "}";
    }
}
