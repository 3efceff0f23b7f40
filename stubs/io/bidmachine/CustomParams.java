/* Stand-in for the BidMachine SDK's CustomParams (io.bidmachine): a plain local replacement written from this app's calls; no network. */
package io.bidmachine;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomParams {
    final Map<String, String> params = new LinkedHashMap<>();

    public CustomParams addParam(String key, String value) {
        params.put(key, value);
        return this;
    }
}
