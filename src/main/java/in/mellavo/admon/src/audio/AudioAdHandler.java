/*
 * Routes audio-ad calls from Dart to one of two back ends, picked on every call by
 * isAudioAdsCachingEnabled. One is the AudioAdController static API; the other is the audio
 * controller held by DecisionMaker, which works with the Odeeo and EvtaVio wrappers.
 * handleDartCall reads a "methodName" argument and dispatches to the static methods, which all act
 * on one shared instance. That instance keeps the eligibility flag and UI variant used only by the
 * caching back end. The static customAudioAdSwitch gates eligibility updates and initialization on
 * both back ends.
 */
package in.mellavo.admon.src.audio;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching;
import in.mellavo.admon.audio.evtaVioAds.EvtaVioAds;
import in.mellavo.admon.audio.odeeo.OdeeoAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.common.Analytics;

public class AudioAdHandler {
    /**
     * Created eagerly, so the static methods can use it without going through getAudioAdHandler;
     * instance methods also read and write this field rather than this.
     */
    private static AudioAdHandler audioAdHandler = new AudioAdHandler();

    /**
     * Static, so a false value set by setCustomInitAudioAdsUserEligibility makes every later
     * updateAdsEligibilityNative call a no-op until it is set true again.
     */
    private static boolean customAudioAdSwitch = true;

    /**
     * These two fields are written only when caching is enabled; on the other back end
     * AudioAdController keeps its own copies.
     */
    private boolean isEligible = false;
    private int uiVariant = 0;
    public static void forceCloseAdNative() {
        if(!audioAdHandler.isAudioAdsCachingEnabled()){
            AudioAdController.forceCloseAdNative();
        }else{
            DecisionMaker.getInstance().getAudioController().forceCloseAd();
        }
    }

    /**
     * Lazily recreates the instance only if the field is null, which the eager initializer
     * normally prevents.
     */
    public static AudioAdHandler getAudioAdHandler() {
        if(audioAdHandler == null){
            audioAdHandler = new AudioAdHandler();
        }
        return audioAdHandler;
    }

    public static boolean isAdAvailableNative() {
        if(!audioAdHandler.isAudioAdsCachingEnabled()){
            return AudioAdController.isAdAvailableNative();
        }else{
            return DecisionMaker.getInstance().getAudioController().isAnyAdAvailable();
        }
    }

    /**
     * Returns an int rather than a boolean, where 1 means either back end considers the user
     * eligible. For example, cached isEligible false with the controller reporting true still
     * gives 1.
     */
    public static int isFeatureOnForTheUser() {
        if (audioAdHandler.isEligible ||
                AudioAdController.getAudioAdControllerInstance().getIsEligible()) {
            return 1;
        }
        return 0;
    }

    public static void showAdNative(String screenName, int puzzleNum, int overrideUiVariant) {
        new StringBuilder().append("mediation log: audioAds: AudioAdHandler: show call for audio ads" +
                " overrideUiVaraint = ").append(overrideUiVariant);

        if(!audioAdHandler.isAudioAdsCachingEnabled()){
            AudioAdController.showAdNative(screenName, puzzleNum, overrideUiVariant);
        }else{
            // A variant of -1, which is handleDartCall's default when "uiSwitch" is absent,
            // returns without showing an ad and without firing the failure callback.
            if(overrideUiVariant == -1){
                return;
            }

            if(overrideUiVariant != audioAdHandler.uiVariant){
                audioAdHandler.updateUiVariant(overrideUiVariant);
            }

            // Both SDK wrappers get the current variant before any show attempt, even when it did
            // not change.
            OdeeoAds.INSTANCE.updateUiVariant(audioAdHandler.uiVariant);
            EvtaVioAds.INSTANCE.updateUiVariant(audioAdHandler.uiVariant);

            boolean isAnyAdAvailable = DecisionMaker.getInstance().getAudioController().showAnyAdAvailable();

            // No ad from either network is reported to the game as a view failure with zero and
            // empty values.
            if(!isAnyAdAvailable){
                Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0,"","", false);
            }
        }
    }

    public static void updateAdsEligibilityNative(boolean isEligible, int uiVariant) {
        new StringBuilder().append("mediation log: audioads: AudioAdHandler: updateAdsEligibilityNative " +
                "isEligible = ").append(isEligible)
                .append(" uiVariant = ").append(uiVariant);

        if(customAudioAdSwitch == false){
            return;
        }

        if(!audioAdHandler.isAudioAdsCachingEnabled()){
            AudioAdController.updateAdsEligibilityNative(isEligible, uiVariant);
        }else{
            audioAdHandler.isEligible = isEligible;
            audioAdHandler.uiVariant = uiVariant;
        }
    }

    private void updateUiVariant(int uiVariant){
        audioAdHandler.uiVariant = uiVariant;
        OdeeoAds.INSTANCE.updateUiVariant(uiVariant);
        EvtaVioAds.INSTANCE.updateUiVariant(uiVariant);
    }

    public boolean handleDartCall(MethodCall call) {

        // This checks only the feature flag, not the user-phase limit. So with the feature on but
        // limited ad types at 1 or more, dispatch still happens here and each static method then
        // falls back to AudioAdController.
        if (!AudioAdsCaching.INSTANCE.getIsFeatureEnabled()) {
            return AudioAdController.getAudioAdControllerInstance().handleDartCall(call);
        }

        boolean returnBool = false;
        try{
            String methodName = call.argument("methodName");
            // Only "isAdAvailable" sets the return value. Every other case, an unknown name, or a
            // missing name returns false.
            if (methodName == null) {
                return false;
            }
            switch (methodName) {
                case "isAdAvailable":{
                    returnBool = isAdAvailableNative();
                    break;
                }
                case "forceCloseAudioAd":{
                    forceCloseAdNative();
                    break;
                }
                case "showAd": {
                    String screenName = "";
                    int puzzleNum = -1;
                    int audioUiVariant = -1;

                    if (call.hasArgument("screenName")) {
                        String screenNameArgument = call.argument("screenName");
                        if (screenNameArgument != null) {
                            screenName = screenNameArgument;
                        }
                    }

                    // Numeric arguments arrive as strings. A non-numeric value makes parseInt
                    // throw, which the catch below logs, and the ad is then not shown.
                    if (call.hasArgument("puzzleNum")) {
                        String puzzleNumArgument = call.argument("puzzleNum");
                        if (puzzleNumArgument != null) {
                            puzzleNum = Integer.parseInt(puzzleNumArgument);
                        }
                    }

                    if (call.hasArgument("uiSwitch")) {
                        String audioUiVariantArgument = call.argument("uiSwitch");
                        if (audioUiVariantArgument != null) {
                            audioUiVariant = Integer.parseInt(audioUiVariantArgument);
                        }
                    }

                    AudioAdHandler.showAdNative(screenName, puzzleNum, audioUiVariant);
                    break;
                }
                // While a UID token is awaited, initialization is deferred by marking the Odeeo
                // SDK init as pending rather than calling updateAdsEligibility now.
                case "sendNoMediationStatus":{
                    if (UidIntegration.getUidIntegrationObj().shouldWaitForUidToken()) {
                        Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(true);
                    } else {
                        updateAdsEligibility();
                    }
                    break;
                }
                case "updateOdeeoAdsEligibilityNative":{
                    boolean isEligible = false;
                    int uiVariant = 0;

                    if (call.hasArgument("isEligible")) {
                        String isEligibleArgument = call.argument("isEligible");
                        if (isEligibleArgument != null) {
                            isEligible = Boolean.parseBoolean(isEligibleArgument);
                        }
                    }

                    if (call.hasArgument("uiVariant")) {
                        String uiVariantArgument = call.argument("uiVariant");
                        if (uiVariantArgument != null) {
                            uiVariant = Integer.parseInt(uiVariantArgument);
                        }
                    }
                    AudioAdHandler.updateAdsEligibilityNative(isEligible, uiVariant);
                    break;
                }
                case "updateMediationStatus":{
                    if (UidIntegration.getUidIntegrationObj().shouldWaitForUidToken()) {
                        Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(true);
                    } else {
                        updateAdsEligibility();
                    }
                    break;
                }
            }
        }catch (Exception e){
            // Any exception in argument parsing or dispatch is only logged, and the method returns
            // whatever returnBool held at that moment.
            in.mellavo.common.Analytics.logException(e);
        }
        return returnBool;
    }

    /**
     * True only when the caching feature is on and DecisionMaker reports fewer than one user-phase
     * limited ad type. For example, a limit of 0 gives true and a limit of 1 gives false.
     */
    public boolean isAudioAdsCachingEnabled() {
        if (AudioAdsCaching.INSTANCE.getIsFeatureEnabled()
                && DecisionMaker.getInstance().getUserPhaseLimitedAdTypes() < 1) {
            return true;
        }
        return false;
    }

    /**
     * Sets the shared switch and mirrors it into AudioAdController, so both back ends apply the
     * same gate.
     */
    public void setCustomInitAudioAdsUserEligibility(boolean isFeatureOn) {
        new StringBuilder().append("mediation log: audioads: AudioAdHandler: setting CustomAudioAdsSwitch = ")
                .append(isFeatureOn);
        customAudioAdSwitch = isFeatureOn;
        AudioAdController.getAudioAdControllerInstance()
                .setCustomInitAudioAdsUserEligibility(isFeatureOn);
    }

    public void updateAdsEligibility() {
        new StringBuilder().append("mediation log: audioAds: AudioAdHandler: customAudioAdSwitch = ")
                .append(customAudioAdSwitch)
                .append(" isEligible = ").append(isEligible);

        if (!audioAdHandler.isAudioAdsCachingEnabled()) {
            AudioAdController audioAdController = AudioAdController.getAudioAdControllerInstance();
            audioAdController.updateAdsEligibility();
        } else {
            // On the caching path, initialization runs on a new background thread and only when
            // the switch is on and the cached eligibility is true; otherwise nothing is started.
            if (customAudioAdSwitch == true && isEligible) {
                new Thread(() -> {
                    DecisionMaker.getInstance().getAudioController().initialize();
                }).start();
            }
        }
    }
}
