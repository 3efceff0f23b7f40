/*
 * Decides from runtime config whether Amazon APS bidding applies to banners, video interstitials
 * and rewarded videos, and registers the Amazon SDK for use through MAX when any of them does.
 * loadAdmonAPSEligibleVariants parses three runtime strings into lists of variant numbers. Each
 * isAmazon...Enabled check asks whether the current MAX variant for that format is in its list.
 * The lists and initDone are static, so all instances share them, and init registers only if the
 * lists were loaded first.
 */
package in.mellavo.admon.src.admonNetwork.max.networks.aps;

import android.app.Activity;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Constants;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSRuntime;

import java.util.ArrayList;
import java.util.List;

public class MaxMediationAPS {
    /**
     * Becomes true only once init has registered the SDK; it stays false when no format is
     * enabled.
     */
    private static boolean initDone = false;
    private static List<Integer> apsBNEligibleVariants = new ArrayList<>();
    private static List<Integer> apsITEligibleVariants = new ArrayList<>();
    private static List<Integer> apsRVEligibleVariants = new ArrayList<>();

    /**
     * Example: "2_5_7" gives [2, 5, 7], while null, empty, "null" or "-1" give an empty list. A
     * token that is not an integer, such as the empty one in "2__5", throws inside the loop. The
     * exception is logged and the numbers parsed before it are kept, so "2__5" gives [2].
     */
    private List<Integer> loadAPSRuntimes(String runtimeName) {
        List<Integer> eligibleAPSVariantNumberList = new ArrayList<>();
        String eligibleVariantOnAPS_ITStr;
        try {
            eligibleVariantOnAPS_ITStr = PSRuntime.getRawRuntimeString(runtimeName);
            if (eligibleVariantOnAPS_ITStr == null || eligibleVariantOnAPS_ITStr.isEmpty() || eligibleVariantOnAPS_ITStr.equals("null")) {
                return eligibleAPSVariantNumberList;
            }

            String msg = "max log: Checking runtime data aps " + eligibleVariantOnAPS_ITStr;

            if (eligibleVariantOnAPS_ITStr.equals("-1")) {
                return eligibleAPSVariantNumberList;
            }

            String[] eligibleVariantsOnAPS_ITArr = eligibleVariantOnAPS_ITStr.split("_");
            if (eligibleVariantsOnAPS_ITArr.length == 0) {
                return eligibleAPSVariantNumberList;
            }

            for (String eligibleVariantOnAPS_ITArr : eligibleVariantsOnAPS_ITArr) {
                eligibleAPSVariantNumberList.add(Integer.parseInt(eligibleVariantOnAPS_ITArr));
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return eligibleAPSVariantNumberList;
    }

    public boolean getInitDone() {
        return initDone;
    }

    public void init(Activity activity) {
        if (!isAmazonAdsEnabled()) {
            return;
        }
        // Registers with the app id and tells the SDK that MAX is the mediating network, with
        // MRAID 1.0 to 3.0 under a custom policy; initDone is set only after these calls return.
        AdRegistration.getInstance(Constants.APS_APP_ID, activity);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        initDone = true;

        // Test mode adds testing and logging on top of the normal registration.
        if (AdsGameSpecific.shouldEnableTestMode()) {
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }
    }

    public boolean isAmazonAdsEnabled() {
        return isAmazonBannerAdsEnabled() || isAmazonVIAdsEnabled() || isAmazonRVAdsEnabled();
    }

    public boolean isAmazonBannerAdsEnabled() {
        return apsBNEligibleVariants.contains(MaxAds.getInstance().getBannerVariant());
    }

    public boolean isAmazonRVAdsEnabled() {
        return apsRVEligibleVariants.contains(MaxAds.getInstance().getVideoVariant());
    }

    public boolean isAmazonVIAdsEnabled() {
        return apsITEligibleVariants.contains(MaxAds.getInstance().getInterstitialVariant());
    }

    /**
     * Replaces all three lists. Until this runs they are empty, every isAmazon...Enabled check
     * returns false and init does nothing.
     */
    public void loadAdmonAPSEligibleVariants() {
        apsBNEligibleVariants = loadAPSRuntimes("aapsev_bn");
        apsITEligibleVariants = loadAPSRuntimes("aapsev_it");
        apsRVEligibleVariants = loadAPSRuntimes("aapsev_rv");
    }
}
