/* Stand-in for the AppLovin MAX SDK's MaxErrorImpl (com.applovin.impl.mediation): a plain local replacement written from this app's calls; no network. */
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

public class MaxErrorImpl implements MaxError {
    private final int code;
    private final String message;
    private final MaxAdWaterfallInfo waterfall;

    protected MaxErrorImpl(int code, String message) {
        this(code, message, null);
    }

    MaxErrorImpl(int code, String message, MaxAdWaterfallInfo waterfall) {
        this.code = code;
        this.message = message;
        this.waterfall = waterfall;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    /**
     * The mediated network code and message repeat this error's own, where the SDK gives those the
     * network reported.
     */
    @Override
    public String toString() {
        // The app logs the first 50 characters of this text.
        return "MaxError{code=" + code + ", message=\"" + message + "\", mediatedNetworkErrorCode=" + code
                + ", mediatedNetworkErrorMessage=\"" + message + "\"}";
    }
}
