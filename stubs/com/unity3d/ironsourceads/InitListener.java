/* Stand-in for the ironSource (Unity LevelPlay) SDK's InitListener (com.unity3d.ironsourceads): a plain local replacement written from this app's calls; no network. */
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InitListener {
    void onInitSuccess();

    void onInitFailed(IronSourceError cause);
}
