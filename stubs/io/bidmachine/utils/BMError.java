/* Stand-in for the BidMachine SDK's BMError (io.bidmachine.utils): a plain local replacement written from this app's calls; no network. */
package io.bidmachine.utils;

public class BMError {
    private final String message;

    public BMError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BMError{" + message + "}";
    }
}
