package in.mellavo.admon.src.feature.historicDataNative;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps two CPM histories per ad type, one seeded from dart and one from kmp. Each ignores updates
 * until its own load has happened, and both keep the newest CPM at index 0.
 */
public class HistoricDataNative {
    private boolean dartHistoricCpmDataLoaded = false;     // for data coming from dart
    private boolean kmpHistoricDataLoaded = false; // for data coming from kmp

    private ConcurrentHashMap<String,List<Double>> dartHistoricCpmData = null; // for data coming from dart
    private final ConcurrentHashMap<String, List<Double>> kmpHistoricAdTypeCpmData = new ConcurrentHashMap<>(); // for data coming from kmp-RE


    // whatever data/CPMs are being sent to dart keep updating that in this
    private void updateDartHistoricCpmData(String adType, double cpm) {
        if(!dartHistoricCpmDataLoaded || dartHistoricCpmData == null) return; // do not update if dart data is not yet loaded

        List<Double> currAdTypeCpmList = dartHistoricCpmData.get(adType);
        if(currAdTypeCpmList == null) {
            currAdTypeCpmList = new ArrayList<>();
        }

        // Only one oldest entry is dropped per update. A list that was loaded with more than 25
        // entries keeps its length and does not shrink to 25.
        if(currAdTypeCpmList.size() >= 25) {        // if >= 25, try to remove extra element if list is full
            currAdTypeCpmList.remove(currAdTypeCpmList.size() - 1);
        }
        currAdTypeCpmList.add(0, cpm); // newest CPM goes to the 0th index

        new StringBuilder().append("mediation log: max: customAdapter: historicCpm: final Historic CPM list for adType ").append(adType).append(" cpm list: ").append(currAdTypeCpmList);

        dartHistoricCpmData.put(adType, currAdTypeCpmList); // put updated list back to global map
    }

    // keep the kmp historic CPM lists up to date with new CPMs
    private void updateKmpHistoricAdTypeCpmData(String adType, double cpm) {
        if(!kmpHistoricDataLoaded) return; // do not update if kmp data is not yet loaded
        if(!adType.equals("INTERSTITIAL") && !adType.equals("REWARDED")) return; // look for only it and rv ads for kmp

        List<Double> currAdTypeCpmList = kmpHistoricAdTypeCpmData.get(adType);
        if(currAdTypeCpmList == null) {
            currAdTypeCpmList = new ArrayList<>();
        }

        // The cap is read on every update, so a list already above it only loses one entry per
        // call.
        int totalHistoricCpmLen = DecisionMaker.getInstance().getHistoricFullScreenAdsCpmLength();
        if(currAdTypeCpmList.size() >= totalHistoricCpmLen) {        // if >= totalHistoricCpmLen, try to remove extra element if list is full
            currAdTypeCpmList.remove(currAdTypeCpmList.size() - 1);
        }

        currAdTypeCpmList.add(0, cpm); // add to the 0th index for us to go and check for last N elems to get latest N avg CPM
        kmpHistoricAdTypeCpmData.put(adType, currAdTypeCpmList); // put updated list back to global map
        new StringBuilder().append("mediation log: historical client: Storing historical client data: interstitialCPMs: ").append(kmpHistoricAdTypeCpmData.get("INTERSTITIAL"));
        new StringBuilder().append("mediation log: historical client: Storing historical client data: rewardedCPMs: ").append(kmpHistoricAdTypeCpmData.get("REWARDED"));
    }

    // get latest n imp cpm data for an ad type from RE
    public List<Double> getAdTypeCpmLastNImps(String adType, int n) {
        // Before the kmp load, every ad type reads as an empty list.
        if (!kmpHistoricDataLoaded) return new ArrayList<>();

        List<Double> currAdTypeCpmList = kmpHistoricAdTypeCpmData.get(adType) ;

        if(currAdTypeCpmList != null) {
            // keep the limit within 0 and the list size
            int len = Math.min(Math.max(n, 0), currAdTypeCpmList.size());
            return currAdTypeCpmList.stream().limit(len).collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    // average of all stored dart CPMs for an ad type, -1 if unavailable
    public double getDartHistoricCpmAverageForAdType(String adType){
        try {
            // -1 is the one sentinel for not loaded, unknown type, fewer than 5 entries or an
            // error. For example, [2, 4, 6, 8, 10] averages to 6.0.
            if(!dartHistoricCpmDataLoaded || dartHistoricCpmData == null) return -1;
            List<Double> currAdTypeCpmList = dartHistoricCpmData.get(adType);

            if(currAdTypeCpmList == null) {
                return -1;
            }
            if(currAdTypeCpmList.size() < 5) return -1; // if elems are less than 5 dont calc avg
            return currAdTypeCpmList.stream().mapToDouble(Double::doubleValue).average().orElse(-1);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: getHistoricCpmForAdType: error: " + e));
        }
        return -1;
    }

    // load historical revenues send by RE for interstitial and rewarded
    public void loadKmpHistoricRevData(List<? extends List<Double>> historicRevs) {
        // Index 0 holds interstitial and index 1 rewarded; later entries are ignored. With fewer
        // than two entries, both the stored data and the loaded flag are left untouched.
        if(historicRevs == null || historicRevs.size() < 2) return;

        // Per-impression revenue times 1000 gives CPM, so 0.002 becomes 2.0. This replaces any
        // list already stored.
        kmpHistoricAdTypeCpmData.put("INTERSTITIAL", historicRevs.get(0).stream().map(rev -> rev * 1000.0).collect(Collectors.toList()));
        kmpHistoricAdTypeCpmData.put("REWARDED", historicRevs.get(1).stream().map(rev -> rev * 1000.0).collect(Collectors.toList()));

        kmpHistoricDataLoaded = true; // historic data received
    }

    // keep only the latest n CPMs for an ad type
    public void pruneKmpHistoricAdTypeData(String adType, int n){
        if (!kmpHistoricDataLoaded) return;

        List<Double> currAdTypeCpmList = kmpHistoricAdTypeCpmData.get(adType);

        if(currAdTypeCpmList != null) {
            // The newest entry is at index 0, so keeping the first n keeps the latest n. An n
            // below 0 empties the list.
            List<Double> resCpmList = currAdTypeCpmList.stream().limit(Math.min(currAdTypeCpmList.size(), Math.max(n, 0))).collect(Collectors.toList());
            kmpHistoricAdTypeCpmData.put(adType, resCpmList);
        }
    }

    // records the CPM of an ad revenue for its ad type
    public void updateHistoricCpmData(String adUnitName, double revenue) {
        try {
            new StringBuilder().append("mediation log: max: customAdapter: historicCpm: adUnitName: ").append(adUnitName).append(" Revenue: ").append(revenue);
            // An empty ad type means the unit name did not map, and nothing is recorded.
            String adType = MediationUtil.getAdTypeNameForAdUnitName(adUnitName);
            if(adType.isEmpty()) return;

            // For example, a revenue of 0.0025 becomes a CPM of 2.5. The same CPM feeds both
            // histories, and each applies its own loaded check and ad type filter.
            double cpm = revenue * 1000.0;
            updateDartHistoricCpmData(adType, cpm); // for existing data to be sent to dart
            updateKmpHistoricAdTypeCpmData(adType, cpm); // storing for revenue engine to process
        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: updateHistoricCpmData: error: " + e));
        }
    }

    // loads historic BN, IT and RV cpm data received from dart
    public void loadHistoricCpmData(MethodCall call) {
        if(call == null) return;
        new StringBuilder().append("mediation log: max: customAdapter: historicCpm: Got historic cpm load call from dart").append(call);
        // A call without a "cpm" argument, or with a null one, leaves the existing data untouched.
        if(call.hasArgument("cpm")) {
            String json = (String) call.argument("cpm");
            if(json != null){
                try {
                    JSONObject cpm = new JSONObject(json);
                    // The map is replaced before parsing, so a failure part way leaves it holding
                    // only the keys read so far. The loaded flag is set only after all present
                    // keys are stored.
                    dartHistoricCpmData = new ConcurrentHashMap<>();

                    // Dart keys BN, IT and RV are stored under BANNER, INTERSTITIAL and REWARDED,
                    // the names the update path uses. A missing key leaves no entry, and a later
                    // update for that type starts a new list.
                    if(cpm.has("BN")) {
                        // A non-array value makes this cast throw, and the catch below logs it.
                        JSONArray arrList = (JSONArray) cpm.get("BN");
                        List<Double> currAdTypeCpmList = MediationUtil.parseJsonArrToDouble(arrList);
                        dartHistoricCpmData.put("BANNER", currAdTypeCpmList);
                    }

                    if(cpm.has("IT")) {
                        JSONArray arrList = (JSONArray) cpm.get("IT");
                        List<Double> currAdTypeCpmList = MediationUtil.parseJsonArrToDouble(arrList);
                        dartHistoricCpmData.put("INTERSTITIAL", currAdTypeCpmList);
                    }

                    if(cpm.has("RV")) {
                        JSONArray arrList = (JSONArray) cpm.get("RV");
                        List<Double> currAdTypeCpmList = MediationUtil.parseJsonArrToDouble(arrList);
                        dartHistoricCpmData.put("REWARDED", currAdTypeCpmList);
                    }
                    new StringBuilder().append("mediation log: max: customAdapter: historicCpm: got current stored historic CPMs for user").append(dartHistoricCpmData);
                    dartHistoricCpmDataLoaded = true; // data for historic cpm has been loaded from dart for that session
                } catch (Exception e) {
                    new StringBuilder().append("mediation log: max: customAdapter: historicCpm: loadHistoricCpmData: error: ").append(e);
                    Analytics.logException(new Exception("mediation log: max: customAdapter: loadHistoricCpmData: error: " + e));
                }
            }
        }
    }
}
