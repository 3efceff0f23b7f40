/*
 * Runs a cross-promotion ad lifecycle between a host-supplied PsXpromoAdsInterface and a Flutter
 * module. adRequest is the entry point: until Flutter answers "initComplete", it only stores the
 * interface and sends an init message, and after that it sends ad requests. Flutter's replies come
 * back through handleDartCall, which sets the initialised and creatives-available flags and
 * forwards each event to the stored interface. showAd and canShowPSXpromoAds gate display on the
 * feature being active, initialisation and creative availability.
 */
package in.mellavo.common;

import io.flutter.plugin.common.MethodCall;

import android.net.Uri;

import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PsXpromoAdsManager {
    /**
     * Changed only by "creativeStatusUpdate" messages from Flutter.
     */
    private static boolean arePSXpromoAdsCreativesAvailable = false;
    /**
     * This is the single shared callback target, replaced on each init attempt. Every
     * handleDartCall case except creativeStatusUpdate returns early while it is null.
     */
    private static PsXpromoAdsInterface psXpromoWrapperObj;
    private static final String PS_XPROMO_ADS_FLUTTER_CONTROLLER = "PSXpromoAds";
    private static final String PS_XPROMO_ADS_FLUTTER_ACTION_INIT = "init";
    private static final String PS_XPROMO_ADS_FLUTTER_ACTION_ON_AD_REQUEST = "adRequest";
    private static final String PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT = "showPlacement";
    /**
     * Set true only when Flutter sends "initComplete", and nothing here resets it.
     */
    private static boolean isInitialised = false;


    /**
     * adRequest calls this on every request until initialisation completes, so each such request
     * re-sends the init message and may replace the stored interface.
     */
    private static void initialisePSXpromoAds(PsXpromoAdsInterface psXpromoPassedObj) {

        // A null argument keeps the previously stored interface, reports the failure through it,
        // and then carries on with it.
        if (psXpromoPassedObj != null) {
            psXpromoWrapperObj = psXpromoPassedObj;
        } else {
            psXpromoWrapperObj.onInitFailed("Object reference is null");
        }

        // When the feature is inactive, the failure is reported and nothing is sent to Flutter.
        if (!isFeatureActive()) {
            psXpromoWrapperObj.onInitFailed("Feature not active");
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            obj.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_INIT);
            // The interface's client id goes out as "platform" and its environment as "env",
            // beside the tablet, LAT and ad id values and two allow flags.
            obj.put("platform", psXpromoWrapperObj.getClientId());
            obj.put("isTablet", psXpromoWrapperObj.isTablet());
            obj.put("hostGameId", psXpromoWrapperObj.getGameId());
            obj.put("env", psXpromoWrapperObj.getEnvironment());
            obj.put("isLAT", psXpromoWrapperObj.isLat());
            obj.put("adId", psXpromoWrapperObj.getAdId());
            obj.put("allowInstalledApps", psXpromoWrapperObj.allowInstalledApps());
            obj.put("allowInternalToasters", psXpromoWrapperObj.allowToasters());

        } catch (Exception e) {
            // A failed put is reported, yet the message is still sent with whatever fields were
            // added before the failure.
            psXpromoWrapperObj.onInitFailed("Exception caused while sending init data : "+ e);

        }

        FlutterBridge.sendDataToFlutterModule(obj.toString(), false);

    }

    /**
     * Package-private. It needs both a stored interface and that interface's own isFeatureActive
     * answer.
     */
    static boolean isFeatureActive() {
        if (psXpromoWrapperObj != null && psXpromoWrapperObj.isFeatureActive())
            return true;

        return false;
    }

    /**
     * The parameter shadows the static field and is used only before initialisation. Afterwards
     * the stored interface stays in effect and the argument is ignored.
     */
    static public void adRequest(PsXpromoAdsInterface psXpromoWrapperObj) {
        // For example, the first call sends "init" and returns, Flutter later answers
        // "initComplete", and the next call sends "adRequest".
        if(!isInitialised) {
            initialisePSXpromoAds(psXpromoWrapperObj);
            return;
        }
        JSONObject obj = new JSONObject();

        try {
            obj.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            obj.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_ON_AD_REQUEST);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(obj.toString(), false, false);
    }

    static public boolean canShowPSXpromoAds(){
        return (isFeatureActive() && isInitialised && arePSXpromoAdsCreativesAvailable);
    }

    static public void showAd(){

        // The checks run in this order, so the reason passed to onAdDisplayFailed names the first
        // unmet condition.
        if(!isFeatureActive()){
            psXpromoWrapperObj.onAdDisplayFailed("Feature not eligible");
            return;
        }

        if(!isInitialised){
            psXpromoWrapperObj.onAdDisplayFailed("Feature not initialised");
            return;
        }

        if(!arePSXpromoAdsCreativesAvailable){
            psXpromoWrapperObj.onAdDisplayFailed("Ads not loaded");
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            obj.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT);

        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(obj.toString(), false, false);

    }

    /**
     * Returns an empty string when dataObj lacks "gameId" or its value can't be read.
     */
    private static String getGameIdFromArguments( JSONObject dataObj){
        String gameId = "";
        if(dataObj.has("gameId")){
            try {
                gameId = dataObj.getString("gameId");
            }catch (Exception e){

            }
        }
        return gameId;
    }


    static public void handleDartCall(MethodCall argumentSource) {
        String action = "";
        if(argumentSource.hasArgument("method")) {
            action = (String) argumentSource.argument("method");

        }


        JSONObject dataObj = null;
        if(argumentSource.hasArgument("args")) {
            String dataStr = (String) argumentSource.argument("args");
            // The args string is URL-decoded before parsing, and malformed JSON leaves dataObj
            // null.
            dataStr = Uri.decode(dataStr);
            try {
                dataObj = new JSONObject(dataStr);
            } catch (Exception e) {
                dataObj =null;
            }
        }

        String gameIdFromFlutter = "";
        // This reason is used when "displayFailed" carries no readable "failureReason".
        String failureCause = "unknown";
        switch (action) {
            case "initComplete":
                if(psXpromoWrapperObj == null){
                    return;
                }
                isInitialised = true;
                psXpromoWrapperObj.onInitSuccess();
                break;

            case "adRequested":
                if(psXpromoWrapperObj == null){
                    return;
                }
                // Game id lists arrive as one comma-separated string. Splitting with limit -1
                // keeps empty entries, so "12,,34," gives four elements, two of them empty.
                if(dataObj.has("gameIds")){
                    try {
                        String gameIds = dataObj.getString("gameIds");
                        String[] gameIdsArray = gameIds.split(",", -1);
                        psXpromoWrapperObj.onAdRequested(gameIdsArray);

                    }catch (Exception e){

                    }
                }
                break;

            case "adLoaded":
                if(psXpromoWrapperObj == null){
                    return;
                }
                // The loaded and failed lists use the same comma-separated format under their own
                // keys, and a read failure silently skips the callback.
                if(dataObj.has("creativesDownloaded")){
                    try {
                        String gameIds = dataObj.getString("creativesDownloaded");
                        String[] gameIdsArray = gameIds.split(",", -1);
                        psXpromoWrapperObj.onAdLoaded(gameIdsArray);

                    }catch (Exception e){

                    }
                }
                break;

            case "adLoadFailed":
                if(psXpromoWrapperObj == null){
                    return;
                }
                if(dataObj.has("creativesFailed")){
                    try {
                        String gameIds = dataObj.getString("creativesFailed");
                        String[] gameIdsArray = gameIds.split(",", -1);
                        psXpromoWrapperObj.onAdLoadFailed(gameIdsArray);

                    }catch (Exception e){

                    }
                }
                break;


            case "displaySuccess":
                if(psXpromoWrapperObj == null){
                    return;
                }

                gameIdFromFlutter = getGameIdFromArguments(dataObj);

                psXpromoWrapperObj.onAdDisplayed(gameIdFromFlutter);
                break;

            case "displayFailed":
                if(psXpromoWrapperObj == null){
                    return;
                }
                if(dataObj.has("failureReason")){
                    try {
                        failureCause = dataObj.getString("failureReason");
                    }catch (Exception e){
                        failureCause = "unknown";
                    }
                }
                psXpromoWrapperObj.onAdDisplayFailed(failureCause);
                break;

            case "adClicked":
                if(psXpromoWrapperObj == null){
                    return;
                }


                gameIdFromFlutter = getGameIdFromArguments(dataObj);
                // The click source stays empty when it is missing or unreadable.
                String clickSource = "";
                if(dataObj.has("clickSource")){

                    try {
                        clickSource = dataObj.getString("clickSource");
                    }catch (Exception e){

                    }
                }

                psXpromoWrapperObj.onAdClicked(clickSource,gameIdFromFlutter);
                break;

            case "closeRewardedVideo":
                if(psXpromoWrapperObj == null){
                    return;
                }

                gameIdFromFlutter = getGameIdFromArguments(dataObj);

                psXpromoWrapperObj.onAdClose(gameIdFromFlutter);
                break;
            case "grantVideoReward":
                if(psXpromoWrapperObj == null){
                    return;
                }

                gameIdFromFlutter = getGameIdFromArguments(dataObj);

                // A granted reward reports the close first and then the reward, both with the same
                // game id.
                psXpromoWrapperObj.onAdClose(gameIdFromFlutter);
                psXpromoWrapperObj.onRewardGranted(gameIdFromFlutter);
                break;

            case "creativeStatusUpdate":

                // Unlike the other cases, this one needs no stored interface. A status that isn't
                // a boolean sets availability to false, and a missing key leaves it unchanged.
                if(dataObj.has("status")){
                    try {
                        arePSXpromoAdsCreativesAvailable = dataObj.getBoolean("status");
                    }catch (Exception e){
                        arePSXpromoAdsCreativesAvailable = false;
                    }
                }
                break;
        }
    }

}
