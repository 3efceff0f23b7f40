/*
 * Drives a main-thread timer for time-based interstitials. updateFeatureFlagToGame runs once per
 * instance: it loads the variant's runtime and reports eligibility to the game. Every other public
 * method does nothing unless the user turned out eligible. schedule posts one runnable and records
 * its end in nextItTimestamp. onAppPause turns that into a saved time left, which onAppResume and
 * checkAndScheduleNextItCall turn back into a timer. When the timer fires, the game is asked to
 * show an interstitial once the due day has been reached.
 */
package in.mellavo.admon.src.feature.itAdOnTime;

import android.os.Handler;
import android.os.Looper;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.feature.forceCloseAds.ForceCloseAds;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

/**
 * Interstitials on time only: once the cool down has run out, the game is asked to show an
 * interstitial (checkAndShowItAd), whatever the puzzle flow. The cool down comes from the runtime of
 * the experiment variant and counts only while the app is in the foreground; the time left is kept
 * across a pause in prefs_mediation under it_cooldown_time_left.
 *
 * Runtime "admon_it_time_cooldown_set_N" = "itAtSessionStart:itDueDay:cooldownMinutes", e.g.
 * "1:3:7": an interstitial may come at session start ("1"), from calendar day 3 on, every 7
 * minutes. A missing or short runtime keeps the feature off.
 */
public class ITAdOnTime {
    /**
     * itAdBlockCTAType passed to the game: the show request comes from the timer.
     */
    private static final int IT_AD_BLOCK_CTA_TYPE_TIME = 1;

    /**
     * Tied to the main looper, so onCooldownFinished runs on the UI thread whatever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single fixed Runnable, so removeCallbacks can cancel exactly the pending call.
     */
    private final Runnable showItRunnable = this::onCooldownFinished;
    private boolean featureEligibility = false;
    /**
     * Set before the work below, so even a failed attempt is not repeated by this instance.
     */
    private boolean flagSentToGame = false;
    private boolean shouldEnableItAtSessionStart = false;
    private int itDueDayForSession = 0;
    /**
     * Cool down in seconds; IT_AD_DEFAULT_TIME minutes until the runtime sets it.
     */
    private long cooldownTime = MediationConstants.IT_AD_DEFAULT_TIME * 60L;
    /**
     * Timestamp in seconds when the running cool down ends; -1 while none runs.
     */
    private long nextItTimestamp = -1;

    /**
     * Maps variants 1 to 3 to their runtime keys; any other variant keeps the feature off. It then
     * splits the value on colons and ignores parts past the third. A non-numeric day or minute
     * count is logged and returns false, though the session-start flag may already be set by then.
     */
    private boolean loadRuntime(int variant) {
        String runtimeKey;
        switch (variant) {
            case 1:
                runtimeKey = MediationConstants.RUNTIME_ADMON_IT_AD_ON_TIME_VAR1;
                break;
            case 2:
                runtimeKey = MediationConstants.RUNTIME_ADMON_IT_AD_ON_TIME_VAR2;
                break;
            case 3:
                runtimeKey = MediationConstants.RUNTIME_ADMON_IT_AD_ON_TIME_VAR3;
                break;
            default:
                return false;
        }
        String runtime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(runtimeKey);
        if (!MediationUtil.isStringValid(runtime)) {
            return false;
        }
        String[] parts = runtime.split(":");
        if (parts.length < 3) {
            return false;
        }
        try {
            shouldEnableItAtSessionStart = parts[0].equals("1");
            itDueDayForSession = Integer.parseInt(parts[1]);
            int cooldownMinutes = Integer.parseInt(parts[2]);
            // A cool down of 0 or below falls back to IT_AD_DEFAULT_TIME minutes. For example,
            // "1:3:0" uses the default, while "1:3:7" gives 420 seconds.
            cooldownTime = (cooldownMinutes > 0 ? cooldownMinutes : MediationConstants.IT_AD_DEFAULT_TIME) * 60L;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
        return true;
    }

    public boolean getFeatureEligibility() {
        return featureEligibility;
    }

    /**
     * Works out the eligibility once per session, when the bridge to the game is up, and tells the
     * game. An eligible user also gets the interstitial force-close settings of their variant.
     */
    public void updateFeatureFlagToGame(ForceCloseAds forceCloseAds) {
        if (flagSentToGame) {
            return;
        }
        flagSentToGame = true;
        try {
            if (Mediation.getInstance().gameSpecificAdmonCallback.getIsItAdOnTimeFeatureEnabled()) {
                int variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant(MediationConstants.EXP_ADMON_IT_AD_ON_TIME);
                featureEligibility = loadRuntime(variant);
            }
            if (featureEligibility) {
                forceCloseAds.initializeItAd(Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_inter_force_close"));
            }
            // The flag sent to the game is true only when the user is eligible, has reached the
            // due day and has a session-start part of 1. The due day itself is sent either way.
            boolean itDue = featureEligibility
                    && Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser() >= itDueDayForSession;
            Mediation.getInstance().gameSpecificAdmonCallback.setItAdOnTimeDataStatusInGame(itDue && shouldEnableItAtSessionStart, itDueDayForSession);
            Track.trackCounter("ad_tracking", "interstitial", "it_cooldown_time", featureEligibility + "",
                    cooldownTime + "", itDueDayForSession + "", shouldEnableItAtSessionStart + "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * After an interstitial was seen (or the game asks for the next one) the full cool down starts
     * again. Otherwise, after a failed show, a running cool down is kept and only an idle timer is
     * started again with the time left from the last pause, or the full cool down.
     */
    public void checkAndScheduleNextItCall(boolean validAdSeen) {
        if (!featureEligibility) {
            return;
        }
        // A seen ad restarts the full cool down even while a timer runs, because schedule cancels
        // the pending call first.
        if (validAdSeen) {
            schedule(cooldownTime);
            return;
        }
        // Without a seen ad, a running timer is left alone, so a failed show cannot reset it.
        if (nextItTimestamp != -1) {
            return;
        }
        // This is the time left saved at the last pause, which is set to 0 when the timer fires.
        // For example, a pause with 150 s left resumes with 150 s instead of the full cool down.
        long timeLeft = FileManager.getLongDataFromSharedPref("prefs_mediation", MediationConstants.IT_AD_COOLDOWN_LEFT_STORE);
        schedule(timeLeft > 0 ? timeLeft : cooldownTime);
    }

    private void schedule(long delaySeconds) {
        handler.removeCallbacks(showItRunnable);
        // The end is kept in seconds, while postDelayed takes milliseconds, so 420 s is posted as
        // 420000 ms.
        nextItTimestamp = MediationUtil.getCurrentTimestamp() + delaySeconds;
        handler.postDelayed(showItRunnable, delaySeconds * 1000L);
    }

    private void onCooldownFinished() {
        nextItTimestamp = -1;
        // The saved time is cleared before the due-day check, so no later call resumes from a time
        // left that has already run out.
        FileManager.saveLongDataInSharedPref("prefs_mediation", MediationConstants.IT_AD_COOLDOWN_LEFT_STORE, 0L);
        // Before the due day the timer ends without asking the game, and nothing here schedules
        // the next one.
        if (Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser() < itDueDayForSession) {
            return;
        }
        Mediation.getInstance().gameSpecificAdmonCallback.checkAndShowItAd(IT_AD_BLOCK_CTA_TYPE_TIME);
    }

    /**
     * Whether a show request reached the mediation after the cool down, and how long the last cool
     * down was.
     */
    public void sendShowRequestTracking(boolean requestSent) {
        if (!featureEligibility) {
            return;
        }
        try {
            Track.trackCounter("ad_tracking", "interstitial", "it_show_request",
                    requestSent ? "show_request_sent" : "show_request_not_sent", cooldownTime + "",
                    Mediation.getInstance().getScreen(), "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * The cool down stops while the app is away: the time left is saved and the timer cleared.
     */
    public void onAppPause() {
        if (!featureEligibility || nextItTimestamp == -1) {
            return;
        }
        // Clamped at 0, so an overdue timer saves no negative time.
        long timeLeft = Math.max(0, nextItTimestamp - MediationUtil.getCurrentTimestamp());
        FileManager.saveLongDataInSharedPref("prefs_mediation", MediationConstants.IT_AD_COOLDOWN_LEFT_STORE, timeLeft);
        handler.removeCallbacks(showItRunnable);
        nextItTimestamp = -1;
    }

    /**
     * Goes on with the time left at the pause. A resume that closes a force-closed interstitial
     * counts as an interstitial seen, so the full cool down starts.
     */
    public void onAppResume(ForceCloseAds forceCloseAds) {
        if (!featureEligibility) {
            return;
        }
        // Checked before the running-timer test, so a force-closed interstitial always restarts
        // the full cool down.
        if (forceCloseAds.getDidForceCloseAd()) {
            schedule(cooldownTime);
            return;
        }
        if (nextItTimestamp != -1) {
            return;
        }
        long timeLeft = FileManager.getLongDataFromSharedPref("prefs_mediation", MediationConstants.IT_AD_COOLDOWN_LEFT_STORE);
        // With no saved time, the timer stays idle until checkAndScheduleNextItCall starts it.
        if (timeLeft > 0) {
            schedule(timeLeft);
        }
    }
}
