/*
 * Parses one waterfall entry string into a network name, a placement id and a cpm, rejecting
 * malformed entries at construction. toString prints it back in the same separator form. The
 * object does not change after construction.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import in.mellavo.admon.src.supplemental.MediationConstants;

import java.util.Locale;

/**
 * One network placement of a custom adapter waterfall, from one entry of a placement array in the
 * config: "network:placementId:cpm", e.g. "vungle:INTER_1-abc:2.5". The placement id is everything
 * between the first and the last ":", so it may hold ":" itself.
 */
public class PlacementInfo {
    private final String networkName;
    private final String placementId;
    private final double cpm;

    /**
     * Throws IllegalArgumentException for an entry without the three parts or with a cpm that is
     * not a number; the config parsers catch and log it.
     */
    public PlacementInfo(String placementConfig) {
        if (placementConfig == null) {
            throw new IllegalArgumentException("placement config is null");
        }
        int first = placementConfig.indexOf(MediationConstants.SEPARATOR);
        int last = placementConfig.lastIndexOf(MediationConstants.SEPARATOR);
        // first <= 0 rejects a missing separator (-1) and an empty network part (separator at 0);
        // last <= first rejects an entry with only one separator, e.g. "vungle:2.5" gives first ==
        // last and throws.
        if (first <= 0 || last <= first) {
            throw new IllegalArgumentException("invalid placement config: " + placementConfig);
        }
        // Lower-cased with Locale.US, so "Vungle" and "VUNGLE" give the same name whatever the
        // device locale.
        this.networkName = placementConfig.substring(0, first).trim().toLowerCase(Locale.US);
        // An empty id, as in "vungle::1.0", passes here because only the separator positions are
        // checked.
        this.placementId = placementConfig.substring(first + 1, last).trim();
        try {
            this.cpm = Double.parseDouble(placementConfig.substring(last + 1).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid cpm in placement config: " + placementConfig);
        }
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public double getCpm() {
        return cpm;
    }

    @Override
    public String toString() {
        // The cpm prints as a double, so an entry read with a cpm of "2" prints back ending in
        // "2.0".
        return networkName + MediationConstants.SEPARATOR + placementId + MediationConstants.SEPARATOR + cpm;
    }
}
