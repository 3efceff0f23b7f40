/* Stand-in for the Adjust SDK's AdjustThirdPartySharing (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public class AdjustThirdPartySharing {

    final Boolean isEnabled;

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
