/*
 * Lazily creates a single instance holding three strings, one per ad type. setNetworkShown fills
 * one, getNetworkShown reads it, and resetNetworkShown clears it back to "".
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks;

/**
 * Remembers, per ad type, which network PS Custom Network (the internal flow) served, until the
 * revenue event of that ad reads and resets it.
 */
public class InternalCustomAdapterController {

    private static InternalCustomAdapterController instance;

    /**
     * network whose ad was shown, stored separately for banner, interstitial and rewarded.
     */
    private String networkShownForBanner, networkShownForInterstitial, networkShownForRewarded;

    /**
     * Start values are "" rather than null, so getNetworkShown returns null only if a caller has
     * stored null through setNetworkShown.
     */
    public InternalCustomAdapterController() {
        networkShownForBanner = "";
        networkShownForInterstitial = "";
        networkShownForRewarded = "";
    }

    public static InternalCustomAdapterController getInstance() {
        if(instance == null) {
            instance = new InternalCustomAdapterController();
        }
        return instance;
    }

    /**
     * adTypeTrackingName must not be null in any of the three methods: a switch on a null String
     * throws NullPointerException.
     */
    public void setNetworkShown(String adTypeTrackingName, String network) {
        // Unknown ad type names leave every stored network unchanged.
        switch (adTypeTrackingName) {
            case "banner":
                networkShownForBanner = network;
                break;
            case "interstitial":
                networkShownForInterstitial = network;
                break;
            case "w2e":
                networkShownForRewarded = network;
                break;
        }
    }

    /**
     * Resetting to "" makes later reads look the same as reads before any set.
     */
    public void resetNetworkShown(String adTypeTrackingName) {
        switch (adTypeTrackingName) {
            case "banner":
                networkShownForBanner = "";
                break;
            case "interstitial":
                networkShownForInterstitial = "";
                break;
            case "w2e":
                networkShownForRewarded = "";
                break;
        }
    }

    /**
     * Returns "" for an unknown ad type and before any network is set for a type.
     */
    public String getNetworkShown(String adTypeTrackingName) {
        switch (adTypeTrackingName) {
            case "banner":
                return networkShownForBanner;
            case "interstitial":
                return networkShownForInterstitial;
            case "w2e":
                return networkShownForRewarded;
        }
        return "";
    }
}
