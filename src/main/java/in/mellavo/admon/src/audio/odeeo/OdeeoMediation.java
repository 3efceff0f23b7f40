/*
 * Drives an Odeeo audio logo ad through consent, eligibility, SDK start-up, display and teardown,
 * and reports each step through the AudioAdController. The caller records consent with
 * updateConsentStatus. updateOdeeoAdsEligibility then applies the do-not-sell flag and starts the
 * SDK. When the SDK reports success, the shared OdeeoLogo is set up with the ad listener, game id
 * and UI variant. Until that success callback sets _isInitialized, isAdAvailable returns false and
 * the show, destroy, close, lifecycle and UI-variant calls do nothing. The listener turns SDK
 * events into tracking calls, game callbacks and CPM data.
 */
package in.mellavo.admon.src.audio.odeeo;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.odeeo.sdk.AdListener;
import io.odeeo.sdk.AdUnit;
import io.odeeo.sdk.OdeeoSDK;
import io.odeeo.sdk.callbackData.AdData;
import io.odeeo.sdk.callbackData.ImpressionData;
import io.odeeo.sdk.common.SdkInitializationListener;

public class OdeeoMediation {
    /**
     * Built by initAdListener just before SDK start-up, and reused when destroyAd reloads the
     * logo.
     */
    private AdListener _listener;
    private final AudioAdController _audioAdController;
    /**
     * Set only by the SDK success callback. It is cleared on init failure or when eligibility is
     * withdrawn.
     */
    private boolean _isInitialized = false;
    private boolean _isEligible = false;
    /**
     * Consent must have been checked before the SDK is started at all. _consentGranted only
     * chooses the do-not-sell value.
     */
    private boolean _consentChecked = false;
    private boolean _consentGranted = false;
    /**
     * Stored even before start-up, so the first initLogoAds call uses the latest variant given to
     * updateOdeeoAdsEligibility.
     */
    private int _uiVariant = 0;
    /**
     * Set by showAd and read by onShow to report how long display took.
     */
    private long _showAttemptAt = 0;
    private double _historicCPMAverage = 0;
    private boolean _mediationLogicSwitch;
    private double _cpmMultiplier;
    /**
     * Static, so all instances of this class share one logo ad and its initialization flag.
     */
    private final static OdeeoLogo odeeoLogoObj = new OdeeoLogo();

    public OdeeoMediation(AudioAdController audioAdController) {
        this._audioAdController = audioAdController;
    }

    private void initAdListener() {
        _listener = new AdListener() {
            @Override
            public void onAvailabilityChanged(boolean adIsAvailable, @NonNull AdData adData) {
                int deviceVolume = DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity());
                // getExpectedCpm is read before the new eCPM is stored below. With the logic
                // switch on, this event therefore carries the value from the previous availability
                // change.
                _audioAdController.fireAdTracking("odeeo", "load", "", getExpectedCpm() + "");
                // The status event carries the device volume percentage as its extra value.
                _audioAdController.fireAdTracking("odeeo", (adIsAvailable ? "load_status" : "load_fail"), (adIsAvailable ? "success" : "fail"), deviceVolume + "");
                odeeoLogoObj.setECpm(adData.getECPM());
            }

            @Override
            public void onClick() {
                _audioAdController.fireAdTracking("odeeo", "click", "");
            }

            @Override
            public void onClose(@NonNull AdUnit.CloseReason closeReason) {
                TrackingHandler.getInstance().trackDeviceVolumePercentage("audio", "end");
                AdsGameSpecific.afterAudioAdClose();
                _audioAdController.setPlacementNamePlaying("");
                _audioAdController.fireAdTracking("odeeo", "close", "success");
                _audioAdController.fireAdTracking("odeeo", "request", "");

            }

            @Override
            public void onImpression(@NonNull ImpressionData impressionData) {
                // The payable amount feeds both the historic CPM update and the fireILRDTracking
                // call.
                _audioAdController.makeDartCallToUpdateCPMInHistoricData("odeeo", impressionData.getPayableAmount());
                _audioAdController.fireILRDTracking("odeeo", impressionData.getPlacementID(), impressionData.getPlacementType().toString(), impressionData.getSessionID(), impressionData.getPayableAmount());
            }

            @Override
            public void onMute(boolean muted) {
                _audioAdController.fireAdTracking("odeeo", "mute", muted + "");
            }

            @Override
            public void onPause(@NonNull AdUnit.StateChangeReason stateChangeReason) {
                _audioAdController.fireAdTracking("odeeo", "pause", stateChangeReason + "");

            }

            @Override
            public void onResume(@NonNull AdUnit.StateChangeReason stateChangeReason) {
                _audioAdController.fireAdTracking("odeeo", "resume", "");
            }

            @Override
            public void onShow() {
                TrackingHandler.getInstance().trackDeviceVolumePercentage("audio", "start");
                AdsGameSpecific.afterAudioAdView();
                // onClose resets this to an empty string.
                _audioAdController.setPlacementNamePlaying("odeeo");
                // Time elapsed since showAd, in the units of MediationUtil.getCurrentTimestamp. An
                // attempt at 1000 and a show at 1350 gives "350". If no showAd preceded this,
                // _showAttemptAt is 0 and the raw timestamp is reported.
                String timeTaken = (MediationUtil.getCurrentTimestamp() - _showAttemptAt) + "";
                _audioAdController.fireAdTracking("odeeo", "view", "", timeTaken);
                _audioAdController.fireAdTracking("odeeo", "logo_position", String.valueOf(_audioAdController.getUiVariant()));
            }

            @Override
            public void onShowFailed(@NonNull String placementID, @NonNull AdUnit.ErrorShowReason showFailedReason, @Nullable String message) {
                // Reports code 0 to the game callback; the placement, reason and message are not
                // passed on.
                Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, "odeeo", "normal", true);
            }

            @Override
            public void onReward(float v) {

            }

            @Override
            public void onRewardedPopupAppear() {

            }

            @Override
            public void onRewardedPopupClosed(@NonNull AdUnit.CloseReason closeReason) {

            }
        };
    }

    public double getExpectedCpm() {
        // With the switch on, this returns the eCPM last stored by onAvailabilityChanged. With it
        // off, it returns the historic average times the multiplier, e.g. 2.5 × 0.8 = 2.0. Both
        // fields default to 0, so the estimate is 0 until the setters run.
        return _mediationLogicSwitch ? odeeoLogoObj.getECpm() : _historicCPMAverage * _cpmMultiplier;
    }

    public void setCpmMultiplierValue(double val) {
        _cpmMultiplier = val;
    }

    public void setHistoricCpmAverage(double historicCpmAverage) {
        _historicCPMAverage = historicCpmAverage;
    }

    public void setMediationLogicSwitch(boolean mediationLogicSwitch) {
        _mediationLogicSwitch = mediationLogicSwitch;
    }

    public boolean isAdAvailable() {
        // Requires both this class's start-up flag and the shared logo's own flag.
        if (_isInitialized && odeeoLogoObj.getIsInitialized()) {
            boolean adAvailable = odeeoLogoObj.isAdAvailable();
            return adAvailable;
        }
        return false;
    }

    public void showAd() {
        if (_isInitialized && odeeoLogoObj.getIsInitialized()) {
            _audioAdController.fireAdTracking("odeeo", "view_request", "");
            // Stamped before the show call so onShow can measure the delay.
            _showAttemptAt = MediationUtil.getCurrentTimestamp();

            odeeoLogoObj.showAd();
            // The game callback gets code 10 as soon as odeeoLogoObj.showAd returns, before any
            // listener event.
            Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(10, "odeeo", "normal", true);
        }
    }

    public void destroyAd(final Activity activity, final boolean reload) {
        if (_isInitialized && odeeoLogoObj.getIsInitialized()) {
            boolean isAdDestroyed = odeeoLogoObj.destroyAd();

            // Tracking and reload happen only when the logo reports that it was destroyed.
            if (isAdDestroyed) {
                _audioAdController.fireAdTracking("odeeo", "ad_destroy", "");
            }
            if (isAdDestroyed && reload) {
                int gameId = Mediation.getInstance().gameSpecificAdmonCallback.getGameId();
                // The reload reuses the same listener and the current _uiVariant.
                odeeoLogoObj.initLogoAds(activity, _listener, gameId, _uiVariant);
            }
        }
    }

    public void forceCloseAd() {
        if (_isInitialized && odeeoLogoObj.getIsInitialized()) {
            odeeoLogoObj.forceCloseAd();
        }
    }

    /**
     * Forwards activity resume and pause to the SDK, but only after start-up.
     */
    public void handleActivityState(boolean show) {
        if (!_isInitialized) {
            return;
        }
        if (show) {
            OdeeoSDK.onResume();
        } else {
            OdeeoSDK.onPause();
        }
    }

    /**
     * Grant and revoke differ only in the do-not-sell flag. Each starts the SDK only if it is
     * eligible and not yet running.
     */
    private void grantConsent(Activity activity) {
        OdeeoSDK.setDoNotSell(false);
        if (_isEligible && !_isInitialized) {
            initializePlayOnSDK(activity);
        }
    }

    private void revokeConsent(Activity activity) {
        OdeeoSDK.setDoNotSell(true);
        if (_isEligible && !_isInitialized) {
            initializePlayOnSDK(activity);
        }
    }

    public void updateConsentStatus(boolean isGranted) {
        // Only records consent and starts nothing. Start-up waits for the next
        // updateOdeeoAdsEligibility call.
        _consentChecked = true;
        _consentGranted = isGranted;
    }

    public void updateOdeeoAdsEligibility(boolean flag, int uiVariant) {
        Activity activity = PSUtil.getCurrentActivity();
        _isEligible = flag;
        this._uiVariant = uiVariant;

        // With consent unchecked, an eligible call does nothing yet. Withdrawing eligibility only
        // clears _isInitialized, which turns the guarded methods into no-ops; it makes no SDK
        // call.
        if (flag) {
            if (_consentChecked && _consentGranted) {
                grantConsent(activity);
            } else if (_consentChecked) {
                revokeConsent(activity);
            }
        } else {
            _isInitialized = false;
        }
    }

    private void initializePlayOnSDK(final Activity activity) {
        if (_isEligible && !_isInitialized) {

            // Registered before initialize so the result callback is in place when the SDK reports
            // back.
            OdeeoSDK.setOnInitializationListener(new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    String uidToken = UidIntegration.getUidIntegrationObj().getUidToken("od");
                    // An empty token is skipped, so no uidapi.com attribute is added.
                    if (!uidToken.isEmpty()) {
                        OdeeoSDK.addCustomAttribute("uidapi.com", uidToken);
                    }

                    String userSyncId = AdsGameSpecific.getUserSyncId();

                    if(MediationUtil.isStringValid(userSyncId)) {
                        OdeeoSDK.setPublisherUserID(userSyncId);
                    }

                    // Set before the logo is created, so calls arriving from here on pass the
                    // guards.
                    _isInitialized = true;
                    int gameId = Mediation.getInstance().gameSpecificAdmonCallback.getGameId();
                    odeeoLogoObj.initLogoAds(activity, _listener, gameId, _uiVariant);
                    _audioAdController.fireAdTracking("odeeo", "init_callback", "success");
                    _audioAdController.fireAdTracking("odeeo", "request", "");
                }

                @Override
                public void onInitializationFailed(int errorCode, String errorMessage) {
                    _isInitialized = false;
                    _audioAdController.fireAdTracking("odeeo", "init_callback", "fail");
                }
            });

            // Built before initialize so that _listener is non-null when onInitializationFinished
            // passes it to initLogoAds.
            initAdListener();
            String appKey = Mediation.getInstance().gameSpecificAdmonCallback.getOdeeoAppKey();
            // Without checked consent or a valid app key, the SDK is not started. Because
            // _isInitialized stays false, a later grant or revoke retries this path.
            if (_consentChecked && MediationUtil.isStringValid(appKey)) {
                try {
                    OdeeoSDK.initialize(activity, appKey);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        }
    }

    public void updateUiVariant(int uiVariant) {
        // Before start-up the new variant is dropped, and the value last given to
        // updateOdeeoAdsEligibility is used instead.
        if (!_isInitialized) return;
        _uiVariant = uiVariant;
        odeeoLogoObj.updateLogoPosition(Mediation.getInstance().gameSpecificAdmonCallback.getGameId(), _uiVariant);
    }
}
