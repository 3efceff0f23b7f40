/*
 * Holds one app id string per ad network, read from a flat JSON object whose keys name the
 * networks. The package-private constructor walks every key once and fills the matching field. The
 * getters then return what was found, or null for any network the JSON did not supply as a string.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import in.mellavo.common.Analytics;

import java.util.Iterator;

import org.json.JSONObject;

public class AppIdConfig {
    private String inMobiAppId;
    private String vungleAppId;
    private String unityAppId;
    private String fyberAppId;
    private String ironSourceAppId;
    private String chartboostAppId;
    private String gamAppId;

    AppIdConfig(JSONObject appIdConfig) {

        try {
            Iterator<String> iterator = appIdConfig.keys();
            while (iterator.hasNext()) {
                String networkName = iterator.next();
                Object networkConfig = appIdConfig.get(networkName);

                // Only string values are taken. A number, object or array under a network key is
                // skipped, so {"unity": 12345} leaves unityAppId null.
                if (networkConfig instanceof String) {
                    String appId = networkConfig.toString();
                    // Keys match case-sensitively, so "InMobi" or "ironSource" fall to default and
                    // are ignored, as is any unknown network name.
                    switch (networkName) {
                        case "inmobi":
                            inMobiAppId = appId;
                            break;
                        case "vungle":
                            vungleAppId = appId;
                            break;
                        case "unity":
                            unityAppId = appId;
                            break;
                        case "fyber":
                            fyberAppId = appId;
                            break;
                        case "ironsource":
                            ironSourceAppId = appId;
                            break;
                        case "chartboost":
                            chartboostAppId = appId;
                            break;
                        case "gam":
                            gamAppId = appId;
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception exception) {

            // Parsing errors are logged, not thrown. Fields set before the failure keep their
            // values and the rest stay null.
            Analytics.logException(
                    new Exception("mediation log: max: customAdapter: app_id config: error in parsing the config: "
                            + exception));
        }
    }

    public String getChartboostAppId() {
        return chartboostAppId;
    }

    public String getFyberAppId() {
        return fyberAppId;
    }

    public String getGamAppId() {
        return gamAppId;
    }

    public String getInMobiAppId() {
        return inMobiAppId;
    }

    public String getIronSourceAppId() {
        return ironSourceAppId;
    }

    public String getUnityAppId() {
        return unityAppId;
    }

    public String getVungleAppId() {
        return vungleAppId;
    }
}
