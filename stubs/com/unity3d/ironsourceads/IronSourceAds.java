/* Stand-in for the ironSource (Unity LevelPlay) SDK's IronSourceAds init entry (com.unity3d.ironsourceads): a plain local replacement written from this app's calls; no network. */
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

public final class IronSourceAds {
    private static InitRequest initRequest;

    private IronSourceAds() {
    }

    public enum AdFormat {
        BANNER, INTERSTITIAL, REWARDED
    }

    /** Calls back on the main looper: success for a non-empty app key, else an init failure. */
    public static void init(Context context, InitRequest request, InitListener listener) {
        // Any non-empty key succeeds here without a network request, unlike the real SDK, which
        // initializes remotely.
        final boolean valid = request != null && request.appKey != null && !request.appKey.isEmpty();
        synchronized (IronSourceAds.class) {
            if (valid) initRequest = request;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (valid) {
                listener.onInitSuccess();
            } else {
                listener.onInitFailed(new IronSourceError(501, "invalid app key"));
            }
        });
    }
}
