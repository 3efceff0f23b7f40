/*
 * Records which ad unit was last loaded, shown or clicked and when, and stores that snapshot as
 * JSON in shared preferences when saveMonitorAdUnitObj runs, including from the crash handler. On
 * the next launch it turns the saved snapshot into one ad_crashes_bounce counter event.
 * enableCrashTracking drives startup: it replays and clears any saved snapshot, replaces the
 * singleton with a fresh one, wraps the default uncaught-exception handler, then sets the stored
 * ANR flag. Saving, sending and the ad-unit setters return early while isCrashTrackingEnabled is
 * false. The static singleton is shared by the session hooks and the crash handler.
 */
package in.mellavo.admon.src.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.Arrays;
import java.util.stream.Collectors;

public class MonitorAdUnit {
    /**
     * Holds one load count per ad type and is joined into the tracking string; it is replaced by
     * the array from DecisionMaker whenever values are refreshed.
     */
    private int[] adUnitsLoadCount = new int[4];
    /**
     * Both start as empty AdUnit objects so their time and name getters can be read before any ad
     * activity; lastLoadedAdUnit holds a loaded unit that hasn't yet been promoted to
     * lastAdUnitUsed.
     */
    private AdUnit lastAdUnitUsed = new AdUnit();
    private AdUnit lastLoadedAdUnit = new AdUnit();
    /**
     * These come from MediationUtil: the end is stamped when values are refreshed for saving, the
     * start when the bounce event is sent on the next launch.
     */
    private long sessionStartTimeStamp, sessionEndTimeStamp;
    private boolean lowMemoryEnabled = false;
    private boolean anrTriggered = false;
    /**
     * Set together with prevSessionCrash by setPrevSessionCrashReason; the reason is reported only
     * when that flag is true.
     */
    private String crashReason = "";
    private boolean prevSessionCrash = false;
    private String adTypeDisplayed;
    /**
     * Static, so Gson doesn't persist it; it gates saving, sending and the ad-unit setters for the
     * current process only.
     */
    public static boolean isCrashTrackingEnabled = false;
    private static MonitorAdUnit monitorAdUnitObj;
    /**
     * Event codes returned by getLastEventOccurred, which returns -1 when no event was recorded.
     */
    public static int viewEvent = 1, clickEvent = 2, loadEvent = 0;

    private MonitorAdUnit () {
    }

    /**
     * Lazily creates the shared instance; loadMonitorAdUnitAndSendTracking later swaps in a fresh
     * object, so a reference taken before that call points to the old one.
     */
    public static MonitorAdUnit getMonitorAdUnitObj() {
        if(monitorAdUnitObj == null) monitorAdUnitObj = new MonitorAdUnit();
        return monitorAdUnitObj;
    }

    /**
     * Reports "-1" when nothing happened or when the last event was only a load of a non-banner
     * unit; otherwise mediation ad type 2 is reported as BANNER and other types use the string set
     * through setAdTypeDisplayed.
     */
    private String getTrackP(int eventName) {
        if(eventName == -1 || (eventName == 0 && lastAdUnitUsed.getMediationAdType() != 2)) return "-1";
        return lastAdUnitUsed.getMediationAdType() == 2 ? "BANNER" : adTypeDisplayed;
    }

    public static void enableCrashTracking() {
        isCrashTrackingEnabled = true;
        loadMonitorAdUnitAndSendTracking();
        setAnrFlagValue(true);
    }

    // isHardLaunch is true in case of hard launch anr/crash bounce
    // and false in case of soft launch
    private String getTrackO(boolean metricType, int eventName, boolean isHardLaunch) {
        // Builds "A@B" from two time gaps, leaving -1 where a gap doesn't apply. Example: on a
        // soft launch, a non-banner click at 5000, a view request at 3000 and a session start at
        // 9000 give "2000@6000".
        long eventATime = -1, eventBTime = -1;
        long lastClickTime = lastAdUnitUsed.getLastClickTime();
        long lastViewRequestTime = lastAdUnitUsed.getLastViewRequestTime();
        long lastLoadTime = lastAdUnitUsed.getLastLoadTime();
        long revenueReceivedTime = lastAdUnitUsed.getLastRevenueReceivedTime();
        // On a hard launch without a crash, gaps run from this launch's start; with a crash
        // (metricType true), A is always the start-to-end gap and B runs back from the saved end
        // time.
        if(isHardLaunch) {
            if(!metricType) {
                if (eventName == clickEvent) {
                    eventATime = sessionStartTimeStamp - lastClickTime;
                    eventBTime = lastAdUnitUsed.getMediationAdType() == 2 ? sessionStartTimeStamp - revenueReceivedTime : lastClickTime - lastViewRequestTime;
                } else if(eventName == viewEvent && lastAdUnitUsed.getMediationAdType() != 2){
                    eventATime = sessionStartTimeStamp - sessionEndTimeStamp;
                } else {
                    eventATime = sessionStartTimeStamp - sessionEndTimeStamp;
                    if(eventName == loadEvent) {
                        eventBTime = sessionEndTimeStamp - lastLoadTime;
                    }
                }
            } else {
                eventATime = sessionStartTimeStamp - sessionEndTimeStamp;
                if(eventName == clickEvent && lastAdUnitUsed.getMediationAdType() == 2) eventBTime = sessionEndTimeStamp - lastClickTime;
                else if((eventName == viewEvent || eventName == clickEvent) && lastAdUnitUsed.getMediationAdType() != 2) eventBTime = sessionEndTimeStamp - lastViewRequestTime;
                else if(eventName == loadEvent) eventBTime = sessionEndTimeStamp - lastLoadTime;

            }
        } else {
            // On a soft launch, a banner (ad type 2) measures only the time since the click, while
            // other units measure click after view and the time since the view request.
            if(eventName == clickEvent) {
                if(lastAdUnitUsed.getMediationAdType() == 2) {
                    eventBTime = sessionStartTimeStamp - lastClickTime;
                } else {
                    eventATime = lastClickTime - lastViewRequestTime;
                    eventBTime = sessionStartTimeStamp - lastViewRequestTime;
                }
            } else if(eventName == viewEvent && lastAdUnitUsed.getMediationAdType() != 2) {
                eventBTime = sessionStartTimeStamp - lastViewRequestTime;
            } else {
                // Other events, including loads and the no-event code -1, fall back to the session
                // gap; B is set only for loads.
                eventATime = sessionStartTimeStamp - sessionEndTimeStamp;
                if( eventName == loadEvent) eventBTime = sessionEndTimeStamp - lastLoadTime;
            }
        }
        return eventATime + "@" + eventBTime;
    }

    /**
     * Joins the network and creative id, each "-1" when null, with " @", then appends "@-1@-1", or
     * the crash reason and saved end timestamp when the previous session crashed.
     */
    private String getTrackF(boolean metricType) {
        String networkServed = lastAdUnitUsed.getNetworkServed() == null ? "-1" : lastAdUnitUsed.getNetworkServed();
        String creativeId = lastAdUnitUsed.getCreativeId() == null ? "-1" : lastAdUnitUsed.getCreativeId();
        String trackF = networkServed + " @" + creativeId;
        if(!metricType)
            trackF += "@-1@-1";
        else
            trackF += "@" + crashReason + "@" + sessionEndTimeStamp;
        return trackF;
    }

    /**
     * Example: load counts {2,0,1,3} after a click, with no crash, normal memory and no ANR, give
     * "2@0@1@3@1@0@0@0".
     */
    private String getTrackG(int eventName) {
        String eventType = eventName == clickEvent ? "1" : "0";
        String appState = prevSessionCrash ? "1" : "0";
        String lowMemAlertTriggered = lowMemoryEnabled ? "1" : "0";
        String anrOccurred = anrTriggered ? "1" : "0";
        String adUnitsLoadCountStr = Arrays.stream(adUnitsLoadCount)
                                    .mapToObj(String::valueOf)
                                    .collect(Collectors.joining("@"));
        return String.join("@", adUnitsLoadCountStr, eventType, appState, lowMemAlertTriggered, anrOccurred);
    }

    /**
     * Returns null when nothing is stored (the empty string that resetMonitorAdUnitStore writes)
     * or when reading or parsing throws, in which case the exception is sent to Analytics.
     */
    public static MonitorAdUnit readMonitorAdUnitObjFromStorage() {
        try{
            Context context = Mediation.getInstance().getMActivity();
            Gson gson = new Gson();
            SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
            String adUnitStore = sharedPreferences.getString("monitor_ad_unit", "");
            if(adUnitStore.isEmpty()) return null;
            MonitorAdUnit monitorAdUnit = gson.fromJson(adUnitStore, MonitorAdUnit.class);
            return monitorAdUnit;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return null;
    }

    /**
     * Blanks the stored snapshot so the next launch doesn't replay it; commit writes
     * synchronously.
     */
    public static void resetMonitorAdUnitStore() {
        Context context = Mediation.getInstance().getMActivity();
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("monitor_ad_unit", "");
        editor.commit();
    }

    public static void loadMonitorAdUnitAndSendTracking() {
        // The stored snapshot replaces the singleton only long enough to send its event; the ANR
        // flag read here comes before enableCrashTracking sets it again, so it reflects earlier
        // runs.
        monitorAdUnitObj = readMonitorAdUnitObjFromStorage();
        if(monitorAdUnitObj != null) {
            monitorAdUnitObj.anrTriggered = getAnrFlagValue();
            monitorAdUnitObj.sendCrashBounceTracking(true);
            resetMonitorAdUnitStore();
        } else if(getAnrFlagValue()) {
            sendNoDataAnrTracking();
        }
        // A fresh object starts this session's recording, and the crash handler is installed only
        // after the old data has been handled.
        monitorAdUnitObj = new MonitorAdUnit();
        updateDefaultErrorHandler();
    }

    public static void updateMonitorAdUnitValues() {
        // Refreshes the values captured at session end: the end timestamp, the per-type load
        // counts and the device low-memory flag.
        MonitorAdUnit monitorAdUnit = monitorAdUnitObj;
        monitorAdUnit.setSessionEndTimeStamp();
        monitorAdUnit.setAdUnitsLoadCount(DecisionMaker.getInstance().getAdUnitsLoadedForAllAdTypes());
        monitorAdUnitObj.lowMemoryEnabled = DeviceInfo.isLowMemory(Mediation.getInstance().getMActivity());
    }

    public static void saveMonitorAdUnitObj() {
        // Writes with commit, which is synchronous; this matters in the crash handler, where the
        // process is handed to the previous handler or exited right after.
        if(!isCrashTrackingEnabled) return;
        updateMonitorAdUnitValues();
        Context context = Mediation.getInstance().getMActivity();
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Gson writes instance fields only, so static flags such as isCrashTrackingEnabled are not
        // stored.
        String adUnitStore = gson.toJson(monitorAdUnitObj);
        Logger.d("mediation log: crashTracking: saving Monitor AdUnit Obj values:"+ adUnitStore);
        editor.putString("monitor_ad_unit", adUnitStore);
        editor.commit();
    }

    /**
     * isFirstLaunch picks the hard_launch or soft_launch label and the gap formulas in getTrackO;
     * prevSessionCrash picks the crash variant of the O and F values.
     */
    public void sendCrashBounceTracking(boolean isFirstLaunch) {
        if(!isCrashTrackingEnabled) return;
        // The start is stamped now, so the gaps measure up to the moment this event is sent.
        setSessionStartTimeStamp();
        int eventName = getLastEventOccurred();
        String TrackP = getTrackP(eventName);
        String TrackC = isFirstLaunch ? "hard_launch" : "soft_launch";
        String TrackO = getTrackO(prevSessionCrash, eventName, isFirstLaunch);
        String TrackF = getTrackF(prevSessionCrash);
        String TrackG = getTrackG(eventName);
        String adUnitName = lastAdUnitUsed.getName() == null ? "-1" : lastAdUnitUsed.getName();
        Logger.d("mediation log: crashTracking: TrackP: " + TrackP);
        Logger.d("mediation log: crashTracking: TrackC: " + TrackC);
        Logger.d("mediation log: crashTracking: TrackO: " + TrackO);
        Logger.d("mediation log: crashTracking: TrackF: " + TrackF);
        Logger.d("mediation log: crashTracking: TrackG: " + TrackG);
        Logger.d("mediation log: crashTracking: TrackS: " + adUnitName);
        // Arguments go in the fixed order P, C, O, F, G, then the unit name, then two empty
        // values.
        Track.trackCounter("ad_crashes_bounce", TrackP, TrackC, TrackO, TrackF, TrackG, adUnitName,"", "");
    }

    public void setAdUnitsLoadCount(int[] adUnitsLoadCount) {
        this.adUnitsLoadCount = adUnitsLoadCount;
    }

    /**
     * Before switching units, the outgoing one is kept as lastLoadedAdUnit if its load time is
     * later.
     */
    public void setLastAdUnitUsed(AdUnit lastAdUnitUsed) {
        if(!isCrashTrackingEnabled) return;
        if(this.lastAdUnitUsed.getLastLoadTime() > lastLoadedAdUnit.getLastLoadTime()){
            lastLoadedAdUnit = this.lastAdUnitUsed;
        }
        this.lastAdUnitUsed = lastAdUnitUsed;
    }

    public void setAdTypeDisplayed(String adTypeDisplayed) {
        this.adTypeDisplayed = adTypeDisplayed;
    }

    /**
     * Picks the latest of click, view request and load by strict comparison. Example: a click and
     * a view both at 100 with load time 0 fail the first two checks and return -1; with any load
     * time set, a tie instead falls to the load code.
     */
    public int getLastEventOccurred() {
        long _lastClickTime = lastAdUnitUsed.getLastClickTime();
        long _lastViewRequestTime = lastAdUnitUsed.getLastViewRequestTime();
        long _lastLoadTime = lastAdUnitUsed.getLastLoadTime();
        if(_lastClickTime > _lastViewRequestTime && _lastClickTime > _lastLoadTime) return clickEvent;
        else if(_lastViewRequestTime > _lastClickTime && _lastViewRequestTime > _lastLoadTime) return viewEvent;
        else if(_lastLoadTime != 0) return loadEvent;
        else return -1;
    }

    /**
     * While the game is paused, a newer load is only parked in lastLoadedAdUnit; otherwise it
     * becomes the used unit at once.
     */
    public void setLastLoadedAdUnit(AdUnit lastLoadedAdUnit) {
        if(!isCrashTrackingEnabled) return;
        if(Mediation.getInstance().getIsGamePause()) {
            if(lastLoadedAdUnit.getLastLoadTime() > lastAdUnitUsed.getLastLoadTime() &&
                    lastLoadedAdUnit.getLastLoadTime() > this.lastLoadedAdUnit.getLastLoadTime()){
                this.lastLoadedAdUnit = lastLoadedAdUnit;
            }
        } else {
            if(lastLoadedAdUnit.getLastLoadTime() > lastAdUnitUsed.getLastLoadTime()){
                setLastAdUnitUsed(lastLoadedAdUnit);
                // Assigned after setLastAdUnitUsed, which may have stored the outgoing unit here,
                // so the new unit wins.
                this.lastLoadedAdUnit = lastLoadedAdUnit;
            }
        }
    }

    public void setSessionStartTimeStamp() {
        sessionStartTimeStamp = MediationUtil.getCurrentTimestamp();
    }

    public void setSessionEndTimeStamp() {
        sessionEndTimeStamp = MediationUtil.getCurrentTimestamp();
    }

    /**
     * Called from the crash handler with the throwable's text; the flag makes the next launch
     * report the crash variant.
     */
    public void setPrevSessionCrashReason(String crashReason) {
        prevSessionCrash = true;
        this.crashReason = crashReason;
    }

    public boolean getIsSessionCrashFlagEnabled() {
        return prevSessionCrash;
    }

    public static void updateDefaultErrorHandler() {
        // The previous handler is captured first so the crash path can still hand off to it.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Values are refreshed, the reason is recorded and the snapshot is saved before
            // delegation, so the data is written before the process ends.
            updateMonitorAdUnitValues();
            monitorAdUnitObj.setPrevSessionCrashReason(throwable.toString());
            saveMonitorAdUnitObj();
            System.err.println("Uncaught exception occurred in thread: " + thread.getName());
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            } else {
                // With no earlier handler, the process exits with status 2.
                System.exit(2);
            }
        });
    }

    /**
     * On resume, a unit parked while paused is promoted; otherwise both references are set to the
     * used unit.
     */
    public void updateAdUnitOnMediationResume() {
        if(!isCrashTrackingEnabled) return;
        if(lastLoadedAdUnit.getLastLoadTime() > lastAdUnitUsed.getLastLoadTime())
            setLastAdUnitUsed(lastLoadedAdUnit);
        else lastLoadedAdUnit = lastAdUnitUsed;
    }

    public static boolean getAnrFlagValue() {
        Context context = Mediation.getInstance().getMActivity();
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        // Defaults to false when the key was never written.
        boolean anrValue = sharedPreferences.getBoolean("anr_flag", false);
        return anrValue;
    }

    public static void setAnrFlagValue(boolean data) {
        // Skipped while crash tracking is off; otherwise written synchronously with commit.
        if(!isCrashTrackingEnabled) return;
        Context context = Mediation.getInstance().getMActivity();
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("anr_flag", data);
        editor.commit();
    }

    public static void sendNoDataAnrTracking( ) {
        // Sends the same counter name with a fixed marker in place of the snapshot fields.
        Track.trackCounter("ad_crashes_bounce", "repeated_anr_occured", "", "", "", "", "", "", "");
    }
}
