/* Stand-in for the Unity Ads SDK's MediationMetaData (com.unity3d.ads.metadata): a plain local replacement written from this app's calls; no network. */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData extends MetaData {
    public MediationMetaData(Context context) {
        super(context);
    }

    public void setName(String name) {
        set("mediation.name", name);
    }

    public void setVersion(String version) {
        set("mediation.version", version);
    }
}
