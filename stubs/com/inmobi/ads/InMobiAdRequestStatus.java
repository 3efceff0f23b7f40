/* Stand-in for the InMobi SDK's InMobiAdRequestStatus (com.inmobi.ads): a plain local replacement written from this app's calls; no network. */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        INTERNAL_ERROR, GDPR_COMPLIANCE_ENFORCED, GET_SIGNALS_CALLED_WHILE_LOADING, CALLED_FROM_WRONG_THREAD, LOW_MEMORY,
        MISSING_REQUIRED_DEPENDENCIES, INVALID_RESPONSE_IN_LOAD, NETWORK_UNREACHABLE, REQUEST_TIMED_OUT, SERVER_ERROR,
        REPETITIVE_LOAD, AD_ACTIVE, REQUEST_PENDING, EARLY_REFRESH_REQUEST, LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
        NO_FILL, AD_NO_LONGER_AVAILABLE, REQUEST_INVALID, MONETIZATION_DISABLED, CONFIGURATION_ERROR
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return statusCode + ": " + message;
    }
}
