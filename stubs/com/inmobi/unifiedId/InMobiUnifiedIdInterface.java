/* Stand-in for the InMobi SDK's unified-id fetch callback (com.inmobi.unifiedId): a plain local replacement written from this app's calls; no network. */
package com.inmobi.unifiedId;

import org.json.JSONObject;

public interface InMobiUnifiedIdInterface {
    void onFetchCompleted(JSONObject response, Error error);
}
