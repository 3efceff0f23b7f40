/* Stand-in for the Unity Ads SDK's MetaData (com.unity3d.ads.metadata): a plain local replacement written from this app's calls; no network. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> pending = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        pending.put(key, value);
        return true;
    }

    /** Copies the pending entries into the process-wide store, as the SDK would read them. */
    public void commit() {
        // Unity Ads forwards committed values to the SDK; here they are only stored.
        synchronized (committed) {
            committed.putAll(pending);
        }
        pending.clear();
    }
}
