/*
 * Creates the EvtavioPlugin and then reports its state through AudioAdController.
 * initialiseEvtaVioSDK must run first: it creates the plugin, registers the lifecycle callbacks,
 * and starts a 10-second availability poll on the main looper. Only the onSDKInitialized callback
 * sets _isInitialised, and until it does, closing, showing, pausing, and CPM queries all return
 * without effect. Playback status callbacks fan out to the onAdPlayback methods. These clear the
 * playing placement, persist close timestamps in "prefs_mediation" and fire tracking events. The
 * uiVariant pushed in through updateUiVariant selects the layout used by showAd and is reported
 * when an ad starts.
 */
package in.mellavo.admon.src.audio.evtaVio;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtavio.sdk.EvtavioPlugin;
import com.evtavio.sdk.data.callbacks.AdEcpm;
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus;
import com.evtavio.sdk.data.callbacks.EvtavioAdData;
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm;
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence;
import com.evtavio.sdk.data.enums.BannerSize;
import com.evtavio.sdk.data.enums.FailureReason;
import com.evtavio.sdk.data.enums.InitializationStatus;
import com.evtavio.sdk.data.enums.PauseAdEnum;
import com.evtavio.sdk.data.models.BannerConfiguration;
import com.evtavio.sdk.data.models.CountdownConfiguration;
import com.evtavio.sdk.data.models.Moment;
import com.evtavio.sdk.data.models.ReportAdConfiguration;
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration;
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.audio.model.EvtaVioUiConfig;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

/**
 * Wraps EvtavioPlugin for the single "skippable_320x50" placement. It handles setup, availability
 * polling for tracking, showing inside a game-supplied layout, and turning SDK callbacks into
 * AudioAdController tracking.
 */
public class EvtaVioMediation {

    /**
     * Set only from the onSDKInitialized callback, so it stays false while the SDK is still
     * starting even though _evtaVioPlugin already exists.
     */
    private boolean _isInitialised = false;
    private boolean _consentGranted = false;
    private boolean _isAdAvailable = false;

    /**
     * Last availability seen by the poll, so that load and load_fail tracking fire on changes
     * rather than on every tick.
     */
    private boolean _isAdAvailableForTracking = false;
    private double _availableCPM = 0;
    /**
     * Counts playback starts since the last forced destroy; it is reset to 0 when it reaches
     * AudioAdController's destroy count.
     */
    private int _numAdShownBackToBack = 0;
    /**
     * Written just before playAd and subtracted in onAdPlaybackStarted to report the time from
     * show request to ad view.
     */
    private long _showAttemptAt=0;
    private final AudioAdController _audioAdController;
    private EvtavioPlugin _evtaVioPlugin;
    private boolean _adAvailabilityChecked = false;
    private int uiVariant = 0;
    /**
     * The overlay added by the previous showAd, kept so the next call can detach it before adding
     * a new one.
     */
    private View _customAdLayout;

    private boolean isPolling = false;


    public EvtaVioMediation(AudioAdController audioAdController){
        _audioAdController = audioAdController;
    }

    /**
     * stopAd runs on the UI thread, and any exception it throws is logged rather than raised to
     * the caller.
     */
    public void forceCloseAd(Activity activity){

        if(!_isInitialised){
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                new StringBuilder().append("mediation log: audioAds: evtaVio: forceCloseAd: ").append(_isInitialised);
                _evtaVioPlugin.stopAd();
            }catch (Exception e) {
                new StringBuilder().append("mediation log: audioAds: evtaVio: forceCloseAd: ").append(e);
                Analytics.logException(e);
            }
        });

    }

    /**
     * Returns 0 when uninitialised or when no ad is loaded. The isAdAvailable call also refreshes
     * _isAdAvailable as a side effect.
     */
    public double getAvailableCPM() {

        if(!_isInitialised || !isAdAvailable()){
            return 0;
        }

        AdEcpm adEcpm = this._evtaVioPlugin.getAdEcpm("skippable_320x50");
        new StringBuilder().append("mediation log: audioAds: evtaVio: getAvailableCPM: ").append(adEcpm.getValue());
        return adEcpm.getValue();
    }


    /**
     * Resume restarts both the SDK lifecycle and any paused ad, and pause stops both.
     * onAdPlaybackStarted also calls this with false when playback begins while the app is in the
     * background.
     */
    public void handleActivityState(boolean isResumed, Activity activity) {
        new StringBuilder().append("mediation log: audioAds: evtaVio: handleActivityState: ").append(isResumed)
                .append(" ").append(_isInitialised);

        if(!_isInitialised){
            return;
        }

        if(isResumed){
            _evtaVioPlugin.resumeLifeCycle();
            _evtaVioPlugin.resumePausedAd();
        }else{
            _evtaVioPlugin.pauseLifeCycle();
            _evtaVioPlugin.pauseAd();
        }
    }



    public void initialiseEvtaVioSDK(Activity activity){

        if(_isInitialised){
            return;
        }

        // Without a valid API key from the game the plugin is never created, so every later call
        // stays a no-op.
        String evtaVioApiKey = Mediation.getInstance().gameSpecificAdmonCallback.getEvtaVioApiKey();

        if(!MediationUtil.isStringValid(evtaVioApiKey)){
            return;
        }

        this._evtaVioPlugin  = EvtavioPlugin.Companion.initialize(
                activity,
                evtaVioApiKey,
                AdsGameSpecific.getApplicationId(),
                false,
                null
        );
        // Callbacks are registered right after creation, so onSDKInitialized, which flips
        // _isInitialised, can reach this instance.
        _evtaVioPlugin.setCallbacks(setupCallbacksForAdLifecycle());

        // The poll starts before the SDK reports initialization; its first tick comes 10 seconds
        // later.
        startAdAvailableCheck();
    }

    /**
     * Queries the SDK on every call and caches the answer in _isAdAvailable; the result is false
     * until the plugin exists and has reported initialization.
     */
    public boolean isAdAvailable() {
        if(_evtaVioPlugin == null || !_isInitialised){
            return  false;
        }
        _isAdAvailable = _evtaVioPlugin.isAdAvailable("skippable_320x50");
        new StringBuilder().append("mediation log: audioAds: evtaVio: isAdAvailable: ").append(_isAdAvailable);
        return _isAdAvailable;
    }

    /**
     * Natural finish of an ad. Besides clearing state, it resets the stored time since the last
     * audio ad to 0 and records the close timestamp.
     */
    public void onAdPlaybackCompleted() {
        _audioAdController.setPlacementNamePlaying("");
        _adAvailabilityChecked = false;
        TrackingHandler.getInstance().trackDeviceVolumePercentage("audio", "end");

        AdsGameSpecific.afterAudioAdClose();
        _audioAdController.fireAdTracking("audio_mob", "close", "success");
        FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_audio", 0);
        FileManager.saveLongDataInSharedPref("prefs_mediation",
                "last_audio_close_timestamp", MediationUtil.getCurrentTimestamp());

        // A "request" event follows "close", marking the start of the wait for the next ad, as
        // onSDKInitialized does for the first one.
        _audioAdController.fireAdTracking("audio_mob", "request", "");

    }

    public void onAdPlaybackResumed() {

        _audioAdController.fireAdTracking("audio_mob", "resume", "");
    }

    /**
     * Same cleanup and timestamp writes as a completed ad, but without volume tracking and without
     * a follow-up "request" event.
     */
    public void onAdPlaybackSkipped(){
        _audioAdController.setPlacementNamePlaying("");
        _adAvailabilityChecked = false;
        AdsGameSpecific.afterAudioAdClose();
        _audioAdController.fireAdTracking("audio_mob", "skipped", "");

        FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_audio", 0);
        FileManager.saveLongDataInSharedPref("prefs_mediation",
                "last_audio_close_timestamp", MediationUtil.getCurrentTimestamp());
    }

    /**
     * If the app is already paused when playback starts, the ad is paused at once. For example,
     * with a destroy count of 3 the third start resets the counter and calls
     * forceDestroyAds("evtavio").
     */
    public void onAdPlaybackStarted(){

        _audioAdController.setPlacementNamePlaying("evtavio");
        Activity activity = Mediation.getInstance().getMActivity();
        if(PSUtil.getAppPaused()){
            handleActivityState(false, activity);
        }

        // With a destroy count of 1, every start triggers forceDestroyAds and the counter returns
        // to 0 at once.
        _numAdShownBackToBack = _numAdShownBackToBack + 1;
        _availableCPM = 0;
        if(_numAdShownBackToBack >= _audioAdController.getDestroyCount()) {
            _numAdShownBackToBack = 0;
            _audioAdController.forceDestroyAds("evtavio");
        }

        TrackingHandler.getInstance().trackDeviceVolumePercentage("audio", "start");
        AdsGameSpecific.afterAudioAdView();

        // If showAd never ran, _showAttemptAt is still 0 and this difference equals the raw
        // current timestamp.
        long viewRequestToAdViewTime = MediationUtil.getCurrentTimestamp() - _showAttemptAt;
        String viewRequestToAdViewTimeStr = "" + viewRequestToAdViewTime;

        _audioAdController.fireAdTracking("audio_mob", "view", "",
                viewRequestToAdViewTimeStr);

        _audioAdController.fireAdTracking("audio_mob",
                "logo_position", String.valueOf(uiVariant));

    }

    /**
     * Unlike skip and finish, a stop writes no timestamps to shared preferences.
     */
    public void onAdPlaybackStopped(){
        _audioAdController.setPlacementNamePlaying("");
        _adAvailabilityChecked = false;
        AdsGameSpecific.afterAudioAdClose();
        _audioAdController.fireAdTracking("audio_mob", "stopped", "");
    }

    /**
     * "view_request" is fired on the calling thread. Inflation and playAd run later on the UI
     * thread, so an exception there is only logged and no failure is reported to the caller.
     */
    public void showAd(Activity activity) {

        if(!_isInitialised){
            return;
        }

        final ProgressBar progressBar = new ProgressBar(activity);
        final BannerSize bannerSize = BannerSize.MOBILE_LEADERBOARD;
        EvtaVioUiConfig evtaVioUiConfig = AdsGameSpecific.getEvtaVioUiConfig(uiVariant);

        _audioAdController.fireAdTracking("audio_mob", "view_request", "");


        activity.runOnUiThread(() -> {
            try {
                // Detaching the old overlay first keeps repeated shows from stacking full-screen
                // layers on the activity.
                if (_customAdLayout != null && _customAdLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) _customAdLayout.getParent()).removeView(_customAdLayout);
                }
                View customAdLayout = activity.getLayoutInflater().inflate(
                        evtaVioUiConfig.getEvtaVioBannerUi(), null);
                _customAdLayout = customAdLayout;
                activity.addContentView(customAdLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // These views are looked up through the whole activity using ids from the
                // variant's config, so they must exist in the inflated layout.
                TextView skipTextView =  activity.findViewById(evtaVioUiConfig.getAdSkip());
                TextView countdownTextView = activity.findViewById(evtaVioUiConfig.getAdTimerRectangle());
                ViewGroup bannerViewGroup = activity.findViewById(evtaVioUiConfig.getAdRectangle());

                // The report views are created fresh here rather than taken from the layout.
                ImageView reportImageView = new ImageView(activity);
                Button reportButton = new Button(activity);


                SkippableBannerAdConfiguration skippableBannerAdConfiguration =
                        new SkippableBannerAdConfiguration(
                                new BannerConfiguration(bannerSize, bannerViewGroup),
                                new CountdownConfiguration(countdownTextView, progressBar),
                                new ReportAdConfiguration(reportImageView, reportButton),
                                skipTextView
                        );

                // Stamped immediately before playAd so the measured latency covers only the SDK's
                // time to start playback.
                _showAttemptAt = MediationUtil.getCurrentTimestamp();
                this._evtaVioPlugin.playAd(
                        skippableBannerAdConfiguration,
                        "skippable_320x50",
                        new Moment("0-1-0", null)
                );
            }catch (Exception e) {
                new StringBuilder().append("mediation log: audioAds: evtaVio: exception in showAd: ").append(e);
                Analytics.logException(e);
            }

        });

    }



    private void setInitialised(boolean isInitialised) {
        this._isInitialised = isInitialised;
    }

    /**
     * Bound to the main looper, so the poll and its SDK queries run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each call posts one more self-rescheduling chain of pollRunnable.
     */
    public void startAdAvailableCheck() {
        long interval = 10000; // 10 seconds interval
        handler.postDelayed(pollRunnable, interval);
    }

    // Tracks changes in ad availability and re-schedules itself every 10 seconds
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
                // Runs on the main thread. _evtaVioPlugin is non-null here because polling only
                // starts after the plugin is created.
                boolean newAdAvailability = _evtaVioPlugin.isAdAvailable("skippable_320x50");
                if(newAdAvailability != _isAdAvailableForTracking) {
                    // A change to available fires "load" with the eCPM value. A change to
                    // unavailable fires "load_fail" with the device volume percentage.
                    if(newAdAvailability){
                        _audioAdController.fireAdTracking("audio_mob",
                                "load", "",
                                "" + _evtaVioPlugin.getAdEcpm("skippable_320x50").getValue());
                    }else{
                        int val = DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity());
                        _audioAdController.fireAdTracking("audio_mob","load_fail",
                                "fail", "" + val);
                    }
                    _isAdAvailableForTracking = newAdAvailability;
                }
                // Re-posts unconditionally, so polling continues for the lifetime of the handler's
                // looper.
                handler.postDelayed(pollRunnable, 10000);
        }
    };

    private IEvtavioCallback setupCallbacksForAdLifecycle() {
        return new IEvtavioCallback() {
            @Override
            public void onAdDataAvailable(@NonNull EvtavioAdData evtavioAdData) {
                new StringBuilder().append("audioads: evtavio: onAdDataAvailable: evtavioAdData = ").append(evtavioAdData);
            }

            @Override
            public void onAdFailed(@NonNull String code, @NonNull FailureReason reason) {
                new StringBuilder().append("mediation log: audioAds: evtaVio: onAdFailed Reason = : ").append(reason);
                // A failure fires "load_fail" with the device volume percentage and then hands
                // retry handling to AudioAdController.
                int val = DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity());
                _audioAdController.fireAdTracking("audio_mob","load_fail",
                        "fail", "" + val);

                _audioAdController.checkAndRetryOnViewFail();
            }

            @Override
            public void onAdPaid(@NonNull EvtavioAdEcpm evtavioAdEcpm) {
                // Converts eCPM into revenue per impression; for example, an eCPM of 2.5 gives
                // 0.0025, which is sent to ILRD tracking and the historic CPM data.
                double val = evtavioAdEcpm.getEcpm()/1000f;
                _audioAdController.fireILRDTracking("audio_mob", "", "", "",val);
                _audioAdController.makeDartCallToUpdateCPMInHistoricData("evtavio", val);
            }

            @Override
            public void onAdClicked(@NonNull String s) {

            }

            @Override
            public void onAdPlaybackPaused(@NonNull PauseAdEnum pauseAdEnum) {
                new StringBuilder().append("mediation log: audioAds: evtaVio: onAdPlaybackPaused: ").append(pauseAdEnum);
                _audioAdController.fireAdTracking("audio_mob",
                        "pause", pauseAdEnum.toString());

            }

            @Override
            public void onAdPlaybackStatusChanged(@Nullable EvtavioAdSequence evtavioAdSequence, @NonNull AdPlaybackStatus adPlaybackStatus) {
                // Only these five statuses are handled; any other status is ignored.
                switch (adPlaybackStatus) {
                    case STARTED:
                        onAdPlaybackStarted();
                        break;
                    case SKIPPED:
                        onAdPlaybackSkipped();
                        break;
                    case FINISHED:
                        onAdPlaybackCompleted();
                        break;
                    case STOPPED:
                        onAdPlaybackStopped();
                        break;
                    case RESUMED:
                        onAdPlaybackResumed();
                        break;
                }
            }

            @Override
            public void onSDKInitialized(@NonNull InitializationStatus initializationStatus) {
                // Marks the SDK ready whatever the reported status value is, then fires the init
                // success event and the first "request" event.
                setInitialised(true);

                _audioAdController.fireAdTracking(
                        "audio_mob", "init_callback","success");
                _audioAdController.fireAdTracking("audio_mob", "request", "");

            }

        };
    }

    /**
     * Stored only here; no call in this class passes it to the plugin.
     */
    public void updateConsentStatus(boolean consentStatus) {
        this._consentGranted = consentStatus;
    }

    /**
     * Read by showAd to pick the layout and by onAdPlaybackStarted for the "logo_position" event.
     */
    public void updateUiVariant(int uiVariant) {
        this.uiVariant = uiVariant;
    }
}
