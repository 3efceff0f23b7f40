/*
 * Routes audio ad work requested from Dart to an Odeeo mediator and an EvtaVio mediator, both held
 * by one process-wide instance. handleDartCall dispatches on "methodName". "updateMediationStatus"
 * parses string settings into fields and then starts the networks through updateAdsEligibility,
 * unless a UID token is still awaited. showAd and isAdAvailable use those fields to choose a
 * network, and checkAndRetryOnViewFail may retry once after a failed view. Until a mediation
 * status parses fully, showing and availability fall back to Odeeo alone. The static methods read
 * and write the shared instance directly, so all callers see the same screen, puzzle, variant and
 * eligibility state.
 */
package in.mellavo.admon.src.audio;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.audio.evtaVio.EvtaVioMediation;
import in.mellavo.admon.src.audio.odeeo.OdeeoMediation;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Singleton that picks between the Odeeo and EvtaVio audio ad networks, configured and driven by
 * calls from Dart through handleDartCall. When the static _customAudioAdSwitch is false, most
 * entry points return early. handleActivityState, consent, retry and forceDestroyAds still run.
 */
public class AudioAdController {
    /**
     * Created when the class loads. The static *Native methods use this field directly rather than
     * going through the getter.
     */
    private static AudioAdController audioAdController = new AudioAdController();
    public static final String ODEEO_MEDIATION = "odeeo";
    public static final String EVTAVIO_MEDIATION = "evtavio";
    public static final String INMOBI_MEDIATION = "inmobi";
    /**
     * Null until a "sis" value with at least three parts arrives. Keys are the three name
     * constants, and values are the raw parts, where only "1" starts a network.
     */
    private HashMap<String, String> _sdkInitSwitch;
    /**
     * Floor from "mca" used in showAd's CPM comparison.
     */
    private double _minCPMEvtavio;
    /**
     * True only after updateMediationStatus finishes without an early return or exception. It is
     * reset at the start of every parse and by "sendNoMediationStatus".
     */
    private boolean _isAudioMediationOn = false;
    /**
     * Set from outside through setPlacementNamePlaying. It decides which network forceCloseAd and
     * handleActivityState address, and the default "" matches no network.
     */
    private String _placementNamePlaying = "";
    private boolean _isEligible = false;
    private int uiVariant = 0;
    private String _screenName = "";
    private int _puzzleNum = 0;
    /**
     * Armed by showAd when the volume check passes and consumed by checkAndRetryOnViewFail, which
     * limits a retry to one per armed show.
     */
    private boolean shouldRetryOnEvtaVioLoadFail = false;
    /**
     * From "dc" and exposed only through getDestroyCount.
     */
    private int _destroyCount;
    /**
     * From "rlfs". Only the value 1 enables the retry in checkAndRetryOnViewFail.
     */
    private int _retryOnLoadFailSwitch;
    /**
     * From "ars". The value 1 makes the retry use EvtaVio, and any other value makes it use Odeeo.
     */
    private int _evtavioRetrySwitch;
    /**
     * Volume percentage from "scl" that the device volume must strictly exceed. With 30, a volume
     * of exactly 30 takes the Odeeo-only path.
     */
    private int _soundCheckLimit;
    /**
     * Static and true by default. Clearing it disables most entry points for every caller of the
     * shared instance.
     */
    private static boolean _customAudioAdSwitch = true;
    /**
     * Both mediators receive this controller when they are constructed.
     */
    private final EvtaVioMediation evtaVioMediation = new EvtaVioMediation(this);
    private final OdeeoMediation odeeoMediation = new OdeeoMediation(this);

    public static AudioAdController getAudioAdControllerInstance() {
        if(audioAdController == null) {
            audioAdController = new AudioAdController();
        }

        return audioAdController;
    }

    /**
     * Writes through the shared instance and then pushes the variant to both mediators so they
     * stay in step with it.
     */
    private void updateUiVariant(int uiVariant) {
        audioAdController.uiVariant = uiVariant;

        odeeoMediation.updateUiVariant(uiVariant);
        evtaVioMediation.updateUiVariant(uiVariant);
    }

    /**
     * With mediation on and "sis" received, each network is started only if its entry from "sis"
     * is exactly "1". Otherwise Odeeo alone receives eligibility.
     */
    public void updateAdsEligibility() {
        if(!_customAudioAdSwitch) return;
        if(_isAudioMediationOn && _sdkInitSwitch != null) {
            if(_sdkInitSwitch.containsKey("odeeo") && Objects.equals(_sdkInitSwitch.get("odeeo"), "1")) {
                // Odeeo receives the eligibility and variant last stored by
                // updateAdsEligibilityNative.
                odeeoMediation.updateOdeeoAdsEligibility(_isEligible, uiVariant);
            }
            if(_sdkInitSwitch.containsKey("evtavio") && Objects.equals(_sdkInitSwitch.get("evtavio"), "1")) {
                // EvtaVio is only initialised with the current activity. It receives no
                // eligibility or variant here.
                evtaVioMediation.initialiseEvtaVioSDK(Mediation.getInstance().getMActivity());
            }
        }else {
            odeeoMediation.updateOdeeoAdsEligibility(_isEligible, uiVariant);
        }
    }

    private void updateMediationStatus(MethodCall dartArguments)
    {
        if(dartArguments==null) return;
        if(!_customAudioAdSwitch) return;

        try {
            // The flag is cleared first, so any early return or parse exception below leaves
            // mediation off and showing falls back to Odeeo alone.
            _isAudioMediationOn = false;

            if(dartArguments.hasArgument("sis")) {
                String odeeoInitSwitch = (String) dartArguments.argument("sis");
                if(odeeoInitSwitch != null) {
                    // "sis" is underscore-separated in the order odeeo, evtavio, inmobi. For
                    // example "1_0_1" enables Odeeo and InMobi. Fewer than three parts, such as
                    // "1_0", aborts the rest of the update.
                    String[] initSwitchArray = odeeoInitSwitch.split("_");

                    // This return happens after the flag was cleared, so mediation stays off and
                    // any map from an earlier "sis" is kept.
                    if(initSwitchArray.length < 3) return;

                    // A fresh map replaces the old one. Parts beyond the third are ignored, so
                    // "1_1_0_1" is read as "1_1_0".
                    _sdkInitSwitch = new HashMap<String, String>();
                    _sdkInitSwitch.put(ODEEO_MEDIATION, initSwitchArray[0]);
                    _sdkInitSwitch.put(EVTAVIO_MEDIATION, initSwitchArray[1]);
                    _sdkInitSwitch.put(INMOBI_MEDIATION, initSwitchArray[2]);
                }
            }
            if(dartArguments.hasArgument("scl")) {
                String soundCheckLimit = (String) dartArguments.argument("scl");
                if(soundCheckLimit != null) {
                    // A non-numeric value throws NumberFormatException, which skips every later
                    // key and leaves mediation off.
                    _soundCheckLimit = Integer.parseInt(soundCheckLimit);
                }
            }
            if(dartArguments.hasArgument("cm")) {
                String cpmMultiplierValue = (String) dartArguments.argument("cm");
                if(cpmMultiplierValue != null) {
                    // The "cm" multiplier is passed straight to Odeeo and not kept here.
                    odeeoMediation.setCpmMultiplierValue(Double.parseDouble(cpmMultiplierValue));
                }
            }
            if(dartArguments.hasArgument("dc")) {
                String destroyCount = (String) dartArguments.argument("dc");
                if(destroyCount != null) {
                    _destroyCount = Integer.parseInt(destroyCount);
                }
            }
            if(dartArguments.hasArgument("rlfs")) {
                String onLoadFailSwitch = (String) dartArguments.argument("rlfs");
                if(onLoadFailSwitch != null) {
                    _retryOnLoadFailSwitch = Integer.parseInt(onLoadFailSwitch);
                }
            }
            if(dartArguments.hasArgument("ars")) {
                String evtavioRetrySwitch = (String) dartArguments.argument("ars");
                if(evtavioRetrySwitch != null) {
                    _evtavioRetrySwitch = Integer.parseInt(evtavioRetrySwitch);
                }
            }
            if(dartArguments.hasArgument("mca")) {
                String minCPMEvtavio = (String) dartArguments.argument("mca");
                if(minCPMEvtavio != null) {
                    _minCPMEvtavio = Double.parseDouble(minCPMEvtavio);
                }
            }
            if(dartArguments.hasArgument("mls")) {
                String _mediationLogicSwitch = (String) dartArguments.argument("mls");
                if(_mediationLogicSwitch != null) {
                    // Only the integer 1 turns the switch on. Any other integer turns it off, and
                    // non-numeric text throws.
                    boolean mediationLogicSwitch = Integer.parseInt(_mediationLogicSwitch) == 1 ? true: false;
                    odeeoMediation.setMediationLogicSwitch(mediationLogicSwitch);
                }
            }

            _isAudioMediationOn = true;
            // While a UID token is awaited, only a pending flag is set and no network is started
            // from here.
            if(UidIntegration.getUidIntegrationObj().shouldWaitForUidToken()) {
                Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(true);
            }else {
                audioAdController.updateAdsEligibility();
            }
        }catch (Exception exp) {
            Analytics.logException(exp);
        }
    }

    private void showAd() {
        if(!_customAudioAdSwitch) return;
        try {
            if(_isAudioMediationOn) {
                Activity activity = Mediation.getInstance().getMActivity();
                // The volume is read once and used both for tracking and for the threshold check.
                int deviceVolume = DeviceInfo.getDeviceVolumePercentage(activity);
                try {
                    // The availability pair is ordered evtavio@odeeo, for example "true@false",
                    // while the CPM pair is ordered odeeo@evtavio. A tracking failure is logged
                    // and does not stop the show.
                    Track.trackCounter(
                            "ad_tracking_audio",
                            "audio",
                            "show_audio_cpm",
                            evtaVioMediation.isAdAvailable() + "@" + odeeoMediation.isAdAvailable(),
                            deviceVolume+ "",
                            "odeeo@audio_mob",
                            odeeoMediation.getExpectedCpm() + "@" + evtaVioMediation.getAvailableCPM(),
                            "",
                            ""
                    );
                }catch (Exception exp) {
                    Analytics.logException(exp);
                }
                if(deviceVolume > _soundCheckLimit) {
                    // Armed before any show attempt, so a view failure reported later can trigger
                    // one retry.
                    shouldRetryOnEvtaVioLoadFail = true;
                    double evtavioCPM = evtaVioMediation.getAvailableCPM();
                    double odeeoCPM = odeeoMediation.getExpectedCpm();

                    new StringBuilder().append("mediation log: audioAds: showAd cpm comparison: ").append(evtavioCPM)
                            .append(" ").append(odeeoCPM);
                    // EvtaVio is tried first when its CPM beats the lower of Odeeo's expected CPM
                    // and the "mca" floor. With Odeeo 2.0 and a floor of 1.5, EvtaVio at 1.8 goes
                    // first, but at 1.2 Odeeo goes first. The other network is only a fallback,
                    // and if neither has an ad nothing is shown.
                    if(evtavioCPM > Math.min(odeeoCPM, _minCPMEvtavio)) {
                        if(evtaVioMediation.isAdAvailable()) {
                            evtaVioMediation.showAd(activity);
                        }else {
                            if(odeeoMediation.isAdAvailable()) {
                                odeeoMediation.showAd();
                            }
                        }
                    }else {
                        if(odeeoMediation.isAdAvailable()) {
                            odeeoMediation.showAd();
                        }else {
                            if(evtaVioMediation.isAdAvailable()) {
                                evtaVioMediation.showAd(activity);
                            }
                        }
                    }

                    // Returning here skips the final Odeeo show, so after a mediated choice at
                    // most one network is asked to show.
                    return;
                }
            }
        }catch (Exception exp) {
            Analytics.logException(exp);
        }

        // Reached when mediation is off, when the volume is at or below the limit, or after an
        // exception in the mediated branch. Odeeo is then asked to show without an availability
        // check.
        odeeoMediation.showAd();
    }

    /**
     * Uses the same gating as showAd. When mediated and the volume passes, either network having
     * an ad counts, and otherwise only Odeeo's availability counts.
     */
    private boolean isAdAvailable() {
        if(!_customAudioAdSwitch) return false;
        try {
            if(_isAudioMediationOn) {
                Activity activity = Mediation.getInstance().getMActivity();
                int deviceVolume = DeviceInfo.getDeviceVolumePercentage(activity);
                new StringBuilder().append("mediation log: audioAds: isAdAvailable device volume comparison: ")
                        .append(deviceVolume).append(" ").append(_soundCheckLimit);
                if(deviceVolume > _soundCheckLimit) {
                    if(evtaVioMediation.isAdAvailable()) return true;
                    if(odeeoMediation.isAdAvailable()) return true;
                    // With the volume check passed, no fallback to Odeeo's own check below is
                    // made.
                    return false;
                }
            }
        }catch (Exception expOdeeo) {
            Analytics.logException(expOdeeo);
        }

        return odeeoMediation.isAdAvailable();
    }

    /**
     * The "cpmAverage" string is parsed as a double and handed to Odeeo. A parse failure is logged
     * and nothing is updated.
     */
    private void updateHistoricCPMAverage(MethodCall dartArguments)
    {
        if(!_customAudioAdSwitch) return;
        try {
            if(dartArguments.hasArgument("cpmAverage")) {
                String historicCPMAverage = (String) dartArguments.argument("cpmAverage");
                if(historicCPMAverage != null) {
                    odeeoMediation.setHistoricCpmAverage(Double.parseDouble(historicCPMAverage));
                }
            }
        }catch (Exception exp) {
            Analytics.logException(exp);
        }
    }

    /**
     * The retry happens at most once per armed showAd because the flag is cleared immediately.
     * "ars" equal to 1 retries with EvtaVio, and any other value retries with Odeeo. Every path
     * that shows nothing reports a view failure tagged ODEEO_MEDIATION.
     */
    public void checkAndRetryOnViewFail() {
        if(_retryOnLoadFailSwitch == 1 && shouldRetryOnEvtaVioLoadFail) {
            shouldRetryOnEvtaVioLoadFail = false;

            if(_evtavioRetrySwitch == 1) {
                Activity activity = Mediation.getInstance().getMActivity();

                if(evtaVioMediation.isAdAvailable()) {
                    evtaVioMediation.showAd(activity);
                }else {
                    // The final argument is false here, so it is true only on the path where the
                    // Odeeo retry found no ad.
                    Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, ODEEO_MEDIATION,"retry", false);
                }
            }else {
                if(odeeoMediation.isAdAvailable()) {
                    odeeoMediation.showAd();
                }else {
                    Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, ODEEO_MEDIATION,"retry", true);
                }
            }
        }else {
            // Reached when retries are disabled by "rlfs" or when no showAd armed a retry.
            Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, ODEEO_MEDIATION, "retry", false);
        }
    }

    /**
     * Segment C joins screen and puzzle, for example "home@12", and segment F is empty. The
     * four-argument overload puts an impression id there instead.
     */
    public void fireAdTracking(String networkName, String eventName, String adUnit) {
        String trackingPath = "ad_tracking_audio";
        String segmentationGroupA = "audio";
        String segmentationGroupB = eventName;
        String segmentationGroupC = _screenName + "@" + _puzzleNum;
        String segmentationGroupD = adUnit;
        String segmentationGroupE = networkName;
        String segmentationGroupF = "";

        Track.trackCounter(
                trackingPath,
                segmentationGroupA,
                segmentationGroupB,
                segmentationGroupC,
                segmentationGroupD,
                segmentationGroupE,
                segmentationGroupF,
                "",
                ""
        );
    }


    /**
     * Segment D joins sdk, screen and puzzle, for example "odeeo@home@12", and segment F is the
     * CPM as text, for example 0.5 gives "0.5".
     */
    public void fireILRDTracking(String sdk, String _mediation, String adUnit, String adNetwork, double cpm) {
        String trackingPath = "audio_ilrd";
        String segmentationGroupA = _mediation;
        String segmentationGroupB = "audio";
        String segmentationGroupC =  adUnit;
        String segmentationGroupD = sdk+"@"+_screenName+"@"+_puzzleNum;
        String segmentationGroupE = adNetwork;
        String segmentationGroupF = cpm+"";

        Track.trackCounter(
                trackingPath,
                segmentationGroupA,
                segmentationGroupB,
                segmentationGroupC,
                segmentationGroupD,
                segmentationGroupE,
                segmentationGroupF,
                "",
                ""
        );
    }

    /**
     * Only stores the values. They take effect the next time updateAdsEligibility runs.
     */
    public static void updateAdsEligibilityNative(boolean isEligible, int uiVariant) {
        if(!_customAudioAdSwitch) return;
        audioAdController._isEligible = isEligible;
        // Set directly, without the mediator update that updateUiVariant performs.
        audioAdController.uiVariant = uiVariant;
    }

    public static void showAdNative(String screenId, int puzzleNum, int uiVariant) {
        // -1 is what handleDartCall passes when "uiSwitch" is absent. Nothing is shown then, and
        // screen and puzzle keep their old values.
        if(uiVariant == -1) return;
        audioAdController._screenName = screenId;
        audioAdController._puzzleNum = puzzleNum;

        // Mediators are updated only when the variant changes.
        if(uiVariant != audioAdController.uiVariant) {
            audioAdController.updateUiVariant(uiVariant);
        }

        // The screen and puzzle are stored even when _customAudioAdSwitch makes showAd return
        // early.
        audioAdController.showAd();
    }

    public static boolean isAdAvailableNative() {
        return audioAdController.isAdAvailable();
    }

    public static void forceCloseAdNative() {
        audioAdController.forceCloseAd();
    }

    private void forceCloseAd() {
        if(!_customAudioAdSwitch) return;
        // Only Odeeo and EvtaVio placements are closed. InMobi and the default "" do nothing.
        switch (_placementNamePlaying) {
            case ODEEO_MEDIATION:
                odeeoMediation.forceCloseAd();
                break;
            case EVTAVIO_MEDIATION:
                evtaVioMediation.forceCloseAd(Mediation.getInstance().getMActivity());
                break;
            case INMOBI_MEDIATION:
                break;
            default:
                new StringBuilder().append("mediation log: audioAds: forceCloseAd: no case match found: ")
                        .append(_placementNamePlaying);
                break;
        }
    }


    public void handleActivityState(Activity activity, boolean becomesActive) {
        // Runs regardless of _customAudioAdSwitch.
        AdsGameSpecific.handleActivityStateForAudio(becomesActive);

        // EvtaVio gets lifecycle events only while mediation is on and it is the network playing.
        // In every other case Odeeo receives them.
        if(_isAudioMediationOn && _placementNamePlaying.equals(EVTAVIO_MEDIATION)) {
            evtaVioMediation.handleActivityState(becomesActive, activity);
        }else {
            odeeoMediation.handleActivityState(becomesActive);
        }
    }

    /**
     * The parameter shadows the field. Only an EvtaVio placement has an effect here: it destroys
     * the Odeeo ad.
     */
    public void forceDestroyAds(String _placementNamePlaying) {
        // The activity is fetched even for placements that do nothing.
        Activity activity = Mediation.getInstance().getMActivity();

        switch (_placementNamePlaying) {
            case ODEEO_MEDIATION:
                break;
            case EVTAVIO_MEDIATION:
                odeeoMediation.destroyAd(activity, true);
                break;
            case INMOBI_MEDIATION:
                break;
            default:
                new StringBuilder().append("mediation log: audioAds: forceDestroyAds: no case match found: ")
                        .append(_placementNamePlaying);
                break;
        }
    }

    public boolean isExpEligibleForAudioAdMediation(int audioAdPlanID, int variantID) {
        // Only zero ids are rejected, so negative ids count as eligible. For example (3, 0) gives
        // false and (3, 2) gives true.
        if(audioAdPlanID == 0 || variantID == 0) return false;
        return true;
    }

    public void fireAdTracking(String network, String eventName, String adUnit, String impressionId) {
        String trackingPath = "ad_tracking_audio";
        String segmentationGroupA = "audio";
        String segmentationGroupB = eventName;
        String segmentationGroupC = _screenName + "@" + _puzzleNum;
        String segmentationGroupD = adUnit;
        String segmentationGroupE = network;
        String segmentationGroupF = impressionId;

        Track.trackCounter(
                trackingPath,
                segmentationGroupA,
                segmentationGroupB,
                segmentationGroupC,
                segmentationGroupD,
                segmentationGroupE,
                segmentationGroupF,
                "",
                ""
        );
    }

    public void setCustomInitAudioAdsUserEligibility(boolean customInitAudioAdsUserEligibility) {
        // An instance method that writes the static switch, so the change affects the shared
        // instance and every static entry point.
        _customAudioAdSwitch = customInitAudioAdsUserEligibility;
    }

    public int getDestroyCount() {
        return _destroyCount;
    }

    /**
     * Reads through the shared instance, as updateAdsEligibilityNative writes it there.
     */
    public boolean getIsEligible() {
        return audioAdController._isEligible;
    }

    public int getUiVariant() {
        return uiVariant;
    }

    public void grantConsent() {
        // EvtaVio hears about consent only while mediation is on, so consent changed before a
        // successful status update never reaches it. Odeeo is always told.
        if(_isAudioMediationOn) {
            evtaVioMediation.updateConsentStatus(true);
        }

        odeeoMediation.updateConsentStatus(true);
    }

    public void revokeConsent() {
        if(_isAudioMediationOn) {
            evtaVioMediation.updateConsentStatus(false);
        }

        odeeoMediation.updateConsentStatus(false);
    }

    /**
     * The result stays true for every method except "isAdAvailable" and for any exception. It is
     * false only when "methodName" is missing, or when availability is false. All arguments arrive
     * as strings and are parsed here.
     */
    public boolean handleDartCall(MethodCall dartArguments) {
        boolean result = true;
        try {
            String methodName = (String)dartArguments.argument("methodName");
            if(methodName==null) {
                return false;
            }
            switch( methodName ) {
                case "updateMediationStatus":
                    updateMediationStatus(dartArguments);
                    break;
                case "historicCPMAverage":
                    updateHistoricCPMAverage(dartArguments);
                    break;
                case "updateOdeeoAdsEligibilityNative":
                    // Defaults to not eligible with variant 0 when the arguments are absent.
                    boolean isEligible = false;
                    int uiVariant = 0;
                    if(dartArguments.hasArgument("isEligible")) {
                        String strIsEligible = (String) dartArguments.argument("isEligible");
                        if(strIsEligible != null) {
                            // Boolean.parseBoolean gives true only for "true" in any letter case,
                            // so "1" counts as false.
                            isEligible = Boolean.parseBoolean(strIsEligible);
                        }
                    }
                    if(dartArguments.hasArgument("uiVariant")) {
                        String strUiVariant = (String) dartArguments.argument("uiVariant");
                        if(strUiVariant != null) {
                            uiVariant = Integer.parseInt(strUiVariant);
                        }
                    }
                    updateAdsEligibilityNative(isEligible, uiVariant);
                    break;
                case "sendNoMediationStatus":
                    // Only the flag is cleared. The stored "sis" map remains but is ignored, so
                    // updateAdsEligibility takes its Odeeo-only branch.
                    _isAudioMediationOn = false;

                    if(UidIntegration.getUidIntegrationObj().shouldWaitForUidToken()) {
                        Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(true);
                    }else {
                        audioAdController.updateAdsEligibility();
                    }
                    break;
                case "showAd":
                    String screenId = "";
                    // Without "puzzleNum" the stored puzzle becomes -1. Without "uiSwitch" the -1
                    // variant makes showAdNative return.
                    int puzzleNum = -1;
                    int uiVariant_showAd = -1;

                    if(dartArguments.hasArgument("screenName")) {
                        String screenIdLocal = (String) dartArguments.argument("screenName");
                        if(screenIdLocal != null) {
                            screenId = screenIdLocal;
                        }
                    }

                    if(dartArguments.hasArgument("puzzleNum")) {
                        String puzzleNumLocal = (String) dartArguments.argument("puzzleNum");
                        if(puzzleNumLocal != null) {
                            puzzleNum = Integer.parseInt(puzzleNumLocal);
                        }
                    }

                    if(dartArguments.hasArgument("uiSwitch")) {
                        String uiSwitchLocal = (String) dartArguments.argument("uiSwitch");
                        if(uiSwitchLocal != null) {
                            uiVariant_showAd = Integer.parseInt(uiSwitchLocal);
                        }
                    }

                    showAdNative(screenId, puzzleNum, uiVariant_showAd);
                    break;
                case "isAdAvailable":
                    // The only case whose return value reflects the call's outcome.
                    result = isAdAvailableNative();
                    break;
                case "forceCloseAudioAd":
                    forceCloseAdNative();
                    break;
                default:
                    break;
            }

        }catch (Exception exp) {
            Analytics.logException(exp);
        }

        return result;
    }

    /**
     * Sends Flutter a wrapper whose "impressionInfo" is the inner object as a string, for example
     * {"placementType":"evtavio","revenue":0.4}. The ads SDK call always labels the impression
     * "odeeo", whatever mediationNetwork is.
     */
    public void makeDartCallToUpdateCPMInHistoricData(String mediationNetwork, double cpm) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("placementType", mediationNetwork);
            jsonObject.put("revenue", cpm);

            JSONObject finalJsonObject = new JSONObject();
            finalJsonObject.put("route", "mediation");
            finalJsonObject.put("action", "onImpressionReceived");
            finalJsonObject.put("impressionInfo", jsonObject.toString());
            FlutterBridge.sendDataToFlutterModule(finalJsonObject.toString(), false);

            Mediation.getInstance().getFeatureController().getAdsSdk().onImpressionReceived(
                    "odeeo",
                    6,
                    6,
                    2,
                    cpm
            );
        }catch (Exception exp) {
            Analytics.logException(exp);
        }
    }

    /**
     * Adds the audio mediation info to the given object as a JSON string, not a nested object, and
     * returns the same object.
     */
    public JSONObject getSessionData(JSONObject sessionData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("audioMediationInit", AdsGameSpecific.getIsAudioAdsMediationEnabled());
            jsonObject.put("audioMediationRuntime", AdsGameSpecific.loadAudioAdMediationRuntime());

            sessionData.put("audioMediationInfo", jsonObject.toString());
        }catch (Exception exp) {
            Analytics.logException(exp);
        }

        return sessionData;
    }

    public String getScreenName() {
        return _screenName;
    }

    public int getPuzzleNum() {
        return _puzzleNum;
    }

    /**
     * Values equal to the name constants steer forceCloseAd and handleActivityState, and any other
     * value matches no network.
     */
    public void setPlacementNamePlaying(String placementNamePlaying) {
        _placementNamePlaying = placementNamePlaying;
    }
}
