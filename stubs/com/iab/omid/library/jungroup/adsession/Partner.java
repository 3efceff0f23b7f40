/* Stand-in for IAB Open Measurement's Partner (com.iab.omid.library.jungroup.adsession, partner build): a plain local replacement written from this app's calls; no network. */
package com.iab.omid.library.jungroup.adsession;

import android.text.TextUtils;

public final class Partner {

    private final String name;
    private final String version;

    public Partner(String name, String version) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name is null or empty");
        }
        if (TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("Version is null or empty");
        }
        this.name = name;
        this.version = version;
    }
}
