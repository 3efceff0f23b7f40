/*
 * Holds back mediation SDK start-up during an experiment. When a nonzero variant is set on first
 * launch, init waits until the player nears the ads start puzzle, a rewarded video is attempted,
 * or mediation init is already done. initialize picks the variant, loads its tuning into
 * AdsSdkInitDelayRuntime and sets eligibility. The game then feeds puzzle number, start puzzle and
 * flags through the setters. checkAdsSdkInitDelay, also called at the end of
 * updateAdsSdkInitDelayParameters, asks the Mediation singleton's instance whether to keep
 * waiting. Once it need not, it finishes pending config, applies consent and schedules SDK init.
 */
package in.mellavo.admon.src.feature.adsSdkInitDelay;

import android.os.Handler;
import android.os.Looper;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.admon.src.xpromo.XpromoVideos;
import in.mellavo.common.Track;

import java.util.concurrent.TimeUnit;

public class AdsSdkInitDelay {
    /**
     * Holds nValue and pspnFlow; the getters and setters here read and write its fields directly.
     */
    private final AdsSdkInitDelayRuntime adsSdkInitDelayRuntime = new AdsSdkInitDelayRuntime();

    private int experimentVariant = 0;
    private boolean isFeatureEnabled = false;
    /**
     * -1 means no ads start puzzle is known yet, which keeps the puzzle test in shouldDelayAdsInit
     * true, so the delay can last indefinitely.
     */
    private int minAdsStartPuzzle = -1;
    private int puzzleNumber = 1;
    private boolean rewardedVideoAttempted = false;
    private boolean canShowPspnAd = false;

    public AdsSdkInitDelay() {
        super();
    }

    private void updateEligibility() {
        // Only ever turns the feature on: it needs a nonzero variant and the game reporting first
        // launch, and otherwise isFeatureEnabled keeps its previous value.
        if (this.experimentVariant == 0) return;

        if (!Mediation.getInstance().gameSpecificAdmonCallback.getFirstLaunch()) return;

        this.isFeatureEnabled = true;
    }

    public void checkAdsSdkInitDelay() {
        Mediation admonInstance = Mediation.getInstance();

        // Return if we should still delay ads init
        if (admonInstance.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
            return;
        }

        // Finishes a config load that was held back, then applies the stored consent choice before
        // the SDK is started.
        if (admonInstance.getDartConfigLoadedPending()) {
            admonInstance.mediationDartConfigLoaded();

            boolean consentFlag = admonInstance.getConsentStatusFlag();
            if (consentFlag) {
                Mediation.grantConsents();
            } else {
                Mediation.revokeConsents();
            }

            // Wait for 10s before actually initializing the Mediation SDK
            long delayMillis = TimeUnit.SECONDS.toMillis(10);
            // Runs on the main thread after 10 s, and both attempted flags are reset right before
            // the default SDK init starts.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                admonInstance.setMediationInitAttempted(false);
                admonInstance.setDartConfigLoadedAttempted(false);
                Mediation.initMediationSdkDefault();
            }, delayMillis);

            // Reports the puzzle number and the milliseconds since the init attempt timestamp;
            // this is sent at once, not when the delayed init runs.
            Track.trackCounter("ad_tracking_max", "ads_sdk_init", "init_callback", "" + admonInstance.getFeatureController().getAdsSdkInitDelay().getPuzzleNumber(), "success", "", "" + (MediationUtil.getCurrentTimestamp() - admonInstance.getMediationInitAttemptTimestamp()), "", "");
        }

        // Separate from the block above, so a pending mediation init also runs in the same call
        // once the delay has lifted.
        if (admonInstance.getMediationInitPending()) {
            Mediation.initMediation();
        }
    }

    public boolean getCanShowPspnAd() {
        return this.canShowPspnAd;
    }

    public boolean getPspnFlowSwitch() {
        return this.adsSdkInitDelayRuntime.pspnFlow == 1;
    }

    public int getPuzzleNumber() {
        return puzzleNumber;
    }

    public void initialize(int variant) {
        // Variant 0 leaves the feature off and the runtime defaults in place.
        if (variant == 0) return;

        this.experimentVariant = variant;
        loadRuntime();
        updateEligibility();
    }

    public boolean isFeatureEnabled() {
        return this.isFeatureEnabled;
    }

    public void loadRuntime() {
        String temp = "mediation log: max: feature: Ads Sdk Init Delay: loadRuntime: variant - " + this.experimentVariant;
        String variant1Runtime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ads_sdk_init_var1");
        String variant2Runtime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ads_sdk_init_var2");
        // Both variant strings must be valid even though only one is used; otherwise the defaults
        // nValue 2 and pspnFlow 1 stay.
        if (!MediationUtil.isStringValid(variant1Runtime) || !MediationUtil.isStringValid(variant2Runtime)) return;

        String selectedRuntime = "";
        switch (this.experimentVariant) {
            case 1:
                selectedRuntime = variant1Runtime;
                break;
            case 2:
                selectedRuntime = variant2Runtime;
                break;
            // Any other variant passes an empty string, which AdsSdkInitDelayRuntime.loadRuntime
            // ignores.
            default:
                break;
        }

        adsSdkInitDelayRuntime.loadRuntime(selectedRuntime);
    }

    public void setAdsStartPuzzle(int value) {
        String temp = "mediation log: max: feature: Ads Sdk Init Delay: setAdsStartPuzzle - " + value;
        this.minAdsStartPuzzle = value;
    }

    public void setCanShowPspnAd(boolean show) {
        String temp = "mediation log: max: feature: Ads Sdk Init Delay: setCanShowPspnAd - " + show;
        this.canShowPspnAd = show;
    }

    public void setPspnFlowSwitch(int value) {
        String temp = "mediation log: max: feature: Ads Sdk Init Delay: setPspnFlowSwitch - " + value;
        this.adsSdkInitDelayRuntime.pspnFlow = value;
    }

    public void setPuzzleNumber(int value) {
        String temp = "mediation log: max: feature: Ads Sdk Init Delay: setPuzzleNumber - " + value;
        this.puzzleNumber = value;
    }

    public void setRewardedVideoAttempted(boolean status) {
        String temp = "mediation log: max: feature: Ads Sdk Init Delay: setRewardedVideoAttempted - " + status;
        this.rewardedVideoAttempted = status;
    }

    public boolean shouldDelayAdsInit() {
        String temp = "mediation log: max: feature: Ads Sdk Init Delay: shouldDelayAdsInit - " + isFeatureEnabled() + " - " + (this.minAdsStartPuzzle < 0 || this.puzzleNumber < this.minAdsStartPuzzle - this.adsSdkInitDelayRuntime.nValue) + " - " + (!this.rewardedVideoAttempted);

        // Example: start puzzle 10 and nValue 2 give 10 - 2 = 8, so puzzles 1 to 7 keep delaying
        // and puzzle 8 lets init proceed; a rewarded video attempt or completed init ends the
        // delay at once.
        return (isFeatureEnabled() && (this.minAdsStartPuzzle < 0 || this.puzzleNumber < this.minAdsStartPuzzle - this.adsSdkInitDelayRuntime.nValue) && !this.rewardedVideoAttempted && !Mediation.getInstance().getMediationInitDone());
    }

    public void updateAdsSdkInitDelayParameters(int ads_sdk_start_puzzle_value, String xpromo_video_url, String xpromo_video_blacklist_puzzles, boolean xpromo_video_background_loading) {
        final Mediation admonInstance = Mediation.getInstance();
        // Does nothing unless the feature was enabled through initialize.
        if (!admonInstance.getFeatureController().getAdsSdkInitDelay().isFeatureEnabled()) return;

        admonInstance.getFeatureController().getAdsSdkInitDelay().setAdsStartPuzzle(ads_sdk_start_puzzle_value);
        if (admonInstance.getFeatureController().getAdsSdkInitDelay().getPspnFlowSwitch()) {
            // XpromoVideos is started only once, and only when the PSPN flow switch is 1.
            if (!XpromoVideos.getInstance().isInitialized()) {
                XpromoVideos.getInstance().init(xpromo_video_url, xpromo_video_blacklist_puzzles, xpromo_video_background_loading);
            }
        }

        // A new start puzzle may lift the delay, so it is checked again right away.
        checkAdsSdkInitDelay();
    }
}
