/*
 * Fronts a single Tapjoy offerwall through a lazily created singleton and exposes availability and
 * show calls as static helpers. Surfacing options sent from Dart are parsed into static fields,
 * and the user flow is sent back to the game. Tapjoy tags are applied from a JSON config, and
 * surfacing-experiment and Tapjoy session details are added to session data. The Tapjoy wrapper is
 * created with the singleton, but initOfferwall must be called to start it.
 */
package in.mellavo.admon.src.offerwall;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.offerwall.offerwallNetworks.tapjoy.TapjoyAds;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class Offerwall {
    public static final String OFFERWALL_AD_TYPE_TAPJOY = "tapjoy";


    /**
     * Stays -1 until a Dart call supplies a value; these three values are static and read through
     * static getters.
     */
    private static int thresholdForView = -1;
    private static int purchaseDiffDay;
    private static int userFlowForOfferwall;

    private static Offerwall offerwall = null;
    private TapjoyAds tapjoy = null;

    private Offerwall() {
        if(tapjoy == null)
            tapjoy = new TapjoyAds();
    }

    public static Offerwall getInstance() {
        if(offerwall == null) {
            offerwall = new Offerwall();
        }
        return offerwall;
    }

    public static int getOfferwallThresholdForView() {
        return thresholdForView;
    }

    public static int getPurchaseDiffDay() {
        return purchaseDiffDay;
    }

    public static int getUserFlowForOfferwall() {
        return userFlowForOfferwall;
    }

    /**
     * Creates the singleton if needed; only Tapjoy is checked.
     */
    public static boolean hasAnyOfferwall() {
        return getInstance().tapjoy.hasTapjoyOfferWall();
    }

    /**
     * All three keys are read first, and the one matching the experiment variant is returned. The
     * result is "" when that value is null, when the variant is outside 0–2, or when an exception
     * occurs.
     */
    private String loadSurfacingOptsRuntime() {
        try {
            String control = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("offerwall_opts_control");
            String var1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("offerwall_opts_var1");
            String var2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("offerwall_opts_var2");

            int surfacingExpVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_offerwall_surfacing");
            if (surfacingExpVariant == 0 && control != null) {
                return control;
            } else if (surfacingExpVariant == 1 && var1 != null) {
                return var1;
            } else if (surfacingExpVariant == 2 && var2 != null) {
                return var2;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return "";
    }

    public static void showAnyOfferwallAvailable() {
        getInstance().tapjoy.showTapjoyOfferWall();
    }

    /**
     * Returns false only when the "method" argument is missing; any other method name returns
     * true, even when no branch handles it.
     */
    public boolean handleOfferwallDartCall(MethodCall argument) {
        boolean isHandled = true;
        String method = argument.argument("method");
        if (method == null) {
            isHandled = false;
            return isHandled;
        }
        MediationUtil.printInLog("mediation log: offerwall: handleDartCall " + method);

        if (method.equals("offerwallSurfacingOpts")) {
            if(argument.hasArgument("userFlowForOfferwall")) {
                String userFlow = argument.argument("userFlowForOfferwall");
                if(userFlow != null) {
                    // Integer.parseInt throws on non-numeric text, and that exception is not
                    // caught here, so it reaches the caller and the remaining options in this call
                    // are not applied.
                    userFlowForOfferwall = Integer.parseInt(userFlow);
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("userFlow", userFlowForOfferwall);
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    // The game receives {"userFlow": n} as a string; if put fails, the empty
                    // object is still sent.
                    Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall("admonOfferwallObj", "updateOfferwallSurfacingOptsFlow", jsonData.toString());
                }
            }

            if(argument.hasArgument("purchaseDiffDay")) {
                String purchaseDiffDaysObj = argument.argument("purchaseDiffDay");
                if(purchaseDiffDaysObj != null) {
                    purchaseDiffDay = Integer.parseInt(purchaseDiffDaysObj);
                }
            }

            if(argument.hasArgument("thresholdForView")) {
                String thresholdForViewObj = argument.argument("thresholdForView");
                if(thresholdForViewObj != null) {
                    thresholdForView = Integer.parseInt(thresholdForViewObj);
                }
            }
        }
        return isHandled;
    }

    public void initOfferwall() {
        tapjoy.init();
    }

    /**
     * Skips null and the literal "{}". Other text must parse as JSON with a "tapjoyTags" string;
     * otherwise the error is logged and the tags stay unchanged.
     */
    public void updateOfferwallConfig(String configString) {
        if(configString == null || configString.equals("{}"))
            return;

        try {
            JSONObject configObject = new JSONObject(configString);
            String tag = configObject.getString("tapjoyTags");
            tapjoy.updateTags(tag);
        } catch (Exception e) {
            MediationUtil.printInLog("mediation log: offerwall: updateOfferwallUnits - Unable to parse as json - "  + configString);
            Analytics.logException(e);
        }
    }

    /**
     * Mutates and returns the same object, and nested values are stored as JSON strings. If an
     * exception occurs partway, entries added before it remain.
     */
    public JSONObject getSessionData(JSONObject sessionConfigData) {
        try {
            String surfacingOptsRuntime = loadSurfacingOptsRuntime();
            JSONObject surfacingOpts = new JSONObject();
            surfacingOpts.put("surfacingOptsInit", Mediation.getInstance().gameSpecificAdmonCallback.getIsOfferwallSurfacingOptsEnabled());
            surfacingOpts.put("surfacingOptsRuntime", surfacingOptsRuntime);

            int surfacingExpVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_offerwall_surfacing");

            // For control users, record whether the runtime option is "1"
            if (surfacingExpVariant == 0) {
                int length = surfacingOptsRuntime.length();
                // True only when the runtime option is exactly "1"; for variants 1 and 2 this key
                // is absent.
                boolean oneVal = length == 1 && surfacingOptsRuntime.equals("1");
                surfacingOpts.put("sendTagsForControlUser", oneVal);
            }
            sessionConfigData.put("surfacingOptsInfo", surfacingOpts.toString());

            JSONObject tapjoyObj = new JSONObject();
            // Recorded as true unconditionally, whether or not initOfferwall ran.
            tapjoyObj.put("tapjoyAdsInit", true);
            tapjoyObj.put("tapjoySessionInfo", tapjoy.getSessionFeatureInfo());
            sessionConfigData.put("tapjoyAdsInfo", tapjoyObj.toString());
        } catch (Exception e) {
            MediationUtil.printInLog("mediation log: offerwall: exception occurs while adding feature config data " + e.getMessage());
            Analytics.logException(e);
        }

        return sessionConfigData;
    }
}
