/* Stand-in for the Vungle SDK's VungleError (com.vungle.ads): a plain local replacement written from this app's calls; no network. */
package com.vungle.ads;

public class VungleError extends Exception {
    // Codes this stand-in reports; the callers map them (2 -> invalid configuration, 6 -> not initialized,
    // 10015 -> invalid load state).
    static final int INVALID_APP_ID = 2;
    static final int SDK_NOT_INITIALIZED = 6;
    static final int INVALID_PLACEMENT_ID = 10003;
    static final int AD_NOT_LOADED = 10015;

    private final int code;

    VungleError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
