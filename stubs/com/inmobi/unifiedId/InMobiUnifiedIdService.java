/* Stand-in for the InMobi SDK's InMobiUnifiedIdService (com.inmobi.unifiedId): a plain local replacement written from this app's calls; no network. */
package com.inmobi.unifiedId;

import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InMobiUnifiedIdService {
    private static InMobiUserDataModel userData;

    private InMobiUnifiedIdService() {
    }

    public static synchronized void reset() {
        userData = null;
    }

    public static synchronized void push(InMobiUserDataModel model) {
        userData = model;
    }

    /**
     * Answers on the main looper. With no network no partner ids can be resolved, so a valid request gets
     * a response with an empty "ufids" list; a request with no pushed e-mail hash (or before init) gets an Error.
     */
    public static void fetchUnifiedIds(InMobiUnifiedIdInterface listener) {
        final InMobiUserDataModel data;
        synchronized (InMobiUnifiedIdService.class) {
            data = userData;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!InMobiSdk.isSDKInitialized()) {
                listener.onFetchCompleted(null, new Error("InMobi SDK is not initialized"));
            } else if (data == null || data.emailId == null || data.emailId.sha256 == null || data.emailId.sha256.isEmpty()) {
                listener.onFetchCompleted(null, new Error("no user data pushed"));
            } else {
                JSONObject response = new JSONObject();
                try {
                    response.put("ufids", new JSONArray());
                } catch (JSONException e) {
                    listener.onFetchCompleted(null, new Error(e.getMessage()));
                    return;
                }
                listener.onFetchCompleted(response, null);
            }
        });
    }
}
