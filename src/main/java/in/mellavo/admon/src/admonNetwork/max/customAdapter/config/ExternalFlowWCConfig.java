/*
 * Picks, for each of the banner, interstitial and video ad types, the placement list that belongs
 * to the experiment id the caller passes for that type. The outer JSON maps each ad type to an
 * object whose keys are experiment-id groups and whose values are arrays of strings, each wrapped
 * in a PlacementInfo. An ad type absent from the JSON leaves its field null. A type that is
 * present but has no matching group yields an empty list.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalFlowWCConfig {
    private List<PlacementInfo> bannerConfig;
    private List<PlacementInfo> interstitialConfig;
    private List<PlacementInfo> videoConfig;

    /**
     * Each ad type takes its own experiment id, so banner and video can resolve to different
     * groups of the same JSON object.
     */
    ExternalFlowWCConfig(JSONObject externalFlowWCConfig, int bannerExpId, int interstitialExpId, int videoExpId) {
        try {
            Iterator<String> iterator = externalFlowWCConfig.keys();
            while (iterator.hasNext()) {
                String configName = iterator.next();
                Object networkConfig = externalFlowWCConfig.get(configName);

                switch (configName) {
                    case "banner":
                        bannerConfig = checkAndLoadAdTypeConfig(networkConfig, bannerExpId, configName);
                        break;
                    case "interstitial":
                        interstitialConfig = checkAndLoadAdTypeConfig(networkConfig, interstitialExpId, configName);
                        break;
                    case "video":
                        videoConfig = checkAndLoadAdTypeConfig(networkConfig, videoExpId, configName);
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception exception) {

            Analytics.logException(new Exception(
                    "mediation log: max: customAdapter: external_flow_wc config: " +
                            "error in parsing the config: "
                            + exception));
        }
    }

    // Keys are "_"-joined experiment ids; the first key containing expId selects the placements.
    private List<PlacementInfo> checkAndLoadAdTypeConfig(Object config, int expId, String logName) {
        try {
            String expIdString = String.valueOf(expId);
            // The value is turned into text and reparsed, so a JSONObject value yields a fresh
            // copy. A value whose text is not a JSON object throws and ends in the catch with an
            // empty list.
            JSONObject adTypeConfig = new JSONObject(String.valueOf(config));
            Iterator<String> splitExpIds = adTypeConfig.keys();

            while (splitExpIds.hasNext()) {
                String splitExpId = splitExpIds.next();
                List<String> arrayOfExpIds = Arrays.asList(splitExpId.split("_"));
                // Matching is by whole token, not substring: for key "3_17" and expId 7 the tokens
                // are "3" and "17", so there is no match, while expId 17 matches. The first
                // matching key in iteration order wins.
                if (arrayOfExpIds.contains(expIdString)) {
                    List<PlacementInfo> placementInfos = new ArrayList<>();
                    Object expIdNetworkConfig = adTypeConfig.get(splitExpId);
                    // If the matched value is not an array, the method still returns, with an
                    // empty list, and later keys are not tried.
                    if (expIdNetworkConfig instanceof JSONArray) {
                        JSONArray networkConfig = (JSONArray) expIdNetworkConfig;
                        for (int index = 0; index < networkConfig.length(); index++) {
                            placementInfos.add(new PlacementInfo(networkConfig.getString(index)));
                        }
                    }

                    return placementInfos;
                }
            }
        } catch (Exception exception) {
            // A bad array element also lands here, which discards the placements already built for
            // that key.
            Analytics.logException(new Exception("mediation log: max: customAdapter: "
                    + "checkAndLoadAdTypeConfig: " + logName + ": error: " + exception));
        }

        // Reached when no key matches or when parsing failed.
        return new ArrayList<>();
    }

    public List<PlacementInfo> getBannerConfig() {
        return bannerConfig;
    }

    public List<PlacementInfo> getInterstitialConfig() {
        return interstitialConfig;
    }

    public List<PlacementInfo> getVideoConfig() {
        return videoConfig;
    }
}
