/*
 * Gathers third-party user ids for ad request enrichment and hands them to the MobileFuse SDK.
 * initialize checks CMP status, the email, consent, the experiment runtimes and LAT status. It
 * then loads ids saved in SharedPreferences and asks the InMobi unified id service for fresh ones,
 * first initializing the InMobi SDK on the UI thread if needed. Fetched ids are keyed by source
 * into enrichmentIds, and the id5 envelope is decoded before the map is sent to networks and
 * saved. An SDK init failure and a fetch failure each get one retry after five seconds.
 */
package in.mellavo.admon.src.feature.RequestEnrichment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.inmobi.sdk.InMobiSdk;
import com.inmobi.unifiedId.InMobiUnifiedIdService;
import com.inmobi.unifiedId.InMobiUserDataModel;
import com.inmobi.unifiedId.InMobiUserDataTypes;
import com.mobilefuse.sdk.MobileFuseTargetingData;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.Track;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestEnrichment{

    /**
     * Set by initialize from the game callback. generateIds hashes it with SHA-256 before passing
     * it on.
     */
    private String userEmail = "";
     /**
      * Maps the short keys from getIdKey (id5, li, ep, lr) to the id object for that source. It
      * starts empty, may be replaced by the saved copy, and fetched ids add to it or overwrite its
      * entries.
      */
     JSONObject enrichmentIds = new JSONObject();
      /**
       * Each retry flag allows one delayed retry for the life of this object, since nothing sets
       * them back to false.
       */
      private boolean idGenerateRetry = false;
     private boolean inmobiInitRetry = false;
     /**
      * Set only after initialize passes every check; sendEnrichmentIdToNetworks does nothing while
      * it is false.
      */
     private boolean requestEnrichmentFeatureEnabled = false;
     public final RequestEnrichmentRuntimes requestEnrichmentRuntimes = new RequestEnrichmentRuntimes();

    /**
     * Each eligible key sends one id to MobileFuse under a fixed source domain, and keys with no
     * stored entry are skipped. An entry missing its field throws, which stops the remaining keys;
     * the exception is logged.
     */
    private void addIdsToMobileFuse(String[] eligibleIdList){
        try{
            if(eligibleIdList.length == 0){
                return;
            }
            for(String key: eligibleIdList){
                switch(key){
                    case "id5":
                        if(enrichmentIds.has("id5")){
                            // The id5 entry holds the object decoded by decodeID5Value, so its id
                            // is read from universal_uid rather than envelope. If universal_uid is
                            // missing, nothing is sent and no error is raised.
                            JSONObject id5Object= (JSONObject) enrichmentIds.get("id5");
                            if(id5Object.has("universal_uid")){
                                MobileFuseTargetingData.setExtendedUserId("id5-sync.com", id5Object.getString("universal_uid"));
                            }
                        }
                        break;
                    case "ep":
                        if(enrichmentIds.has("ep")){
                            JSONObject epObject= (JSONObject) enrichmentIds.get("ep");
                            MobileFuseTargetingData.setExtendedUserId("pubcid.org", epObject.getString("envelope"));
                        }
                        break;
                    case "lr":
                        if(enrichmentIds.has("lr")){
                            JSONObject lrObject= (JSONObject) enrichmentIds.get("lr");
                            MobileFuseTargetingData.setExtendedUserId("liveramp.com", lrObject.getString("envelope"));
                        }
                        break;
                    case "li":
                        if(enrichmentIds.has("li")){
                            JSONObject liObject= (JSONObject) enrichmentIds.get("li");
                            MobileFuseTargetingData.setExtendedUserId("liveintent.com", liObject.getString("envelope"));
                        }
                        break;
                }
            }
        }catch(Exception e){
            Analytics.logException(e);
        }

    }

    /**
     * Accepts ufids either as a JSONArray or as any value whose string form parses as one.
     * Otherwise the error is logged and the map is left as it was.
     */
    private void buildIdMap(JSONObject responseJson){
        try{
            if (responseJson == null || responseJson.length() == 0) return;
            if(!responseJson.has("ufids")) return;

            Object ufidsObject = responseJson.get("ufids");
            JSONArray ufidsArray;

            if(ufidsObject instanceof JSONArray){
               ufidsArray = (JSONArray) ufidsObject;
            }else{
                try{
                    ufidsArray = new JSONArray(ufidsObject.toString());
                }catch(JSONException e){
                    Analytics.logException(e);
                    return;
                }
            }

            for(int i=0; i < ufidsArray.length(); i++){
                JSONObject ufidObject = ufidsArray.getJSONObject(i);
                // An entry is kept only if it has src, envelope and expiry and its src is
                // recognized by getIdKey. Later entries with the same key overwrite earlier ones,
                // and keys absent from the response keep their old values.
                if(ufidObject.has("src")&&ufidObject.has("envelope")&&ufidObject.has("expiry")){
                    String idKey = getIdKey(ufidObject.getString("src"));
                    if(!idKey.isEmpty()){
                        enrichmentIds.put(idKey, ufidObject);
                    }
                }
            }

            // Decoding runs before sending, so MobileFuse gets the id5 universal_uid. Saving runs
            // last, so the stored copy is already decoded.
            decodeID5Value();
            // The label joins the presence of lr, ep, id5 and li in that order. For example,
            // holding only lr and id5 gives true@false@true@false.
            Track.trackCounter("ad_tracking_id", "request_enrichment", "fetch", "new", enrichmentIds.has("lr") +"@"+ enrichmentIds.has("ep") +"@"+ enrichmentIds.has("id5")+"@"+enrichmentIds.has("li"), "", "", "", "");
            sendEnrichmentIdToNetworks();
            saveEnrichmentIds();
        }catch(Exception e){
            // a malformed response leaves the previous ids in place
        }
    }

    /**
     * Replaces the id5 entry with the JSON object found by Base64-decoding its envelope as UTF-8
     * text, which drops the entry's src and expiry. Any decode or parse error is logged and leaves
     * the entry unchanged, since the put comes last.
     */
    private void decodeID5Value(){
        if(enrichmentIds == null || !enrichmentIds.has("id5")){
            return;
        }
        try{
            JSONObject id5Details= (JSONObject) enrichmentIds.get("id5");
            String id5Base64Value = id5Details.getString("envelope");

            byte[] decodedBytes = Base64.getDecoder().decode(id5Base64Value);
            String decodedValue = new String(decodedBytes, StandardCharsets.UTF_8);
            JSONObject finalId5Object = new JSONObject(decodedValue);

            enrichmentIds.put("id5", finalId5Object);
        }catch(Exception e){
            Analytics.logException(e);
        }
    }

    private void generateEnrichmentIds(){
        // Ids are fetched only once the InMobi SDK is up. Otherwise initialization runs first, and
        // its success callback calls generateIds.
        if (! InMobiSdk.isSDKInitialized()){
            initializeInmobiSdk();
        }else{
            generateIds();
        }
    }

    private void generateIds()  {
        String hashedEmail = MediationUtil.getSha256HashedEncodedEmail(this.userEmail);
        // An empty hash ends the attempt without sending any counter.
        if(hashedEmail.isEmpty()) return;
        InMobiUserDataTypes sha256EmailType = new InMobiUserDataTypes
                .Builder()
                .sha256(hashedEmail)
                .build();
        InMobiUserDataModel userDataModel = new InMobiUserDataModel
                .Builder()
                .emailId(sha256EmailType)
                .build();
        Track.trackCounter("ad_tracking_id", "request_enrichment", "pass", "", "success", "", "", "", "");
        // Reset, push and fetch run in this order on each attempt, including the timer retry.
        InMobiUnifiedIdService.reset();
        InMobiUnifiedIdService.push(userDataModel);
        InMobiUnifiedIdService.fetchUnifiedIds((responseJson, error) -> {
            // The first fetch error schedules one retry after five seconds; a second error only
            // records the error text.
            if(error != null){
                if (!idGenerateRetry) {
                    idGenerateRetry = true;
                    scheduleGenerateRetry();
                } else {
                    Track.trackCounter("ad_tracking_id", "request_enrichment", "fetch_error", "", "", error.toString(), "", "", "");
                }
            }
            else{
                buildIdMap(responseJson);
            }
        });
    }

    /**
     * InMobi init receives a single field, partner_gdpr_consent_available, copied from the
     * mediation consent flag.
     */
    private static JSONObject getConsentObject() {
        JSONObject consent = new JSONObject();
        try {
            consent.put("partner_gdpr_consent_available", Mediation.getInstance().getConsentStatusFlag());
        } catch (JSONException e) {
            // consent object stays empty
        }
        return consent;
    }

    private void initializeInmobiSdk(){
        Activity currentActivity = Mediation.getInstance().getMActivity();
        // InMobi init is started on the UI thread of the current activity, and on success ids are
        // generated straight from the init callback.
        currentActivity.runOnUiThread(() -> {
            InMobiSdk.init(currentActivity, "YOUR_INMOBI_ACCOUNT_ID", getConsentObject(), error -> {
                if (error == null) {
                    Track.trackCounter("ad_tracking_id", "request_enrichment", "init_callback", "", "success", "", "", "", "");
                    generateIds();
                } else {
                    // The first init failure reruns generateEnrichmentIds after five seconds,
                    // which first checks whether the SDK came up before trying init again. A
                    // second failure is only counted.
                    if (!inmobiInitRetry) {
                        inmobiInitRetry = true;
                        scheduleMainFlowRerun();
                    } else {
                        Track.trackCounter("ad_tracking_id", "request_enrichment", "init_callback", "", "fail" , "", "", "", "");
                    }
                }
            });
        });
    }

    /**
     * The chosen variant of the enrichment experiment picks the runtime key: 1 reads the var1 data
     * and 2 reads the var2 data. Variant 0 or any other number turns the feature off. Otherwise
     * the result is whatever the runtimes parser returns.
     */
    private boolean loadRuntimes(){
        int variantNumber = Integer.parseInt(Experiment.getChosenVariant("admon_eid_enrichment"));
        if(variantNumber == 0){
            return false;
        }else if(variantNumber == 1){
            String runtimeString = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eid_enrichment_var1");
            return requestEnrichmentRuntimes.loadRequestEnrichmentRuntimes(runtimeString);
        }else if(variantNumber == 2){
            String runtimeString = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eid_enrichment_var2");
            return requestEnrichmentRuntimes.loadRequestEnrichmentRuntimes(runtimeString);
        }
        return false;
    }

    /**
     * Replaces enrichmentIds with the copy saved by saveEnrichmentIds under the same preference
     * file and key. An empty value or a parse error leaves the current map in place; a parse error
     * is also logged.
     */
    private void readEnrichmentIdsFromLocal(){
        try{
            Activity currentActivity = Mediation.getInstance().getMActivity();
            SharedPreferences pref = currentActivity.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
            String localStoredString = pref.getString("request_enrichment", "");

            if(localStoredString.isEmpty()) return;
            enrichmentIds = new JSONObject(localStoredString);
            Track.trackCounter("ad_tracking_id", "request_enrichment", "fetch", "saved", enrichmentIds.has("lr") +"@"+ enrichmentIds.has("ep") +"@"+ enrichmentIds.has("id5")+"@"+enrichmentIds.has("li"), "", "", "", "");
        }catch(Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Writes the whole map as a JSON string with apply, so the write finishes in the background
     * and a later readEnrichmentIdsFromLocal can load it.
     */
    private void saveEnrichmentIds(){
        Activity currentActivity = Mediation.getInstance().getMActivity();
        SharedPreferences pref = currentActivity.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = pref.edit();
        edits.putString("request_enrichment", enrichmentIds.toString());
        edits.apply();
    }

    /**
     * Both retry helpers create a new Timer each time, so the delayed call runs on that timer's
     * thread after 5000 ms rather than on the UI thread.
     */
    private void scheduleGenerateRetry() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Track.trackCounter("ad_tracking_id", "request_enrichment", "retry", "", "", "", "", "", "");
                generateIds();
            }
        }, 5000);
    }

    private void scheduleMainFlowRerun(){
        new Timer().schedule(new TimerTask() {
            public void run() {
                generateEnrichmentIds();
            }
        }, 5000);
    }

    /**
     * Checks lowercase substrings in the order id5, liveintent, elipson, liveramp, and the first
     * match wins. For example, "LiveRamp" becomes "lr", and an unknown source gives an empty key
     * that buildIdMap skips.
     */
    public String getIdKey(String id5Key) {
        String key = id5Key.toLowerCase();
        if(key.contains("id5")){
            return "id5";
        }else if(key.contains("liveintent")){
            return "li";
        }else if (key.contains("elipson")){
            return "ep";
        }else if(key.contains("liveramp")){
            return "lr";
        }else{
            return "";
        }
    }

    public boolean getIsRequestEnrichmentFeatureEnabled(){
        return requestEnrichmentFeatureEnabled;
    }

    public void initialize(){
        // Each early return below leaves the feature disabled. Only the consent and runtime
        // failures are counted; CMP users, invalid emails and LAT users exit without a counter.
        if(Mediation.getInstance().getIsCMPUser()) return;
        this.userEmail = Mediation.getInstance().gameSpecificAdmonCallback.getUserEmail();

        if(!MediationUtil.isStringValid(userEmail)) return;

        if(!Mediation.getInstance().getConsentStatusFlag()){
            Track.trackCounter("ad_tracking_id", "request_enrichment", "pass", "", "fail", "", "", "", "");
            return;
        }
        if(!loadRuntimes()){
            Track.trackCounter("ad_tracking_id", "request_enrichment", "pass", "", "fail", "", "", "", "");
            return;
        }
        // LAT users continue only when the runtime LAT flag is set.
        if(Mediation.getInstance().gameSpecificAdmonCallback.isLatUser() && !requestEnrichmentRuntimes.getLatFlag()){
            return;
        }

        requestEnrichmentFeatureEnabled = true;
        // Saved ids are loaded before the fetch starts, so sendEnrichmentIdToNetworks can use them
        // before fresh ids arrive.
        readEnrichmentIdsFromLocal();
        generateEnrichmentIds();
    }

    public void sendEnrichmentIdToNetworks(){
        if(!requestEnrichmentFeatureEnabled) {
            return;
        }
        if(enrichmentIds == null || enrichmentIds.length() == 0){
            return;
        }

        HashMap<String, String[]> networkEIDHashMap = requestEnrichmentRuntimes.getNetworkEIDs();
        // Only the mf entry of the runtime network map is acted on; any other network name is
        // ignored.
        for(String key: networkEIDHashMap.keySet()){
            switch(key){
                case "mf":
                    addIdsToMobileFuse(networkEIDHashMap.get("mf"));
                    break;
                default:
                    // network not in eligible network list
                    break;
            }
        }
    }
}
