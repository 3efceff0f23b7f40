/*
 * Keeps per-user state for a custom ad adapter across three ad types keyed "banner",
 * "interstitial" and "w2e": a flow string for each type, on/off sampling decisions for internal
 * and external flow tracking, and several request-id counters. Callers read and bump the counters
 * through the get and increment methods. The sampling setters roll a new random decision only when
 * the configured rate changes. saveCustomAdapterUserDataToFile writes every field to a private
 * JSON file, and loadCustomAdapterUserData parses it back through readDataFromJson, which also
 * clears the per-ad-unit internal counters on the first session of a day. Loading overwrites each
 * field found in the file, so calling it after the setters replaces their results with the saved
 * values.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.userData;

import android.content.Context;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapterUserData {

    // ad flow for the adType
    String customAdapterFlowForBanners = "";
    /**
     * Empty until a setter or a loaded file supplies a value; saved and restored under the keys
     * it_flow and rv_flow.
     */
    String customAdapterFlowForInterstitial = "";
    String customAdapterFlowForRewarded = "";

    // internal flow attributes
    boolean shouldTrackBannerInternalFlow = false; // default value
    /**
     * -1 marks that no rate has been received yet. Because of it, the first
     * setInternalFlowSamplingRate call for banners always passes the equality check and rolls a
     * decision, unless that call itself passes -1.
     */
    double internalFlowBannerSamplingRate = -1;
    // stores the current internal flow request id
    HashMap<String, Integer> internalFlowBannerRequestId = new HashMap<>();

    /**
     * Tracking flags stay false until a sampling setter or a loaded file turns them on.
     */
    boolean shouldTrackInterstitialInternalFlow = false;
    double internalFlowInterstitialSamplingRate = -1;
    /**
     * Keyed by ad unit id, with the value as that unit's counter; readDataFromJson empties the
     * three internal maps on the first session of a day.
     */
    HashMap<String, Integer> internalFlowInterstitialRequestId = new HashMap<>();

    boolean shouldTrackRewardedInternalFlow = false;
    double internalFlowRewardedSamplingRate = -1;
    HashMap<String, Integer> internalFlowRewardedRequestId = new HashMap<>();

    // external flow events attributes
    boolean shouldTrackExternalFlowBanner = false;
    /**
     * Uses the same -1 "no rate yet" marker as the internal flow rates.
     */
    double externalFlowSamplingRateBanner = -1;
    // stores the current external flow request id
    int externalWFBannerRequestId = 0;

    boolean shouldTrackExternalFlowInterstitial = false;
    double externalFlowSamplingRateInterstitial = -1;
    /**
     * One counter per ad type rather than per ad unit; these counters survive the
     * first-session-of-day reset because readDataFromJson never clears them.
     */
    int externalWFInterstitialRequestId = 0;

    boolean shouldTrackExternalFlowRewarded = false;
    double externalFlowSamplingRateRewarded = -1;
    int externalWFRewardedRequestId = 0;

    // external flow request id for various ad unit ids
    HashMap<String, Integer> externalFlowAdUnitRequestId = new HashMap<>();

    /**
     * Every counter starts empty or zero here; loadCustomAdapterUserData fills the fields from
     * disk when a saved file exists.
     */
    public CustomAdapterUserData() {}

    /**
     * returns internalFlowRequestId for the adType
     * @param adType
     * @return
     */
    public int getInternalFlowRequestIdForAdType(String adType, String adUnitId) {
        // Stays 0 both for an ad unit with no entry and for an unknown adType, since neither case
        // matches a branch.
        int ret = 0;
        switch (adType) {
            case "banner":
                if (internalFlowBannerRequestId.containsKey(adUnitId)) {
                    Integer result = internalFlowBannerRequestId.get(adUnitId);
                    if (result != null) ret = result;
                }
                break;
            case "interstitial":
                if (internalFlowInterstitialRequestId.containsKey(adUnitId)) {
                    Integer result = internalFlowInterstitialRequestId.get(adUnitId);
                    if (result != null) ret = result;
                }
                break;
            case "w2e":
                if (internalFlowRewardedRequestId.containsKey(adUnitId)) {
                    Integer result = internalFlowRewardedRequestId.get(adUnitId);
                    if (result != null) ret = result;
                }
                break;
        }
        // A zero means no counter exists yet, so the id is reported as 1 and the increment creates
        // the entry with value 1; later calls then return that same 1 until the counter is
        // incremented again. Example: empty map returns 1 and leaves {unit:1}; one more increment
        // gives {unit:2}, and the next call returns 2. For an unknown adType the increment changes
        // nothing, so the result is always 1.
        if (ret == 0) {
            ret += 1;
            incInternalFlowRequestIdForAdType(adType, adUnitId);
        }
        return ret;
    }

    /**
     * increments the internalFlowRequestId for the adType
     * @param adType
     */
    public void incInternalFlowRequestIdForAdType(String adType, String adUnitId) {
        switch (adType) {
            case "banner":
                // merge inserts 1 for an absent key and otherwise adds 1, so {} becomes {u:1} and
                // {u:1} becomes {u:2}.
                internalFlowBannerRequestId.merge(adUnitId, 1, Integer::sum);
                break;
            case "interstitial":
                internalFlowInterstitialRequestId.merge(adUnitId, 1, Integer::sum);
                break;
            case "w2e":
                internalFlowRewardedRequestId.merge(adUnitId, 1, Integer::sum);
                break;
        }
        for (Map.Entry<String, Integer> entry : internalFlowBannerRequestId.entrySet()) {
            new StringBuilder().append("mediation log: max: customAdapter: internalFlowBannerRequestId updated data: ")
                    .append(entry.getKey()).append(" ").append(entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : internalFlowInterstitialRequestId.entrySet()) {
            new StringBuilder().append("mediation log: max: customAdapter: internalFlowInterstitialRequestId updated data: ")
                    .append(entry.getKey()).append(" ").append(entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : internalFlowRewardedRequestId.entrySet()) {
            new StringBuilder().append("mediation log: max: customAdapter: internalFlowRewardedRequestId updated data: ")
                    .append(entry.getKey()).append(" ").append(entry.getValue());
        }
    }

    /**
     * returns the base36 encoded string of the incremental request id for the ad unit id
     * @param adUnitId
     * @return
     */
    public String getEncodedRequestIdForAdUnit(String adUnitId) {
        // The -1 default doubles as the not-found marker, so an absent unit and a stored -1 are
        // handled the same way.
        Integer requestId = externalFlowAdUnitRequestId.getOrDefault(adUnitId, -1);
        if (requestId == null || requestId == -1) {
            // Units that were never incremented get the literal "-1", which is not passed through
            // the encoder.
            return "-1";
        }
        // The count goes to the encoder as its decimal text, for example 7 becomes "7".
        return MediationUtil.getBase36EncodedString(String.valueOf(requestId));
    }

    /**
     * increments the request id count for the given ad unit id
     * @param adUnitId
     */
    public void incrementRequestIdForAdUnit(String adUnitId) {
        // An absent unit starts at 1, and an existing count such as 3 becomes 4; a stored -1 also
        // restarts at 1.
        Integer requestId = externalFlowAdUnitRequestId.getOrDefault(adUnitId, -1);
        if (requestId == null || requestId == -1) {
            externalFlowAdUnitRequestId.put(adUnitId, 1);
        } else {
            externalFlowAdUnitRequestId.put(adUnitId, requestId + 1);
        }
    }

    /**
     * A null adType makes the string switch throw NullPointerException, and nothing in this method
     * catches it.
     */
    public boolean getShouldTrackInternalFlow(String adType) {
        switch (adType) {
            case "banner":
                return shouldTrackBannerInternalFlow;
            case "interstitial":
                return shouldTrackInterstitialInternalFlow;
            case "w2e":
                return shouldTrackRewardedInternalFlow;
        }
        // Unknown ad types report tracking as on, although each stored flag defaults to false.
        return true; // default return value
    }

    public boolean getShouldTrackExternalFlow(String adType) {
        switch (adType) {
            case "banner":
                return shouldTrackExternalFlowBanner;
            case "interstitial":
                return shouldTrackExternalFlowInterstitial;
            case "w2e":
                return shouldTrackExternalFlowRewarded;
        }
        return true; // default return value
    }

    public String getCustomAdapterFlowForBanners() {
        return customAdapterFlowForBanners;
    }

    public String getCustomAdapterFlowForInterstitial() {
        return customAdapterFlowForInterstitial;
    }

    public String getCustomAdapterFlowForRewarded() {
        return customAdapterFlowForRewarded;
    }

    public void setCustomAdapterFlowForBanners(String customAdapterFlowForBanners) {
        this.customAdapterFlowForBanners = customAdapterFlowForBanners;
    }

    public void setCustomAdapterFlowForInterstitial(String customAdapterFlowForInterstitial) {
        this.customAdapterFlowForInterstitial = customAdapterFlowForInterstitial;
    }

    public void setCustomAdapterFlowForRewarded(String customAdapterFlowForRewarded) {
        this.customAdapterFlowForRewarded = customAdapterFlowForRewarded;
    }

    /**
     * Rolls a new tracking decision only when the rate differs from the one stored, so repeated
     * calls with the same rate keep the earlier outcome.
     */
    public void setInternalFlowSamplingRate(double samplingRate, String adType) {
        try {
            // nextDouble yields a value in [0, 1), which the next line rounds to two decimals.
            double randomValue = new Random().nextDouble();
            // Example: 0.347 becomes 34.7, rounds to 35, and gives 0.35, so a rate of 0.35 tracks.
            // A draw of 0.996 rounds to 1.0, so a rate of 1.0 always tracks, while a rate of 0
            // tracks only when the draw is below 0.005 and rounds to 0.0.
            randomValue = Math.round(randomValue * 100.0) / 100.0;
            switch (adType) {
                case "banner":
                    // A rate restored from the saved file also matches here, so the decision
                    // persisted in int_bn_track carries across sessions until the configured rate
                    // changes.
                    if (internalFlowBannerSamplingRate == samplingRate) {
                        return;
                    }
                    internalFlowBannerSamplingRate = samplingRate;
                    shouldTrackBannerInternalFlow = (randomValue <= samplingRate);
                    break;
                case "interstitial":
                    if (internalFlowInterstitialSamplingRate == samplingRate) {
                        return;
                    }
                    internalFlowInterstitialSamplingRate = samplingRate;
                    shouldTrackInterstitialInternalFlow = (randomValue <= samplingRate);
                    break;
                case "w2e":
                    if (internalFlowRewardedSamplingRate == samplingRate) {
                        return;
                    }
                    internalFlowRewardedSamplingRate = samplingRate;
                    shouldTrackRewardedInternalFlow = (randomValue <= samplingRate);
                    break;
            }
        } catch (Exception e) {
            // A null adType throws inside the switch and ends up here. It is reported through
            // Analytics.logException, and the stored rate and flag keep their previous values.
            Analytics.logException(new Exception("mediation log: max: customAdapter: setInternalFlowSamplingRate: error in setting the sampling rate for internal flow adType: " + adType + " and error is: " + e));
        }
    }

    /**
     * Follows the same roll-on-change rule as setInternalFlowSamplingRate, but reads and writes
     * the external flow rate and flag fields.
     */
    public void setExternalFlowSamplingRate(double samplingRate, String adType) {
        try {
            double randomValue = new Random().nextDouble();
            randomValue = Math.round(randomValue * 100.0) / 100.0;
            switch (adType) {
                case "banner":
                    // An unchanged rate keeps the current decision, including one restored from
                    // ext_bn_track.
                    if (externalFlowSamplingRateBanner == samplingRate) {
                        return;
                    }
                    externalFlowSamplingRateBanner = samplingRate;
                    shouldTrackExternalFlowBanner = (randomValue <= samplingRate);
                    break;
                case "interstitial":
                    if (externalFlowSamplingRateInterstitial == samplingRate) {
                        return;
                    }
                    externalFlowSamplingRateInterstitial = samplingRate;
                    shouldTrackExternalFlowInterstitial = (randomValue <= samplingRate);
                    break;
                case "w2e":
                    if (externalFlowSamplingRateRewarded == samplingRate) {
                        return;
                    }
                    externalFlowSamplingRateRewarded = samplingRate;
                    shouldTrackExternalFlowRewarded = (randomValue <= samplingRate);
                    break;
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: setExternalFlowSamplingRate: error in setting the sampling rate for external flow adType: " + adType + " and error is: " + e));
        }
    }

    /**
     * Returns the stored counter without changing it; counters start at 0 and grow only through
     * incrementExternalWFRequestIdForAdType or a loaded file.
     */
    public int getExternalWFRequestIdForAdType(String adType) {
        switch (adType) {
            case "banner":
                return externalWFBannerRequestId;
            case "interstitial":
                return externalWFInterstitialRequestId;
            case "w2e":
                return externalWFRewardedRequestId;
        }
        new StringBuilder().append("mediation log: max: customAdapter: getExternalWFRequestIdForAdType: no match found for: ").append(adType);
        // Unknown ad types have no counter and always read as 0.
        return 0;
    }

    /**
     * increments external flow event request id for the adType
     * @param adType
     */
    public void incrementExternalWFRequestIdForAdType(String adType) {
        // Unknown ad types fall to the default branch and change no counter.
        switch (adType) {
            case "banner":
                externalWFBannerRequestId += 1;
                break;
            case "interstitial":
                externalWFInterstitialRequestId += 1;
                break;
            case "w2e":
                externalWFRewardedRequestId += 1;
                break;
            default:
                new StringBuilder().append("mediation log: max: customAdapter: setExternalWFRequestIdForAdType: no match found for: ").append(adType);
        }
    }


    /**
     * returns the json object pertaining to the user data
     * @return
     */
    private JSONObject getUserDataJSONObject() {
        // Builds a new object on each call, so the file always reflects the current in-memory
        // fields.
        JSONObject userDataJSONObject = new JSONObject();
        try {
            // ad flow for the ad types
            userDataJSONObject.put("bn_flow", customAdapterFlowForBanners);
            userDataJSONObject.put("it_flow", customAdapterFlowForInterstitial);
            userDataJSONObject.put("rv_flow", customAdapterFlowForRewarded);

            // internal flow attributes
            userDataJSONObject.put("int_bn_track", shouldTrackBannerInternalFlow);
            userDataJSONObject.put("int_bn_sample_rate", internalFlowBannerSamplingRate);
            // The map is stored as a nested JSON string rather than an object, so readDataFromJson
            // must read it with getString and parse it again.
            userDataJSONObject.put("int_bn_req_id", new JSONObject(internalFlowBannerRequestId).toString()); // json as string

            userDataJSONObject.put("int_it_track", shouldTrackInterstitialInternalFlow);
            userDataJSONObject.put("int_it_sample_rate", internalFlowInterstitialSamplingRate);
            userDataJSONObject.put("int_it_req_id", new JSONObject(internalFlowInterstitialRequestId).toString());

            userDataJSONObject.put("int_rv_track", shouldTrackRewardedInternalFlow);
            userDataJSONObject.put("int_rv_sample_rate", internalFlowRewardedSamplingRate);
            userDataJSONObject.put("int_rv_req_id", new JSONObject(internalFlowRewardedRequestId).toString());

            // external flow attribute
            userDataJSONObject.put("ext_bn_track", shouldTrackExternalFlowBanner);
            userDataJSONObject.put("ext_bn_sample_rate", externalFlowSamplingRateBanner);
            // Per-type external counters are stored as plain ints and read back with getInt.
            userDataJSONObject.put("ext_bn_req_id", externalWFBannerRequestId);

            userDataJSONObject.put("ext_it_track", shouldTrackExternalFlowInterstitial);
            userDataJSONObject.put("ext_it_sample_rate", externalFlowSamplingRateInterstitial);
            userDataJSONObject.put("ext_it_req_id", externalWFInterstitialRequestId);

            userDataJSONObject.put("ext_rv_track", shouldTrackExternalFlowRewarded);
            userDataJSONObject.put("ext_rv_sample_rate", externalFlowSamplingRateRewarded);
            userDataJSONObject.put("ext_rv_req_id", externalWFRewardedRequestId);

            // request id for each ad unit id
            userDataJSONObject.put("ext_ad_unit_req_id", new JSONObject(externalFlowAdUnitRequestId).toString());
            new StringBuilder().append("mediation log: max: customAdapter: getUserDataJSONObject save user data: ").append(userDataJSONObject);
        }
        catch (Exception e) {
            // org.json put rejects NaN and infinite doubles. If a sampling rate holds such a
            // value, building stops at that key and the returned object holds only the keys added
            // before it.
            Analytics.logException(new Exception("mediation log: max: customAdapter: getUserDataJSONObject: error in creating json object for the user data: " + e));
        }

        return userDataJSONObject;
    }

    /**
     * reads the user data from the json/string
     * @param userDataJSONObject
     */
    private void readDataFromJson(JSONObject userDataJSONObject, boolean isFirstSessionOfDay) {
        // A null object leaves all state untouched and also skips the first-session-of-day reset
        // below.
        if (userDataJSONObject == null) return;
        try {
            // ad flow for the ad types
            if (userDataJSONObject.has("bn_flow")) customAdapterFlowForBanners = userDataJSONObject.getString("bn_flow");
            if (userDataJSONObject.has("it_flow")) customAdapterFlowForInterstitial = userDataJSONObject.getString("it_flow");
            if (userDataJSONObject.has("rv_flow")) customAdapterFlowForRewarded = userDataJSONObject.getString("rv_flow");

            // for banners
            if (userDataJSONObject.has("int_bn_track")) shouldTrackBannerInternalFlow = userDataJSONObject.getBoolean("int_bn_track");
            if (userDataJSONObject.has("int_bn_sample_rate")) internalFlowBannerSamplingRate = userDataJSONObject.getDouble("int_bn_sample_rate");
            // Entries are put into the existing map, so keys already in memory but absent from the
            // file are kept rather than dropped.
            if (userDataJSONObject.has("int_bn_req_id")) {
                String jsonString = userDataJSONObject.getString("int_bn_req_id");
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> keys = json.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    internalFlowBannerRequestId.put(key, json.getInt(key));
                }
            }

            // for interstitials
            if (userDataJSONObject.has("int_it_track")) shouldTrackInterstitialInternalFlow = userDataJSONObject.getBoolean("int_it_track");
            if (userDataJSONObject.has("int_it_sample_rate")) internalFlowInterstitialSamplingRate = userDataJSONObject.getDouble("int_it_sample_rate");
            // Parsed the same way as the banner map; a non-integer value makes getInt throw, which
            // ends the rest of the load.
            if (userDataJSONObject.has("int_it_req_id")) {
                String jsonString = userDataJSONObject.getString("int_it_req_id");
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> keys = json.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    internalFlowInterstitialRequestId.put(key, json.getInt(key));
                }
            }

            // for rewarded
            if (userDataJSONObject.has("int_rv_track")) shouldTrackRewardedInternalFlow = userDataJSONObject.getBoolean("int_rv_track");
            if (userDataJSONObject.has("int_rv_sample_rate")) internalFlowRewardedSamplingRate = userDataJSONObject.getDouble("int_rv_sample_rate");
            if (userDataJSONObject.has("int_rv_req_id")) {
                String jsonString = userDataJSONObject.getString("int_rv_req_id");
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> keys = json.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    internalFlowRewardedRequestId.put(key, json.getInt(key));
                }
            }

            // external flow attributes for banners
            if (userDataJSONObject.has("ext_bn_track")) shouldTrackExternalFlowBanner = userDataJSONObject.getBoolean("ext_bn_track");
            if (userDataJSONObject.has("ext_bn_sample_rate")) externalFlowSamplingRateBanner = userDataJSONObject.getDouble("ext_bn_sample_rate");
            // getInt throws if the stored value cannot be read as an int, which skips every key
            // after it.
            if (userDataJSONObject.has("ext_bn_req_id")) externalWFBannerRequestId = userDataJSONObject.getInt("ext_bn_req_id");

            // for interstitials
            if (userDataJSONObject.has("ext_it_track")) shouldTrackExternalFlowInterstitial = userDataJSONObject.getBoolean("ext_it_track");
            if (userDataJSONObject.has("ext_it_sample_rate")) externalFlowSamplingRateInterstitial = userDataJSONObject.getDouble("ext_it_sample_rate");
            if (userDataJSONObject.has("ext_it_req_id")) externalWFInterstitialRequestId = userDataJSONObject.getInt("ext_it_req_id");

            // for rewarded
            if (userDataJSONObject.has("ext_rv_track")) shouldTrackExternalFlowRewarded = userDataJSONObject.getBoolean("ext_rv_track");
            if (userDataJSONObject.has("ext_rv_sample_rate")) externalFlowSamplingRateRewarded = userDataJSONObject.getDouble("ext_rv_sample_rate");
            if (userDataJSONObject.has("ext_rv_req_id")) externalWFRewardedRequestId = userDataJSONObject.getInt("ext_rv_req_id");

            // for request id's stored against the ad unit id
            if (userDataJSONObject.has("ext_ad_unit_req_id")) {
                String jsonString = userDataJSONObject.getString("ext_ad_unit_req_id");
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> keys = json.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    externalFlowAdUnitRequestId.put(key, json.getInt(key));
                }
            }
        }
        catch (Exception e) {
            // When a read fails partway, fields handled before the failure are already updated and
            // later ones keep their prior values; the day reset below still runs.
            Analytics.logException(new Exception("mediation log: max: customAdapter: readDataFromJson: error in reading the user data: " + e));
        }
        // The reset runs after loading, so internal counters just read from the file are discarded
        // on the first session. External per-type counters and the per-unit external map are kept.
        if (isFirstSessionOfDay) {
            // reset request id for the user
            internalFlowBannerRequestId = new HashMap<>();
            internalFlowInterstitialRequestId = new HashMap<>();
            internalFlowRewardedRequestId = new HashMap<>();
        }
        new StringBuilder().append("mediation log: max: customAdapter: load user data: isFirstSessionOfDay: ").append(isFirstSessionOfDay);
        for (Map.Entry<String, Integer> entry : internalFlowBannerRequestId.entrySet()) {
            new StringBuilder().append("mediation log: max: customAdapter: internalFlowBannerRequestId load data: ")
                    .append(entry.getKey()).append(" ").append(entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : internalFlowInterstitialRequestId.entrySet()) {
            new StringBuilder().append("mediation log: max: customAdapter: internalFlowInterstitialRequestId load data: ")
                    .append(entry.getKey()).append(" ").append(entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : internalFlowRewardedRequestId.entrySet()) {
            new StringBuilder().append("mediation log: max: customAdapter: internalFlowRewardedRequestId load data: ")
                    .append(entry.getKey()).append(" ").append(entry.getValue());
        }
    }

    /**
     * writes user data to the file
     */
    public void saveCustomAdapterUserDataToFile(Context context) {
        // Declared outside the try so that the finally block can close it.
        FileOutputStream fileOutputStream = null;
        try {
            // open the file in private mode wrt the context
            fileOutputStream = context.openFileOutput("custom_adapter_user_data.json", Context.MODE_PRIVATE);

            // write the json object string to the file
            fileOutputStream.write(getUserDataJSONObject().toString().getBytes());
        }
        catch (IOException e) {
            new StringBuilder().append("mediation log: max: customAdapter: saveCustomAdapterUserDataToFile: error in saving JSON data to file: " + e.getMessage());
        }
        finally {
            // close the file output stream
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    new StringBuilder().append("mediation log: max: customAdapter: saveCustomAdapterUserDataToFile: error closing file output stream: " + e.getMessage());
                }
            }
        }
    }

    /**
     * load the user data present in the file
     */
    public void loadCustomAdapterUserData(Context context, boolean isFirstSessionOfDay) {
        FileInputStream fis = null;
        try {
            // When no save has happened yet, this throws FileNotFoundException. Execution then
            // goes to the matching catch, which skips readDataFromJson, including its
            // first-session-of-day reset, and leaves every field as it was.
            fis = context.openFileInput("custom_adapter_user_data.json");

            // read data from the file
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Newlines are added back between lines; they are whitespace to the JSON parser,
                // so the parse result does not change.
                sb.append(line).append("\n");
            }
            reader.close();

            // read data from the json object
            JSONObject userDataJSONObject = new JSONObject(sb.toString());
            readDataFromJson(userDataJSONObject, isFirstSessionOfDay);
        }
        catch (FileNotFoundException e) {
            new StringBuilder().append("mediation log: max: customAdapter: loadCustomAdapterUserData: file not found while reading: " + e.getMessage());
        }
        catch (IOException e) {
            new StringBuilder().append("mediation log: max: customAdapter: loadCustomAdapterUserData: error in reading file from local: " + e.getMessage());
        }
        catch (JSONException e) {
            new StringBuilder().append("mediation log: max: customAdapter: loadCustomAdapterUserData: error in parsing JSON file with error: " + e.getMessage());
        }
        finally {
            // The null check covers the case where openFileInput threw before the stream was
            // assigned.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    new StringBuilder().append("mediation log: max: customAdapter: loadCustomAdapterUserData: error closing file input stream: " + e.getMessage());
                }
            }
        }
    }
}
