/* Stand-in for the ironSource (Unity LevelPlay) SDK's InitRequest (com.unity3d.ironsourceads): a plain local replacement written from this app's calls; no network. */
package com.unity3d.ironsourceads;

import java.util.ArrayList;
import java.util.List;

public final class InitRequest {
    final String appKey;
    final List<IronSourceAds.AdFormat> legacyAdFormats;

    private InitRequest(String appKey, List<IronSourceAds.AdFormat> legacyAdFormats) {
        this.appKey = appKey;
        this.legacyAdFormats = legacyAdFormats;
    }

    public static final class Builder {
        private final String appKey;
        private List<IronSourceAds.AdFormat> legacyAdFormats = new ArrayList<>();

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> formats) {
            this.legacyAdFormats = formats == null ? new ArrayList<>() : new ArrayList<>(formats);
            return this;
        }

        public InitRequest build() {
            return new InitRequest(appKey, legacyAdFormats);
        }
    }
}
