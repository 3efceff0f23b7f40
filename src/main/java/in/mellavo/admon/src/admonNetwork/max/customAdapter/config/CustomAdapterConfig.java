/*
 * Splits one parsed waterfall JSON into its three sub-configs when it is built, then hands them
 * out unchanged through getters. Each part is looked up with optJSONObject, which gives null for a
 * missing or non-object value. That null is swapped for an empty JSONObject, so every sub-config
 * is always constructed.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import org.json.JSONObject;

/**
 * The parts of the custom adapter waterfall config (custom_adapter_wc_v2.json): the network app
 * ids under "app_id", the internal-flow placements per ps placement id under "internal_flow_wc",
 * and the external-flow waterfalls per experiment id under "external_flow_wc". A missing part
 * parses as empty.
 */
public class CustomAdapterConfig {
    private final AppIdConfig appIdConfig;
    private final InternalFlowWCConfig internalFlowWCConfig;
    private final ExternalFlowWCConfig externalFlowWCConfig;

    /**
     * The experiment ids pick the external waterfall of each ad type.
     */
    public CustomAdapterConfig(JSONObject config, int bannerExpId, int interstitialExpId, int videoExpId) {
        // config itself must not be null; only its three parts may be absent.
        JSONObject appIds = config.optJSONObject("app_id");
        JSONObject internalFlow = config.optJSONObject("internal_flow_wc");
        JSONObject externalFlow = config.optJSONObject("external_flow_wc");
        appIdConfig = new AppIdConfig(appIds != null ? appIds : new JSONObject());
        internalFlowWCConfig = new InternalFlowWCConfig(internalFlow != null ? internalFlow : new JSONObject());
        // Only the external sub-config takes the experiment ids; the app id and internal-flow
        // configs are built from their JSON alone.
        externalFlowWCConfig = new ExternalFlowWCConfig(externalFlow != null ? externalFlow : new JSONObject(),
                bannerExpId, interstitialExpId, videoExpId);
    }

    public AppIdConfig getAppIdConfig() {
        return appIdConfig;
    }

    public InternalFlowWCConfig getInternalFlowWCConfig() {
        return internalFlowWCConfig;
    }

    public ExternalFlowWCConfig getExternalFlowWCConfig() {
        return externalFlowWCConfig;
    }
}
