/*
 * Decides at init whether the user may hear ad audio, based on a game callback flag and an
 * experiment variant. Later it unmutes the AppLovin SDK and reports the current mute state as a
 * tracking counter. init must run before enableSoundAndSendTracking; otherwise eligibility stays
 * false and this class never unmutes the SDK.
 */
package in.mellavo.admon.src.admonNetwork.max.features.adsSoundController;

import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

public class AdsSoundController {

    private boolean featureEligibility = false;

    private final Mediation mediation;

    public AdsSoundController(Mediation mediation){
        this.mediation = mediation;
    }

    private void enableAdsSound() {
        AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().setMuted(false);
    }

    private boolean getAdsSoundControllerFeatureEligibility(){
        return featureEligibility;
    }

    public void enableSoundAndSendTracking(){

        try{

            if(getAdsSoundControllerFeatureEligibility()){
                enableAdsSound();
            }

            //only send the tracking event if the ads sound feature is enabled
            if(mediation.gameSpecificAdmonCallback == null
                    || !mediation.gameSpecificAdmonCallback.getIsAdsSoundFeatureEnabled()){
                return;
            }

            // Read back from the SDK rather than from featureEligibility, so the event reflects
            // the real mute state: muted reports "False" and unmuted reports "True".
            boolean type = AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().isMuted();

            Track.trackCounter("ad_tracking_max", "",
                    "ad_sound","",type ? "False" : "True","","",
                    "","");

        } catch (Exception e) { Analytics.logException(e);}
    }

    /**
     * Variant 0 keeps the feature off, and any other variant, including negative values, makes the
     * user eligible. Nothing here sets eligibility back to false.
     */
    public void init() {

        if(mediation.gameSpecificAdmonCallback == null || !mediation.gameSpecificAdmonCallback.getIsAdsSoundFeatureEnabled())
            return;

        int variant = mediation.gameSpecificAdmonCallback.getExperimentVariant("admon_ad_sound");

        if(variant == 0) return;

        featureEligibility = true;
    }
}
