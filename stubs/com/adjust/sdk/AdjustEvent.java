/* Stand-in for the Adjust SDK's AdjustEvent (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    final String eventToken;
    final Map<String, String> partnerParameters = new LinkedHashMap<>();
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return eventToken + " partner=" + partnerParameters + " callback=" + callbackParameters
                + (revenue != null ? " revenue=" + revenue + " " + currency : "");
    }
}
