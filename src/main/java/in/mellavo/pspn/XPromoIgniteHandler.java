/*
 * Carries install requests for cross-promoted games from Dart to the native installer and pushes
 * JSON route/controller/action messages to two Flutter modules: the main one through FlutterBridge
 * and the popup through FlutterPopupBridge. Every method shares one set of static state: the
 * packages with an install in flight, the blacklist, the last progress phase per package, and the
 * popup's init flag and deferred view. initModalView sends the popup an init message, and Dart
 * then reports back through the "initStatus" call. Until a success status arrives, showModalPopup
 * holds the first view request and replays it later. updateInstallState reports progress and drops
 * finished or failed packages from the in-flight set, which in turn decides whether startInstall
 * queues or starts work.
 */
package in.mellavo.pspn;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSDTXPromoInstalls;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterPopupBridge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so one copy of this state is shared by every caller in the process.
 */
public class XPromoIgniteHandler {

    /**
     * These fill the route, controller and action keys of the popup messages; some methods write
     * the same values as literals instead.
     */
    private static final String FLUTTER_ROUTE = "pspn";
    private static final String XPROMO_CONTROLLER = "xpromo";
    private static final String FLUTTER_CONTROLLER = "dtignite";
    private static final String FLUTTER_ACTION_VIEW = "view";
    private static final String FLUTTER_ACTION_INIT = "init";
    private static final String FLUTTER_ACTION_UPDATE = "update";

    /**
     * Written only through setIgniteConnectionStatus and read by the getter and the
     * "connectionStatus" Dart call.
     */
    private static boolean isIgniteConnected;
    /**
     * Set to true only by a success init status and never reset in this class.
     */
    private static boolean isModalInitialized;
    /**
     * Comma-joined package names from setAvailablePackages; it stays empty until that is called.
     */
    private static String packagesEncoded = "";
    /**
     * Holds at most one view request made before the popup was initialized; the first request wins
     * and later ones are dropped.
     */
    private static JSONObject pendingViewParams;
    /**
     * Packages whose install was started and not yet reported installed or failed; it is sent to
     * JS joined with ":".
     */
    private static Set<String> activeInstallations = new HashSet<>();
    /**
     * Maps a package name to a label that is appended to the tracking action names; the whole map
     * is replaced on each non-empty update.
     */
    private static Map<String, String> blacklistedPackages = new HashMap<>();
    /**
     * Only the downloading and installing phases are stored here; the entry is removed when the
     * install ends.
     */
    private static Map<String, Integer> lastProgressPhase = new HashMap<>();

    /**
     * Phase codes as passed to updateInstallState; SCHEDULED is what getLastProgressPhase returns
     * when nothing is recorded.
     */
    public static final int PHASE_DOWNLOADING = 0;
    public static final int PHASE_INSTALLING = 1;
    public static final int PHASE_INSTALLED = 2;
    public static final int PHASE_FAILED = 3;
    public static final int PHASE_SCHEDULED = -1;

    public static final int PROGRESS_UNKNOWN = -1;
    public static final int DEFAULT_AUTO_CLOSE_DURATION = 0;

    /**
     * Init status codes parsed from Dart; only SUCCESS changes any state.
     */
    public static final int INIT_STATUS_FAIL = 0;
    public static final int INIT_STATUS_SUCCESS = 1;
    public static final int INIT_STATUS_UNKNOWN = -1;

    public static final String TRACK_XPROMO = "Xpromo";
    public static final String TRACK_STI_V2 = "sti_v2";
    public static final String TRACK_STI_BOOSTER = "sti_booster";
    public static final String TRACK_FAILED = "failed";

    public static final String MSG_OFFLINE_ERROR = "Looks like you\u2019re not connected to the internet. Please try again when you\u2019re online.";
    public static final String MSG_DOWNLOAD_AWAITED = "Another download in progress";
    public static final String MSG_DOWNLOAD_QUEUED = "Download already queued";

    /**
     * Only the task id reaches the install layer; packageName is not read.
     */
    public static void cancelTask(String taskId, String packageName) {
        PSDTXPromoInstalls.cancelTask(taskId);
    }

    /**
     * Acts only when flowType is "1". It sends the main module an isFeatureEligible request for
     * sti_booster with a failureAction callback block. Objects.equals lets a null flowType fall
     * through quietly. channel and source are not read.
     */
    public static void closeMultiGameModal(String channel, String source, String flowType) {
        try {
            if (Objects.equals(flowType, "1"))
            {
                JSONObject crossPromoDataObject = new JSONObject();
                crossPromoDataObject.put("route", "pspn");
                crossPromoDataObject.put("controller", "xpromo");
                crossPromoDataObject.put("action", "isFeatureEligible");
                crossPromoDataObject.put("feature", "sti_booster");
                crossPromoDataObject.put("featureResponseCallback", "xpromoFlutterFeaturesObj.stiBoosterTargetedFeatureRes");

                JSONObject customParams = new JSONObject();
                customParams.put("enabled", true);

                JSONObject callbreaks = new JSONObject();
                JSONObject breakDetails = new JSONObject();
                breakDetails.put("exit", false);
                breakDetails.put("callback", "xpromoFlutterFeaturesObj.stiBoosterException");
                breakDetails.put("params", new JSONArray());
                callbreaks.put("failureAcknowledge",breakDetails);

                customParams.put("callbacks",callbreaks);
                crossPromoDataObject.put("failureAction", customParams);

                FlutterBridge.sendDataToFlutterModule(crossPromoDataObject.toString(), false, true);
            }
        } catch (Exception e) {
        }
    }

    public static String getAvailablePackages() {
        return packagesEncoded;
    }

    public static boolean getIgniteConnectionStatus() {
        return isIgniteConnected;
    }

    /**
     * Returns -1 (PHASE_SCHEDULED) both before the first progress update and after an install has
     * ended, since both cases leave no entry.
     */
    public static Integer getLastProgressPhase(String packageName) {
        if (lastProgressPhase.containsKey(packageName)) {
            return lastProgressPhase.get(packageName);
        } else {
            return PHASE_SCHEDULED;
        }
    }

    /**
     * Dispatches on the "method" argument. Most methods take their values from "args" as one
     * comma-separated string, and most calls answer on result even when too few fields arrive.
     */
    public static void handleDartCall(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("method");
        String arguments = call.argument("args");
        // The limit of -1 keeps trailing empty fields, so "a,b," gives three elements. An empty
        // string still yields one element, so args[0] always exists.
        String[] args = arguments.split(",", -1);

        switch (type) {
            case "startInstall":
                // The check allows exactly 8 fields, but args[8] is read. With 8 fields that read
                // throws, and the catch keeps the values already parsed, so only targetRewards
                // stays "". A parse failure part-way likewise keeps earlier fields and defaults
                // the later ones.
                if (args.length >= 8) {
                    String sourcePackage = "";
                    String targetRewards = "";
                    boolean fromModal = false;
                    boolean singleTap = true;
                    int duration = DEFAULT_AUTO_CLOSE_DURATION;
                    int flowType = 0;
                    try {
                        fromModal = Boolean.parseBoolean(args[3]);
                        singleTap = Boolean.parseBoolean(args[4]);
                        duration = Integer.parseInt(args[5]);
                        flowType = Integer.parseInt(args[6]);
                        sourcePackage = args[7];
                        targetRewards = args[8];
                    } catch (Exception e) {
                        //  use default values
                    }
                    // args[2] is parsed as an int inside startInstall. If it is not numeric, the
                    // install can still start but no popup is shown.
                    startInstall(args[0], args[1], args[2], sourcePackage, targetRewards, fromModal, singleTap, duration, flowType);
                }
                result.success(true);
                break;
            case "cancelTask":
                if (args.length >= 2) {
                    cancelTask(args[0], args[1]);
                }
                result.success(true);
                break;
            case "packagesAvailable":
                result.success(packagesEncoded);
                break;
            case "connectionStatus":
                result.success(isIgniteConnected);
                break;
            case "initModalView":
                // No reply is sent on result for this method.
                initModalView(args[0]);
                break;
            case "initStatus":
                if (args.length >= 1) {
                    int initStatus = INIT_STATUS_UNKNOWN;
                    try {
                        // A non-numeric status becomes INIT_STATUS_UNKNOWN, which handleInitStatus
                        // ignores.
                        initStatus = Integer.parseInt(args[0]);
                    } catch (Exception e) {
                        //  use default values
                    }
                    handleInitStatus(initStatus);
                }
                result.success(null);
                break;
            case "multiGameModalViewSuccess":
                if (args.length >= 3) {
                    multiGameModalViewSuccess(args[0], args[1], args[2]);
                }
                result.success(null);
                break;
            case "startAdditionalDownload":
                if (args.length >= 4) {
                    startAdditionalDownload(args[0], args[1], args[2], args[3]);
                }
                result.success(null);
                break;
            case "updateBlacklist":
                // Receives the raw string rather than the split fields, because each entry is
                // itself "package:label".
                updateBlacklistedPackages(arguments);
                result.success(null);
                break;
            case "closeMultiGameModal":
                if (args.length >= 3) {
                    closeMultiGameModal(args[0], args[1], args[2]);
                }
                result.success(null);
                break;
            default:
                break;
        }
    }

    /**
     * The flag is set before the replay so that showModalPopup sends the view directly. If the
     * flag were still false, the non-null pending value would block storing and the view would be
     * lost once the field is cleared.
     */
    private static void handleInitStatus(int status) {
        if (status == INIT_STATUS_SUCCESS) {
            isModalInitialized = true;

            if (pendingViewParams != null) {
                showModalPopup(pendingViewParams);
                pendingViewParams = null;
            }
        }
    }

    /**
     * The popup engine is started before the init message is sent to it. Success comes back later
     * through the "initStatus" Dart call, which releases any deferred view.
     */
    public static void initModalView(String env) {
        FlutterPopupBridge.initializePopupEngine();

        try {
            JSONObject initObject = new JSONObject();
            initObject.put("route", FLUTTER_ROUTE);
            initObject.put("controller", FLUTTER_CONTROLLER);
            initObject.put("action", FLUTTER_ACTION_INIT);

            JSONObject initParams = new JSONObject();
            initParams.put("isTablet", PSUtil.isTablet());
            initParams.put("env", env);
            initParams.put("gameId", 41);

            initObject.put("initParams", initParams);

            FlutterPopupBridge.sendDataToPopupModule(initObject.toString(), false, true);
        } catch (Exception e) {
        }
    }

    /**
     * Besides the check, this acts on a blacklisted package: it launches the game if installed,
     * otherwise it opens its store page. For example, the entry "com.x:promo" with com.x installed
     * tracks "gp_installed_promo". A true result tells callers to stop.
     */
    private static boolean isBlacklistedPackage(String packageName, String sourcePackageName) {
        if (blacklistedPackages.containsKey(packageName)) {
            if (PSUtil.isAppInstalled(packageName)) {
                trackStiActions("gp_installed_" + blacklistedPackages.get(packageName), sourcePackageName, "modal", "1", packageName);
                PSUtil.launchAnotherGame(packageName);
            } else {
                trackStiActions("gp_fallback_" + blacklistedPackages.get(packageName), sourcePackageName, "modal", "1", packageName);
                PSUtil.openUrl("market://details?id=" + packageName);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the offline message as a side effect, so callers only need to return.
     */
    private static boolean isOffline() {
        if (!PSUtil.isOnline()) {
            PSUtil.showMessage(MSG_OFFLINE_ERROR);
            return true;
        } else {
            return false;
        }
    }

    /**
     * For flowType "1" only, this tells the main module that the sti_booster feature view
     * succeeded, sending reward under the "channel" key. sourcePackageName is not read. A null
     * flowType throws inside the try and is swallowed.
     */
    public static void multiGameModalViewSuccess(String reward, String sourcePackageName, String flowType) {
        try {

            if (flowType.equals("1")) {
                JSONObject layoutDataObject = new JSONObject();
                layoutDataObject.put("route", "pspn");
                layoutDataObject.put("controller", "xpromo");
                layoutDataObject.put("action", "featureViewSuccess");
                layoutDataObject.put("feature", "sti_booster");
                JSONObject trackingParemeter = new JSONObject();
                trackingParemeter.put("flowType", flowType);
                trackingParemeter.put("channel", reward);
                layoutDataObject.put("trackingParams", trackingParemeter);
                FlutterBridge.sendDataToFlutterModule(layoutDataObject.toString(), false, true);
            }

        } catch (Exception e) {
        }
    }

    /**
     * An empty list gives "".
     */
    public static void setAvailablePackages(List<String> packageNames) {
        String joined = String.join(",", packageNames);
        packagesEncoded = joined;
    }

    public static void setIgniteConnectionStatus(boolean igniteStatus) {
        isIgniteConnected = igniteStatus;
    }

    /**
     * Sends the view once the popup is initialized. Otherwise it keeps only the first deferred
     * request.
     */
    private static void showModalPopup(JSONObject viewParams) {
        try {
            if (isModalInitialized) {
                JSONObject viewObject = new JSONObject();
                viewObject.put("route", FLUTTER_ROUTE);
                viewObject.put("controller", FLUTTER_CONTROLLER);
                viewObject.put("action", FLUTTER_ACTION_VIEW);
                viewObject.put("viewParams", viewParams);

                FlutterPopupBridge.sendDataToPopupModule(viewObject.toString(), false, true);
            } else if (pendingViewParams == null) {
                pendingViewParams = viewParams;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds one more package to the in-flight installs from the popup. Blacklisted or offline
     * requests stop before any message is sent.
     */
    public static void startAdditionalDownload(String packageName, String sourcePackageName, String targetRewards, String flowType) {
        try {
            if (isBlacklistedPackage(packageName, sourcePackageName)) {
                return;
            }

            if (isOffline()) {
                return;
            }

            // An install is started only once per package, but the popup message below is sent
            // even when the package is already in flight.
            if (!activeInstallations.contains(packageName)) {
                activeInstallations.add(packageName);
                PSPNGameSpecific.sendJSCallBack("stiMultiGameXpromoObj.updatePendingInstallations", String.join(":", activeInstallations));
                PSDTXPromoInstalls.attemptInstall(packageName);
            }

            JSONObject viewObject = new JSONObject();
            viewObject.put("route", "pspn");
            viewObject.put("controller", "dtignite");
            viewObject.put("action", "startAdditionalDownload");
            viewObject.put("package", packageName);

            // The object is serialized here before it is changed below, so the popup sees the
            // dtignite controller.
            FlutterPopupBridge.sendDataToPopupModule(viewObject.toString(), false, true);

            if (flowType.equals("1")) {

                // The same object is reused, so the main-module message keeps route "pspn" with
                // the controller and action overwritten.
                viewObject.put("controller", "xpromo");
                viewObject.put("action", "onClick");
                viewObject.put("package", packageName);
                viewObject.put("feature", "sti_booster");
                viewObject.put("source", sourcePackageName);
                viewObject.put("reward", targetRewards);

                FlutterBridge.sendDataToFlutterModule(viewObject.toString(), false, true);

            }

        } catch (Exception e) {
        }
    }

    /**
     * Starts or queues an install and then shows the popup. A booster request (flowType 1, not
     * from the modal) is downgraded to the plain flow with empty lists when it cannot proceed.
     */
    public static void startInstall(String packageName, String sourcePackage, String targetReward, String sourcePackageList, String targetRewardList, boolean fromModal, boolean singleTap, int duration, int flowType) {
        if (flowType == 1 && !fromModal) {
            // With in-flight {A}, a request for A stays a booster and a request for B is
            // downgraded. With two or more in flight, every request is downgraded.
            if (activeInstallations.size() > 1 || (activeInstallations.size() == 1 && !activeInstallations.contains(packageName))) {
                trackStiBoosterActions(sourcePackage, "active-installation", TRACK_FAILED, String.valueOf(0), "");
                flowType = 0;
                targetRewardList = "";
                sourcePackageList = "";
            } else if (blacklistedPackages.containsKey(packageName)) {
                trackStiBoosterActions(sourcePackage, "blacklist-pkg", TRACK_FAILED, String.valueOf(0), "");
                flowType = 0;
                targetRewardList = "";
                sourcePackageList = "";
            }
        }

        // A booster request for a blacklisted package was already downgraded above, so it also
        // reaches this check.
        if (flowType == 0 && isBlacklistedPackage(packageName, sourcePackage)) {
            return;
        }

        if (isOffline()) {
            return;
        }

        // The queued or awaited message is only informational: execution continues, and the
        // package can still be started below.
        if (flowType == 0 && activeInstallations.size() > 0) {
            if (activeInstallations.contains(packageName)) {
                PSUtil.showMessage(MSG_DOWNLOAD_QUEUED);
            } else {
                PSUtil.showMessage(MSG_DOWNLOAD_AWAITED);
            }

            trackStiActions("download_queue", sourcePackage, fromModal ? "modal" : "other", singleTap ? "1" : "2", packageName);
        }

        // A request that is neither from the modal nor a single tap only shows the popup, without
        // starting an install.
        if (!activeInstallations.contains(packageName) && (fromModal || singleTap)) {
            activeInstallations.add(packageName);
            PSPNGameSpecific.sendJSCallBack("stiMultiGameXpromoObj.updatePendingInstallations", String.join(":", activeInstallations));
            PSDTXPromoInstalls.attemptInstall(packageName);
        }

        try {
            JSONObject viewParams = new JSONObject();
            viewParams.put("packageName", packageName);
            viewParams.put("source", sourcePackage);
            // A non-numeric reward throws here, is caught, and no popup is shown, although the
            // install above may already be running.
            viewParams.put("reward", Integer.parseInt(targetReward));
            viewParams.put("fromModal", fromModal);
            viewParams.put("singleTap", singleTap);
            viewParams.put("duration", duration);
            viewParams.put("flowType", flowType);
            viewParams.put("additionalPackages", sourcePackageList);
            viewParams.put("additionalRewards", targetRewardList);

            showModalPopup(viewParams);

        } catch (Exception e) {
        }
    }

    public static void trackStiActions(String action, String sourcePackageName, String pageName, String slot, String targetPackageName) {
        // Category and subtype are fixed to Xpromo and sti_v2; the two trailing fields are empty.
        PSPNGameSpecific.trackCounter(TRACK_XPROMO, TRACK_STI_V2, action, sourcePackageName, pageName, slot, targetPackageName, "", "");
    }

    public static void trackStiBoosterActions(String action, String sourcePackageName, String pageName, String slot, String targetPackageName) {
        // The values reach trackCounter in this order: action, source, sti_booster, page, slot,
        // target. startInstall passes its source package as the first argument.
        PSPNGameSpecific.trackCounter(TRACK_XPROMO, action, sourcePackageName, TRACK_STI_BOOSTER, pageName, slot, targetPackageName, "", "");
    }

    /**
     * An empty string leaves the current map untouched. Otherwise only entries of exactly
     * "package:label" are kept, so "com.a:x,com.b,c:d:e" keeps only com.a. The key set is sent to
     * JS in list form, such as "[com.a]".
     */
    public static void updateBlacklistedPackages(String arguments) {
        if (!arguments.equals("")) {
            blacklistedPackages = new HashMap<>();

            String[] packages = arguments.split(",", -1);
            for (String str : packages) {
                String[] split = null;
                split = str.split(":", -1);
                if (split.length == 2) {
                    blacklistedPackages.put(split[0], split[1]);
                }
            }
            PSPNGameSpecific.sendJSCallBack("stiMultiGameXpromoObj.updateBlackListedGames", blacklistedPackages.keySet().toString());
        }
    }

    /**
     * Every phase is forwarded to the popup first. After that, only the downloading and installing
     * phases are recorded, and the installed and failed phases end tracking for the package.
     */
    public static void updateInstallState(String taskId, String packageName, int phase, int percentage) {
        try {
            JSONObject updateObject = new JSONObject();
            updateObject.put("taskId", taskId);
            updateObject.put("packageName", packageName);
            updateObject.put("phase", phase);
            updateObject.put("progress", percentage);

            JSONObject viewObject = new JSONObject();
            viewObject.put("route", FLUTTER_ROUTE);
            viewObject.put("controller", FLUTTER_CONTROLLER);
            viewObject.put("action", FLUTTER_ACTION_UPDATE);
            viewObject.put("stateInfo", updateObject);

            FlutterPopupBridge.sendDataToPopupModule(viewObject.toString(), false, true);
        } catch (Exception e) {
        }

        if (phase == PHASE_DOWNLOADING || phase == PHASE_INSTALLING) {
            lastProgressPhase.put(packageName, phase);
        }

        if (phase == PHASE_INSTALLED || phase == PHASE_FAILED) {
            // Removing the package here is what lets a later startInstall start it again or stop
            // the queued messages.
            activeInstallations.remove(packageName);
            PSPNGameSpecific.sendJSCallBack("stiMultiGameXpromoObj.updatePendingInstallations", String.join(":", activeInstallations));
            lastProgressPhase.remove(packageName);
        }
    }
}
