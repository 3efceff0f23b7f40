/*
 * Assembles a new ArrayList of interstitial ad unit ids on each call, placing the non-null default
 * before the compiled-in extras, which keep their array order.
 */
package adunits;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The MAX interstitial ad unit ids built into this app: the default one from Constants, then the extra
 * ids this build ships for caching several interstitial units (none in this build). Remote data may
 * replace the list later.
 */
public final class InterstitialAdUnitIds {
    private static final String[] EXTRA_AD_UNIT_IDS = {};

    private InterstitialAdUnitIds() {
    }

    public static Collection<String> getAdUnitIds(String defaultAdUnitId) {
        List<String> adUnitIds = new ArrayList<>();
        // A null default is left out, so the list has no null entries and, with no extras, may be
        // empty.
        if (defaultAdUnitId != null) {
            adUnitIds.add(defaultAdUnitId);
        }
        Collections.addAll(adUnitIds, EXTRA_AD_UNIT_IDS);
        return adUnitIds;
    }
}
