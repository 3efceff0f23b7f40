/*
 * Reports a MAX ad's revenue to Mintegral's revenue manager for return-on-ad-spend tracking,
 * tagged "Adjust" with the Adjust device id supplied by the game-specific callback, but only when
 * the game-specific switch enables it.
 */
package in.mellavo.admon.src.admonNetwork.max.networks.mintegral;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager;
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForMax;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

public class MaxMediationMintegral {
    public static void returnOnAdSpendIntegration(MaxAd maxAd, Activity activity) {
        // Skips silently when the switch is off, the ad is null or it has no waterfall, because
        // the waterfall's toString below needs a non-null value.
        if(AdsGameSpecific.getIsMintegralRoasIntegrationEnabled() && maxAd != null && maxAd.getWaterfall() != null) {
            try {
                MBridgeRevenueParamsEntityForMax mb = new MBridgeRevenueParamsEntityForMax(
                        "Adjust",
                        Mediation.getInstance().gameSpecificAdmonCallback.getAdjustAdid()
                );

                mb.setMaxAdInfo(maxAd.toString(), maxAd.getWaterfall().toString());
                mb.setMaxRevenueInfo(maxAd.getRevenuePrecision(), maxAd.getRevenue());
                MBridgeRevenueManager.track(activity, mb);
            } catch (Exception exp) {
                Analytics.logException(exp);
            }
        }
    }
}
