/* Stand-in for the Adjust SDK's AdjustDeeplink (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {

    final Uri deeplink;

    public AdjustDeeplink(Uri deeplink) {
        this.deeplink = deeplink;
    }
}
