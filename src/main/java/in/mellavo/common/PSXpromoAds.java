/*
 * Connects a cross-promotion ad feature between the host game, a Flutter module and JS callbacks,
 * using static state. setEligibleForPSXpromoAdsVariables stores eligibility and a tracking string
 * taken from JSON. initialisePSXpromoAds, onAppResume and showPlacement send route/action JSON
 * messages to Flutter through FlutterBridge. handleDartCall receives Flutter's replies and either
 * forwards them to JS callbacks or records whether creatives are available. canShowPSXpromoAds
 * needs both the eligibility flag and an "initComplete" reply that reports creatives.
 */
package in.mellavo.common;

import io.flutter.plugin.common.MethodCall;

import android.net.Uri;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSXpromoAds {
    /**
     * Set only by an "initComplete" Dart call that carries "creativesAvailable".
     */
    static public boolean arePSXpromoAdsCreativesAvailable = false;
    static public boolean eligibleForPSXpromoAds = false;
    static public String phylumForTracking= "";


    static public String PS_XPROMO_ADS_FLUTTER_CONTROLLER = "PSXpromoAds";
    static public String PS_XPROMO_ADS_FLUTTER_ACTION_INIT = "init";
    static public String PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME = "onAppResume";
    static public String PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT = "showPlacement";

    static public boolean checkIfOnlyRewardedVideosReq(String[] adsRequired){
        boolean adsRequirementCheck = false;
        return adsRequirementCheck;
    }

    /**
     * Expects a boolean "eligibleForPSXpromoAds" and a string "phylumForTracking". Any failure is
     * swallowed, and if only the second read fails, the eligibility flag is already updated.
     */
    static public void setEligibleForPSXpromoAdsVariables(String jsonData) {
        try {
            JSONObject obj = new JSONObject(jsonData);
            eligibleForPSXpromoAds = obj.getBoolean("eligibleForPSXpromoAds");
            phylumForTracking = obj.getString("phylumForTracking");
        }catch (Exception e){

        }
    }
    static public boolean canShowPSXpromoAds(){
        return eligibleForPSXpromoAds && arePSXpromoAdsCreativesAvailable;
    }

    static public void initialisePSXpromoAds(String jsonData){

        // The host game id and platform are fixed here, and the game id is sent as a string.
        int gameId = 41;
        int platformId = 0;
        JSONObject obj = new JSONObject();
        try {

            // If parsing or any read fails, the exception is swallowed and the message is still
            // sent with the fields added so far, which is an empty object when parsing itself
            // fails.
            JSONObject jsonDataObj = new JSONObject(jsonData);
            boolean isStaging = jsonDataObj.getBoolean("isStaging");
            boolean isLAT = jsonDataObj.getBoolean("isLAT");
            String adId = jsonDataObj.getString("adId");

            obj.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            obj.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_INIT);
            obj.put("platform", platformId);
            obj.put("isTablet", Util.isTablet());
            obj.put("hostGameId", String.valueOf(gameId));
            obj.put("isStaging", isStaging);
            obj.put("isLAT", isLAT);
            obj.put("adId", adId);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(obj.toString(), false);

    }

    static public void onAppResume(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            obj.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(obj.toString(), false, false);
    }



    static public void showPlacement(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            obj.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT);
            // Sends the string stored by setEligibleForPSXpromoAdsVariables, which stays empty if
            // that call never succeeded.
            obj.put("phylumString", phylumForTracking);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(obj.toString(), false, false);
    }

    static public void grantVideoReward() {
        // The mediation success hook runs before the reward grant callback.
        Util.sendJSCallBack("mediationObj.afterSuccessfulViewOfPSXpromoAds", "");
        Util.sendJSCallBack("psXpromoAdsObj.grantVideoReward", "");
    }

    static public void rewardedVideoClosed() {

        Util.sendJSCallBack("psXpromoAdsObj.rewardedVideoClosed", "");
    }

    static public void handleDartCall(MethodCall argumentSource) {
        // When "method" is absent the action stays empty, so no case matches and nothing happens.
        String action = "";
        if(argumentSource.hasArgument("method")) {
            action = (String) argumentSource.argument("method");

        }


        JSONObject dataObj = null;
        if(argumentSource.hasArgument("args")) {
            String dataStr = (String) argumentSource.argument("args");
            // The args string is URL-decoded before JSON parsing, and malformed JSON leaves
            // dataObj null.
            dataStr = Uri.decode(dataStr);
            try {
                dataObj = new JSONObject(dataStr);
            } catch (Exception e) {
                dataObj =null;
            }
        }
        String gameIdToRedirectTo = "";
        boolean isIncentCreativesAvailable;

        switch (action) {
            case "redirectToStore":
                if(dataObj.has("gameIdToRedirectTo")){
                    try {
                        gameIdToRedirectTo = dataObj.getString("gameIdToRedirectTo");
                    }catch (Exception e){

                    }
                }
                // The callback is sent even when the key is missing, with an empty game id.
                GameSpecific.sendCallBack("psXpromoAdsObj.redirectToStoreUsingGameId", gameIdToRedirectTo);
                break;


            case "closeRewardedVideo":
                rewardedVideoClosed();
                break;

            case "grantVideoReward":
                grantVideoReward();
                break;

            case "initComplete":
                // Without this key the availability flag keeps its previous value, and a value
                // that isn't a boolean sets it to false.
                if(dataObj.has("creativesAvailable")){
                    try {
                        isIncentCreativesAvailable = dataObj.getBoolean("creativesAvailable");
                    }catch (Exception e){
                        isIncentCreativesAvailable = false;
                    }
                    arePSXpromoAdsCreativesAvailable=isIncentCreativesAvailable;
                }

                break;
        }
    }

}
