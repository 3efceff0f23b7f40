/*
 * Brings the game's own activity back to the front while a full-screen ad is showing, so the ad is
 * dismissed after a configured number of seconds. initialize or initializeItAd reads experiment
 * variants and runtime strings into ForceCloseAdsRuntime, then decides per-format eligibility from
 * payer status and calendar day. It then downloads or loads a JSON file of enabled network names,
 * which the loader hands back through the callback methods. onAdDisplayed picks a timeout for the
 * ad's format and posts timers on the main looper, and closeCurrentAd acts only once every
 * required flag is set. onAdHidden cancels the timers and resets the per-ad state, so it must
 * follow each displayed ad.
 */
package in.mellavo.admon.src.feature.forceCloseAds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.safedk.android.utils.Logger;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.DownloadManagerCallbacks;
import in.mellavo.admon.src.supplemental.DownloadManagerUtil;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ForceCloseAds implements DownloadManagerCallbacks {
    /**
     * Bound to the main looper so both runnables run on the UI thread and onAdHidden can cancel
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by onAdClicked; while true closeCurrentAd does nothing, until onAdHidden clears it.
     */
    private boolean isAdClicked = false;
    /**
     * Per-user switches, set only after runtime, payer and cohort checks pass; isFeatureStarted
     * reads these, not the runtime's own switches.
     */
    private boolean itSwitch = false, rvSwitch = false, midPuzzleAdSwitch = false;
    /**
     * Timeouts in seconds, -1 meaning unset; an unset rv-as-interstitial time falls back to the
     * interstitial time in onAdDisplayed.
     */
    private int itForceCloseTime = -1, rvForceCloseTime = -1, rvAsItForceCloseTime = -1;
    private int midPuzzleAdForceCloseTime = -1, rvAsMidPuzzleAdForceCloseTime = -1;
    /**
     * grantApproved and onForceCloseTimerReached are the two conditions closeCurrentAd waits for,
     * so whichever arrives second triggers the close; didForceCloseAd stays true from the close
     * until onAdHidden.
     */
    private boolean grantApproved = false, didForceCloseAd = false, onForceCloseTimerReached = false;
    /**
     * Network names whose value is 1 in the downloaded file; consulted only when the runtime's
     * enabled-networks string is not "all".
     */
    private final List<String> itEnabledNetworks = new ArrayList<>();
    private final List<String> rvEnabledNetworks = new ArrayList<>();
    private final List<String> midPuzzleAdsEnabledNetworks = new ArrayList<>();
    private final ForceCloseAdsRuntime forceCloseAdsRuntime = new ForceCloseAdsRuntime();
    /**
     * After one parsed load, later initialize calls read the stored file instead of downloading;
     * itEligibilityChecked makes the interstitial check run at most once.
     */
    private boolean networkFileLoadSuccess = false, itEligibilityChecked = false;
    /**
     * Seconds when chosen in onAdDisplayed, milliseconds once a timer is posted, and -1 after a
     * close or at the start of each display.
     */
    private long forceCloseTime = -1;
    /**
     * Fallback for rewarded ads: 15 seconds after display the grant counts as approved even if
     * onGrantApproved has not been called.
     */
    private final Runnable onGrantApprovedRunnable = new Runnable() {
        @Override
        public void run() {
            grantApproved = true;
            closeCurrentAd();
        }
    };
    /**
     * Marks the timeout as reached; if the grant is still pending, the close happens later when
     * the grant arrives.
     */
    private final Runnable closeCurrentAdRunnable = new Runnable() {
        @Override
        public void run() {
            onForceCloseTimerReached = true;
            closeCurrentAd();
        }
    };

    public ForceCloseAds() {
    }

    /**
     * Relaunches the current activity class as a launcher main intent with CLEAR_TOP, SINGLE_TOP
     * and NEW_TASK, which brings the existing game activity over the ad. All four conditions must
     * hold: not clicked, app paused for an ad, grant approved, timer reached.
     */
    private void closeCurrentAd() {
        if (!isAdClicked && Mediation.getInstance().getIsAdAppPause() && grantApproved && onForceCloseTimerReached) {
            try {
                Context mActivity = Mediation.getInstance().getMActivity();
                // Flutter-hosted games need the activity looked up through the alternate getter.
                if (Mediation.getInstance().isGameOnFlutterActivity()) {
                    mActivity = Mediation.getInstance().getMActivity(true);
                }
                // Returning here leaves the flags set, so a later grant or timer call can try
                // again.
                if (mActivity == null) {
                    return;
                }
                // NEW_TASK is what allows starting from the application context rather than an
                // activity.
                Intent intent = new Intent(mActivity.getApplicationContext(), mActivity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(mActivity.getApplicationContext(), intent);
                // Clearing both trigger flags makes any further call for this ad a no-op until the
                // next display sets them again.
                forceCloseTime = -1;
                didForceCloseAd = true;
                grantApproved = false;
                onForceCloseTimerReached = false;
            } catch (Exception e) {
                // A failed start leaves every flag unchanged.
                Analytics.logException(e);
            }
        }
    }

    /**
     * Path is built from the game id and environment; the same file name is reused as the local
     * cache name.
     */
    private String getForceCloseConfigURL() {
        return "https://studio.example/ps_core_web/runtime/" + Mediation.getInstance().gameSpecificAdmonCallback.getGameId()
                + "/" + Mediation.getInstance().gameSpecificAdmonCallback.getEnvironment() + "/force_close_network_names.json";
    }

    /**
     * Variant 1 reads the set1 key and any other nonzero variant reads set2 (the caller filters
     * out 0); empty strings are passed for the other two formats. An invalid string returns
     * without touching the runtime.
     */
    private void loadItRuntime(int forceCloseExpVariant) {
        String itRuntime;
        if (forceCloseExpVariant == 1) {
            itRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_set1");
        } else {
            itRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_set2");
        }
        if (!MediationUtil.isStringValid(itRuntime)) {
            return;
        }
        forceCloseAdsRuntime.loadRuntimes(itRuntime, "", "");
    }

    /**
     * A variant of 0 leaves that format's string empty. The mid-puzzle string follows the
     * interstitial experiment, not a separate one; for example, interstitial variant 2 with w2e
     * variant 0 loads inter set2, mid set2 and an empty w2e string.
     */
    private void loadRuntime() {
        String forceCloseInterRuntime = "", forceCloseW2ERuntime = "", forceCloseMidPuzzleRuntime = "";

        int forceCloseInterExpVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_inter_force_close");
        if (forceCloseInterExpVariant != 0) {
            if (forceCloseInterExpVariant == 1) {
                forceCloseInterRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_set1");
            } else {
                forceCloseInterRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_set2");
            }
        }

        int forceCloseW2EExpVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_w2e_force_close");
        if (forceCloseW2EExpVariant != 0) {
            if (forceCloseW2EExpVariant == 1) {
                forceCloseW2ERuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_w2e_set1");
            } else {
                forceCloseW2ERuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_w2e_set2");
            }
        }

        if (forceCloseInterExpVariant != 0) {
            if (forceCloseInterExpVariant == 1) {
                forceCloseMidPuzzleRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_mid_set1");
            } else {
                forceCloseMidPuzzleRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_mid_set2");
            }
        }
        forceCloseAdsRuntime.loadRuntimes(forceCloseInterRuntime, forceCloseW2ERuntime, forceCloseMidPuzzleRuntime);
    }


    /**
     * Payer status and calendar day are read once and shared by all three format checks.
     */
    private void updateEligibility() {
        String payerString = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer();
        int calendarDay = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();

        updateItEligibility(payerString, calendarDay);
        updateRvEligibility(payerString, calendarDay);
        updateMidPuzzleAdEligibility(payerString, calendarDay);
    }

    // Uses the last cohort bucket the user is eligible for, falling back to the first one.
    private int updateForceCloseTime(List<Integer> cohortBucketSet, List<Integer> cohortBucketForceCloseTimes, int calendarDay) {
        // Scans buckets from last to first and stops at the first the user is eligible for; if
        // none match the loop ends at -1, which is clamped to 0. Example: buckets [b0, b1, b2]
        // with times [30, 20, 10], user eligible for b0 and b1 but not b2: idx stops at 1 and the
        // result is 20. The time list needs at least as many entries as the bucket list, and an
        // empty list makes get(0) throw.
        int idx;
        for (idx = cohortBucketSet.size() - 1; idx >= 0; idx--) {
            if (MediationUtil.isUserCohortEligible(cohortBucketSet.get(idx), calendarDay)) {
                break;
            }
        }
        idx = Math.max(idx, 0);
        return cohortBucketForceCloseTimes.get(idx);
    }

    /**
     * Used by initializeItAd, which has no payer or day values of its own.
     */
    private void updateItEligibility() {
        updateItEligibility(Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer(), Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser());
    }

    private void updateItEligibility(String payerString, int calendarDay) {
        if (itEligibilityChecked) {
            return;
        }
        // Set before the runtime checks, so a failed check is never re-evaluated, even after
        // initializeItAd loads a new runtime.
        itEligibilityChecked = true;
        if (!forceCloseAdsRuntime.itRuntimeParsed || !forceCloseAdsRuntime.itSwitch) {
            return;
        }

        if (!MediationUtil.getPayerFlagEligibility(forceCloseAdsRuntime.itPayerFlag, payerString)) {
            return;
        }
        itSwitch = true;
        // Both times come from the same bucket scan but read different time lists.
        itForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.itCohortBucket, forceCloseAdsRuntime.itForceCloseTime, calendarDay);
        rvAsItForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.itCohortBucket, forceCloseAdsRuntime.rvAsItForceCloseTime, calendarDay);
    }

    /**
     * Unlike the interstitial check this one is not one-shot; each call re-evaluates but can only
     * turn the switch on.
     */
    private void updateRvEligibility(String payerString, int calendarDay) {
        if (!forceCloseAdsRuntime.rvRuntimeParsed || !forceCloseAdsRuntime.rvSwitch) {
            return;
        }

        if (!MediationUtil.getPayerFlagEligibility(forceCloseAdsRuntime.rvPayerFlag, payerString)) {
            return;
        }
        rvSwitch = true;
        rvForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.rvCohortBucket, forceCloseAdsRuntime.rvForceCloseTime, calendarDay);
    }

    private void updateMidPuzzleAdEligibility(String payerString, int calendarDay) {
        if (!forceCloseAdsRuntime.midPuzzleAdRuntimeParsed || !forceCloseAdsRuntime.midPuzzleAdSwitch) {
            return;
        }

        if (!MediationUtil.getPayerFlagEligibility(forceCloseAdsRuntime.midPuzzleAdPayerFlag, payerString)) {
            return;
        }
        midPuzzleAdSwitch = true;
        midPuzzleAdForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.midPuzzleAdCohortBucket, forceCloseAdsRuntime.midPuzzleAdForceCloseTime, calendarDay);
        rvAsMidPuzzleAdForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.midPuzzleAdCohortBucket, forceCloseAdsRuntime.rvAsMidPuzzleAdForceCloseTime, calendarDay);
    }

    /**
     * For each section the experiment variant must be nonzero, the runtime switch on and the
     * section present; variant 1 selects "set_1", 2 selects "set_2", and any other value looks up
     * an empty key. Only values equal to the Integer 1 add the key. Any JSON error ends parsing
     * silently, keeping names already added.
     */
    private void updateNetworkNames(JSONObject networkJson) {
        try {
            int forceCloseInterExpVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_inter_force_close");
            int forceCloseW2EExpVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_w2e_force_close");
            if (forceCloseInterExpVariant != 0 && forceCloseAdsRuntime.itSwitch && networkJson.has("interstitials")) {
                JSONObject itJson = networkJson.getJSONObject("interstitials");
                String set = "";
                if (forceCloseInterExpVariant == 1) {
                    set = "set_1";
                } else if (forceCloseInterExpVariant == 2) {
                    set = "set_2";
                }

                if (itJson.has(set)) {
                    JSONObject setObj = itJson.getJSONObject(set);
                    Iterator<String> keys = setObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (setObj.get(key).equals(1)) {
                            itEnabledNetworks.add(key);
                        }
                    }
                }
            }

            if (forceCloseW2EExpVariant != 0 && forceCloseAdsRuntime.rvSwitch && networkJson.has("videos")) {
                JSONObject rvJson = networkJson.getJSONObject("videos");
                String set = "";
                if (forceCloseW2EExpVariant == 1) {
                    set = "set_1";
                } else if (forceCloseW2EExpVariant == 2) {
                    set = "set_2";
                }

                if (rvJson.has(set)) {
                    JSONObject setObj = rvJson.getJSONObject(set);
                    Iterator<String> keys = setObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (setObj.get(key).equals(1)) {
                            rvEnabledNetworks.add(key);
                        }
                    }
                }
            }

            // Mid-puzzle networks follow the interstitial experiment variant, as in loadRuntime.
            if (forceCloseInterExpVariant != 0 && forceCloseAdsRuntime.midPuzzleAdSwitch && networkJson.has("mid_puzzle_ads")) {
                JSONObject rvJson = networkJson.getJSONObject("mid_puzzle_ads");
                String set = "";
                if (forceCloseInterExpVariant == 1) {
                    set = "set_1";
                } else if (forceCloseInterExpVariant == 2) {
                    set = "set_2";
                }

                if (rvJson.has(set)) {
                    JSONObject setObj = rvJson.getJSONObject(set);
                    Iterator<String> keys = setObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (setObj.get(key).equals(1)) {
                            midPuzzleAdsEnabledNetworks.add(key);
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Runtime must load before eligibility, and eligibility before the file arrives, because
     * onFileDownloadSuccess only loads the file when a switch is on.
     */
    public void initialize() {
        loadRuntime();
        updateEligibility();

        if (!networkFileLoadSuccess) {
            DownloadManagerUtil.downloadJsonFile(Mediation.getInstance().getMActivity(), getForceCloseConfigURL(),
                    "force_close_network_names.json", this);
        } else {
            DownloadManagerUtil.loadJsonFile(Mediation.getInstance().getMActivity(), "force_close_network_names.json", this);
        }
    }

    public void initializeItAd(int forceCloseExpVariant) {
        // Variant 0 means no interstitial experiment, so nothing is loaded or requested.
        if (forceCloseExpVariant == 0) {
            return;
        }
        loadItRuntime(forceCloseExpVariant);
        updateItEligibility();
        if (!networkFileLoadSuccess) {
            DownloadManagerUtil.downloadJsonFile(Mediation.getInstance().getMActivity(), getForceCloseConfigURL(),
                    "force_close_network_names.json", this);
        } else {
            DownloadManagerUtil.loadJsonFile(Mediation.getInstance().getMActivity(), "force_close_network_names.json", this);
        }
    }

    /**
     * Reflects user eligibility only, not whether an ad is showing.
     */
    public boolean isFeatureStarted() {
        return itSwitch || rvSwitch || midPuzzleAdSwitch;
    }

    public void onAdDisplayed(AdUnit ad) {
        // Reset first so a display of an unhandled kind leaves -1 for getForceCloseTime.
        forceCloseTime = -1;
        boolean isFeatureEnabledForAdFormat = false;
        boolean needsGrantApproval = false;
        String network = ad.getNetworkServed();

        switch (ad.getCurrentlyUsedAs()) {
            case 1:
                if (ad.isRewardedVideoShownAsInterstitial()) {
                    // An RV shown as interstitial is gated by the runtime's forceCloseRvInIt flag
                    // and the interstitial network list, not by itSwitch.
                    isFeatureEnabledForAdFormat = forceCloseAdsRuntime.forceCloseRvInIt && (forceCloseAdsRuntime.itEnabledNetworks.equalsIgnoreCase("all") || itEnabledNetworks.contains(network));
                    // Example: rvAsIt -1 and it 30 gives 30; rvAsIt 20 gives 20.
                    forceCloseTime = rvAsItForceCloseTime == -1 ? itForceCloseTime : rvAsItForceCloseTime;
                } else {
                    isFeatureEnabledForAdFormat = itSwitch && (forceCloseAdsRuntime.itEnabledNetworks.equalsIgnoreCase("all") || itEnabledNetworks.contains(network));
                    forceCloseTime = itForceCloseTime;
                }
                break;
            case 3:
                if (ad.isRewardedVideoShownAsInterstitial()) {
                    isFeatureEnabledForAdFormat = forceCloseAdsRuntime.forceCloseRvInIt && (forceCloseAdsRuntime.itEnabledNetworks.equalsIgnoreCase("all") || itEnabledNetworks.contains(network));
                    forceCloseTime = rvAsItForceCloseTime == -1 ? itForceCloseTime : rvAsItForceCloseTime;
                } else {
                    isFeatureEnabledForAdFormat = rvSwitch && (forceCloseAdsRuntime.rvEnabledNetworks.equalsIgnoreCase("all") || rvEnabledNetworks.contains(network));
                    forceCloseTime = rvForceCloseTime;
                    // Only an RV shown as rewarded needs the grant before closing; other formats
                    // are approved immediately below.
                    needsGrantApproval = ad.isRvShownAsRewarded();
                }
                break;
            case 5:
                if (ad.isRvShownAsMidPuzzleAd()) {
                    isFeatureEnabledForAdFormat = midPuzzleAdSwitch && (forceCloseAdsRuntime.midPuzzleAdEnabledNetworks.equalsIgnoreCase("all") || midPuzzleAdsEnabledNetworks.contains(network));
                    forceCloseTime = rvAsMidPuzzleAdForceCloseTime == -1 ? midPuzzleAdForceCloseTime : rvAsMidPuzzleAdForceCloseTime;
                } else {
                    isFeatureEnabledForAdFormat = midPuzzleAdSwitch && (forceCloseAdsRuntime.midPuzzleAdEnabledNetworks.equalsIgnoreCase("all") || midPuzzleAdsEnabledNetworks.contains(network));
                    forceCloseTime = midPuzzleAdForceCloseTime;
                }
                break;
            default:
                break;
        }
        // Disabled formats and times of 0 or -1 post no timers.
        if (!isFeatureEnabledForAdFormat || forceCloseTime <= 0) {
            return;
        }
        if (needsGrantApproval) {
            handler.postDelayed(onGrantApprovedRunnable, 15000);
        } else {
            grantApproved = true;
        }

        // Example: 25 seconds becomes 25000 ms; getForceCloseTime divides back to seconds.
        forceCloseTime *= 1000;
        handler.postDelayed(closeCurrentAdRunnable, forceCloseTime);
    }

    public void onGrantApproved() {
        // When the app is paused for an ad the grant is recorded even if no switch is on, but the
        // close still needs the timer flag.
        if (!Mediation.getInstance().getIsAdAppPause()) {
            if (!isFeatureStarted()) {
                return;
            }
        }
        grantApproved = true;
        closeCurrentAd();
    }

    public void onAdClicked() {
        if (!isFeatureStarted()) {
            return;
        }
        // A clicked ad is never force-closed; the flag lasts until onAdHidden.
        isAdClicked = true;
    }

    public void onAdHidden() {
        // Cancelling both runnables keeps this ad's timers from firing during a later ad.
        handler.removeCallbacks(onGrantApprovedRunnable);
        handler.removeCallbacks(closeCurrentAdRunnable);
        isAdClicked = false;
        onForceCloseTimerReached = false;
        grantApproved = false;
        didForceCloseAd = false;
    }

    public boolean getCanShowRvInMidPuzzleAd() {
        // Read straight from the runtime, independent of user eligibility.
        return forceCloseAdsRuntime.rvAsMidPuzzleAdShow;
    }

    public boolean getDidForceCloseAd() {
        return didForceCloseAd;
    }

    public long getForceCloseTime() {
        // -1 passes through unchanged; any other value is divided by 1000, e.g. 25000 gives 25.
        return forceCloseTime != -1 ? forceCloseTime / 1000 : forceCloseTime;
    }

    public int getItForceCloseTime() {
        return itForceCloseTime;
    }

    public boolean getItSwitch() {
        return itSwitch;
    }

    public boolean getMidPuzzleAdForceCloseFlag() {
        return midPuzzleAdSwitch;
    }

    @Override
    public void onFileLoadSuccess(JSONObject obj) {
        // Names are parsed before the flag is set, so later initialize calls load the stored file
        // and later download callbacks skip reloading.
        updateNetworkNames(obj);
        networkFileLoadSuccess = true;
    }

    @Override
    public void onFileDownloadFailure() {
        // Only a counter is recorded; the success flag stays false, so the next initialize
        // downloads again.
        Track.trackCounter("ad_tracking_debug", "json_download_status", "false", "", "", "force_close", "", "", "");

    }

    @Override
    public void onFileDownloadSuccess() {
        // Skips a second parse, which would append the same names again.
        if (networkFileLoadSuccess) {
            return;
        }

        Track.trackCounter("ad_tracking_debug", "json_download_status", "true", "", "", "force_close", "", "", "");

        // No load when no switch is on, since the names would not be used.
        if (itSwitch || rvSwitch || midPuzzleAdSwitch) {
            DownloadManagerUtil.loadJsonFile(Mediation.getInstance().getMActivity(), "force_close_network_names.json", this);
        }
    }

    @Override
    public void onFileLoadFailure() {
    }

    /**
     * Logs the call, then starts the activity from the given context; a null intent returns
     * without starting anything.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;
        context.startActivity(intent);
    }
}
