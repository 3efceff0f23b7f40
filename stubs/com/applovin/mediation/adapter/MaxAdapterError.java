/* Stand-in for the AppLovin MAX SDK's MaxAdapterError (com.applovin.mediation.adapter): a plain local replacement written from this app's calls; no network. */
package com.applovin.mediation.adapter;

import com.applovin.impl.mediation.MaxErrorImpl;

public class MaxAdapterError extends MaxErrorImpl {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-5200, "Unspecified Error");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5201, "Invalid Configuration");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-5202, "Timeout");
    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError(-5203, "Not Initialized");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5204, "Internal Error");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-5205, "No Connection");
    public static final MaxAdapterError SERVER_ERROR = new MaxAdapterError(-5206, "Server Error");
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(-5207, "Bad Request");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5208, "Ad Not Ready");
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-5209, "Ad Expired");
    public static final MaxAdapterError AD_FREQUENCY_CAPPED = new MaxAdapterError(-5210, "Ad Frequency Capped");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-5211, "Ad Display Failed");
    public static final MaxAdapterError INVALID_LOAD_STATE = new MaxAdapterError(-5212, "Invalid Load State");
    public static final MaxAdapterError MISSING_ACTIVITY = new MaxAdapterError(-5213, "Missing Activity");
    public static final MaxAdapterError WEBVIEW_ERROR = new MaxAdapterError(-5214, "WebView Error");

    private final int thirdPartyErrorCode;
    private final String thirdPartyErrorMessage;

    private MaxAdapterError(int code, String message) {
        this(code, message, 0, "");
    }

    public MaxAdapterError(int code, String message, int thirdPartyErrorCode, String thirdPartyErrorMessage) {
        super(code, message);
        this.thirdPartyErrorCode = thirdPartyErrorCode;
        this.thirdPartyErrorMessage = thirdPartyErrorMessage;
    }

    public MaxAdapterError(MaxAdapterError error, int thirdPartyErrorCode, String thirdPartyErrorMessage) {
        this(error.getErrorCode(), error.getErrorMessage(), thirdPartyErrorCode, thirdPartyErrorMessage);
    }

    @Override
    public String toString() {
        return "MaxAdapterError{code=" + getErrorCode() + ", message=\"" + getErrorMessage()
                + "\", thirdPartyErrorCode=" + thirdPartyErrorCode + ", thirdPartyErrorMessage=\"" + thirdPartyErrorMessage + "\"}";
    }
}
