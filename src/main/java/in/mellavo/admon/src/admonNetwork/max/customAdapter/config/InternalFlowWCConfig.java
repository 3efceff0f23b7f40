/*
 * Indexes placement lists by ad type and psId from a two-level JSON object. The first level maps
 * an ad type ("banner", "interstitial", "video") to an object, and that object maps each psId to
 * an array of placement strings, each wrapped in a PlacementInfo. Every psId found under a known
 * type is kept, and the getters expose the three resulting maps.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalFlowWCConfig {
    private final Map<String, List<PlacementInfo>> bannerConfig;
    private final Map<String, List<PlacementInfo>> interstitialConfig;
    private final Map<String, List<PlacementInfo>> videoConfig;

    InternalFlowWCConfig(JSONObject internalFlowWCConfig) {
        // The maps are created before parsing, so the getters never return null, even when the
        // JSON is empty or parsing fails.
        bannerConfig = new HashMap<>();
        interstitialConfig = new HashMap<>();
        videoConfig = new HashMap<>();
        try {
            Iterator<String> iterator = internalFlowWCConfig.keys();
            while (iterator.hasNext()) {
                String configName = iterator.next();
                Object config = internalFlowWCConfig.get(configName);

                // Ad types whose value is not a JSON object are skipped without logging.
                if (config instanceof JSONObject) {
                    JSONObject psIdConfigs = (JSONObject) config;
                    Iterator<String> psIdConfigIterator = psIdConfigs.keys();
                    while (psIdConfigIterator.hasNext()) {
                        String psId = psIdConfigIterator.next();
                        Object networkConfig = psIdConfigs.get(psId);
                        // A psId whose value is not an array is still stored, mapped to an empty
                        // list.
                        List<PlacementInfo> placementInfos = new ArrayList<>();
                        if (networkConfig instanceof JSONArray) {
                            JSONArray networkConfigArray = (JSONArray) networkConfig;
                            for (int index = 0; index < networkConfigArray.length(); index++) {
                                placementInfos.add(new PlacementInfo(networkConfigArray.getString(index)));
                            }
                        }
                        // For an unrecognised ad type the lists are still built, then dropped
                        // here.
                        switch (configName) {
                            case "banner":
                                // putIfAbsent keeps the first list for a psId. Keys within one
                                // JSON object are unique, so each psId is met only once per type.
                                bannerConfig.putIfAbsent(psId, placementInfos);
                                break;
                            case "interstitial":
                                interstitialConfig.putIfAbsent(psId, placementInfos);
                                break;
                            case "video":
                                videoConfig.putIfAbsent(psId, placementInfos);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        } catch (Exception exception) {

            // One bad element, such as a getString failure, stops the whole parse, and the entries
            // already added stay in the maps.
            Analytics.logException(new Exception(
                    "mediation log: max: customAdapter: internal_flow_wc config: "
                            + "error in parsing the config: " + exception));
        }
    }

    /**
     * Returns the live map itself, so a change made by one caller is seen by every other holder of
     * this config.
     */
    public Map<String, List<PlacementInfo>> getBannerConfig() {
        return bannerConfig;
    }

    public Map<String, List<PlacementInfo>> getInterstitialConfig() {
        return interstitialConfig;
    }

    public Map<String, List<PlacementInfo>> getVideoConfig() {
        return videoConfig;
    }
}
