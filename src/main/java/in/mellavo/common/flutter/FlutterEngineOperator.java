/*
 * Connects one Flutter engine to native code through a method channel and a string message
 * channel. Each Dart method call is routed by name to a native handler, which replies through the
 * result object. The constructor builds both channels at once, queues a config JSON message, then
 * hands itself to the shared critical queue, whose entries come back through process and go to
 * sendData. sendData either launches the activity class held in viewClass, reflectively, with the
 * params, or posts the string on the message channel from the UI thread. Names that no case
 * matches go to PSPNFlutterBridge, and get notImplemented if it declines them.
 */
package in.mellavo.common.flutter;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import android.app.Activity;
import android.content.Context;

import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.offerwall.Offerwall;
import in.mellavo.common.Ads;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSContacts;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PsXpromoAdsManager;
import in.mellavo.common.RiverRace;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.payments.Payments;
import in.mellavo.crux.compliance.ComplianceBridge;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class FlutterEngineOperator implements FlutterChannelCriticalQueue.QueueProcessor {
    /**
     * Channels are matched by name, so the Dart side must register these exact strings for calls
     * and messages to arrive.
     */
    private static final String FLUTTER_METHOD_CHANNEL = "in.mellavo.flutter.method";
    private static final String FLUTTER_MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    private final Activity activity;
    private final FlutterEngineInfo engineInfo;
    private final FlutterChannelCriticalQueue channelQueue;
    /**
     * Looked up by reflection, so this class must declare a public static startActivity(Context,
     * FlutterEngineOperator, String); FlutterPopupActivity is one such class.
     */
    private final Class<?> viewClass;
    private MethodChannel methodChannel;
    private BasicMessageChannel<String> messageChannel;

    public FlutterEngineOperator(Activity activity, FlutterEngineInfo engineInfo, FlutterChannelCriticalQueue channelQueue, Class<?> viewClass) {
        this.activity = activity;
        this.engineInfo = engineInfo;
        this.channelQueue = channelQueue;
        this.viewClass = viewClass;
        // Channels exist as soon as the constructor returns, so sendData and process can be used
        // on any constructed operator.
        initializeChannels();
    }

    private void invokeActivityStart(String params) {
        try {
            // The pending flag is raised before the reflective launch, and this method does not
            // clear it when the lookup or invoke throws.
            FlutterBaseActivity.setIsFlutterActivityStartPending(true);
            Method method = viewClass.getMethod("startActivity", Context.class, FlutterEngineOperator.class, String.class);
            // The receiver is null because the target is static; the operator passes itself so the
            // launched activity can borrow its engine and send on its channel.
            method.invoke(null, activity, this, params);
        } catch (Exception e) {
        }
    }

    public FlutterEngine getEngine() {
        return engineInfo.getEngine();
    }

    /**
     * Calling this again builds new channel objects, replaces the call handler and queues a second
     * config message.
     */
    public void initializeChannels() {
        DartExecutor dartExecutor = engineInfo.getEngine().getDartExecutor();
        methodChannel = new MethodChannel(dartExecutor, FLUTTER_METHOD_CHANNEL);
        messageChannel = new BasicMessageChannel<>(dartExecutor, FLUTTER_MESSAGE_CHANNEL, StringCodec.INSTANCE);
        methodChannel.setMethodCallHandler((call, result) -> {
            new StringBuilder().append("On method call triggered:").append(call.method);
            switch (call.method) {
                case "riverRace": {
                    result.success(RiverRace.handleDartCall(call));
                    break;
                }
                case "LetterRush":
                case "LetterHunt":
                case "Boggle":
                case "SpellBinder":
                case "Trivia":
                case "PSContent":
                case "WordHunt":
                case "WordSearch": {
                    result.success(PSMiniGames.handleDartCall(call));
                    break;
                }
                case "MinigamesArcade": {
                    result.success(GameSpecific.handleDartCall(call));
                    break;
                }
                // Null arguments make toString throw; that exception is caught and returned to
                // Dart as an "Exception" error.
                case "data_privacy": {
                    try {
                        PSPrivacy.sendDataPrivacyStatesToGame(call.arguments.toString());
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                }
                case "contacts": {
                    result.success(PSContacts.handleDartCall(call));
                    break;
                }
                case "psutil":
                    String data = PSUtil.handleDartCall(call);
                    new StringBuilder().append("Handling dart call for psutil:").append(data);
                    result.success(data);
                    break;
                // Launches the view activity with empty params; FlutterPopupActivity sends nothing
                // over the channel for empty params, so this only shows the view.
                case "initializeCustomView": {
                    FlutterBridge.setShouldShowBanner(false);
                    sendData("", true);
                    result.success(null);
                    break;
                }
                case "getBatteryLevel":
                    int batteryLevel = PSUtil.getBatteryLevel();
                    // -1 is the sentinel for an unknown level and becomes an "UNAVAILABLE" error
                    // instead of a number.
                    if (batteryLevel != -1) {
                        result.success(batteryLevel);
                    } else {
                        result.error("UNAVAILABLE", "Battery level not available.", null);
                    }
                    break;
                // "e" carries the message and "s" the Dart stack text; the raw stack is reported
                // before any parsing is tried.
                case "logFlutterException":
                    String errorMessage = (String) call.argument("e");
                    String errorStackTrace = (String) call.argument("s");
                    Analytics.sendReport(errorStackTrace);
                    final Exception exception;
                    exception = new Exception(errorMessage);
                    // Use the first Dart frame ("#0 Class.method (file:line:col)") as the Java stack trace
                    try {
                        if (errorStackTrace.length() > 0) {
                            String[] lineList = errorStackTrace.split("\n");
                            String line = lineList[0];
                            // Example: "#0      Foo.bar (package:app/foo.dart:12:5)" becomes
                            // "Foo.bar(package:app/foo.dart:12:5)", then splits into Foo.bar,
                            // package, app/foo.dart, 12 and 5.
                            String cleanedStackTraceLine = line.replace("#0", "").replace(" ", "");
                            String[] stackTraceElements = cleanedStackTraceLine.split("[\\(\\)\\:]+");
                            if (stackTraceElements.length >= 4) {
                                String[] callerInfo = stackTraceElements[0].split("\\.");
                                // A top-level function such as "main" gives one part and keeps the
                                // default Java trace; "Foo.bar.<anonymous closure>" uses only Foo
                                // and bar.
                                if (callerInfo.length >= 2) {
                                    String className = callerInfo[0];
                                    String methodName = callerInfo[1];
                                    String fileName = stackTraceElements[2];
                                    // A non-numeric line, or a null "s" that fails at length(),
                                    // lands in the catch below and leaves the exception's own
                                    // trace in place.
                                    int lineNumber = Integer.parseInt(stackTraceElements[3]);
                                    exception.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, methodName, fileName, lineNumber)});
                                }
                            }
                        }
                    } catch (Exception stackTraceParsingException) {
                    }

                    // The exception is logged whether or not parsing succeeded, and Dart always
                    // receives 1 here.
                    Analytics.logException(exception);
                    result.success(1);
                    break;
                case "sendTrackingFlutter":
                    String k = (String) call.argument("k");
                    String p = (String) call.argument("p");
                    String c = (String) call.argument("c");
                    String o = (String) call.argument("o");
                    String f = (String) call.argument("f");
                    String g = (String) call.argument("g");
                    String s = (String) call.argument("s");
                    String co = (String) call.argument("co");
                    String app = (String) call.argument("app");
                    // Only s, co and app get defaults ("", "1" for null or empty, ""); the other
                    // fields go to Track exactly as received, null included.
                    if (s == null) {
                        s = "";
                    }
                    if (co == null || co.equals("")) {
                        co = "1";
                    }
                    if (app == null) {
                        app = "";
                    }
                    try {
                        Track.trackCounter(k, p, c, o, f, g, s, co, app);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;

                case "acceptPrivacyPolicy":
                    try {
                        User.get().acceptPrivacyPolicy();
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                case "startPurchase":
                    String item = (String) call.argument("name");
                    String itemType = (String) call.argument("type");
                    // The "puzzle" argument is the purchase flow.
                    String flow = (String) call.argument("puzzle");

                    Payments.startPurchase(item, itemType, flow);
                    break;
                case "updateChosenCountry":
                    String countryCode = (String) call.argument("cc");
                    try {
                        User.get().updateChosenCountry(countryCode);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                case "updateAgeRange":
                    String cmin = (String) call.argument("cmin");
                    String cmax = (String) call.argument("cmax");
                    try {
                        User.get().updateAgeRange(cmin, cmax);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                case "updateNameEmail":
                    String displayName = (String) call.argument("name");
                    String email = (String) call.argument("email");
                    try {
                        User.get().updateNameEmail(displayName, email);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }

                    break;
                case "showOfferwall":
                    String src = (String) call.argument("src");
                    String trackSpecies = (String) call.argument("trackSpecies");
                    // Both branches record a counter with src and trackSpecies; only the event
                    // name differs, "view" or "not_ready".
                    if (Ads.hasTapjoyOfferWall()) {
                        Ads.showTapjoyOfferWall();
                        Track.trackCounterNative("ad_tracking", "offerwall", "view", src, "", "", trackSpecies, "1", "");
                    } else {
                        PSUtil.showMessage("Offerwall not ready");
                        Track.trackCounterNative("ad_tracking", "offerwall", "not_ready", src, "", "", trackSpecies, "1", "");
                    }
                    break;

                case "showVideo": {
                    GameSpecific.showVideo();
                    break;
                }
                case "storeInitDone": {
                    GameSpecific.storeInitDone();
                    break;
                }
                case "showNativeToast": {
                     String msg=call.argument("msg");
                     PSUtil.showMessage(msg);
                     result.success(null);
                     break;
                }
                case "showSecondLayer": {
                    // A failure to show the layer is logged, but Dart still receives true.
                    try {
                        ComplianceBridge.showCMPSecondLayer();
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    result.success(true);
                    break;
                }
                case "safeMode": {
                    Util.sendJSCallBack("safeModeHandlerObj.safeModeTicketCreationResponse", "");
                    result.success(true);
                    break;
                }
                case "jailbreak": {
                    // Null when Dart omits the argument, and passed on as is.
                    Boolean jailbroken=call.argument("jailbroken");
                    Util.sendJailBreakStatus(jailbroken);
                    break;
                }
                case "audioAds": {
                    boolean val=AudioAdHandler.getAudioAdHandler().handleDartCall(call);
                    new StringBuilder().append("Handling dart call for audioAds:").append(val);
                    result.success(val);
                    break;
                }
                case "offerwall": {
                    result.success(Offerwall.getInstance().handleOfferwallDartCall(call));
                    break;
                }
                case "experiment": {
                    String expName=call.argument("name");
                    String val=Experiment.getChosenVariant(expName);
                    new StringBuilder().append("Handling dart call for experiment variant:").append(val);

                    result.success(val);
                    break;
                }
            case "PSXpromoAds": {
                PsXpromoAdsManager.handleDartCall(call);
                break;
            }
            case "mediation": {
                boolean val=Mediation.getInstance().handleDartCall(call);
                new StringBuilder().append("Handling dart call for mediation:").append(val);
                result.success(val);
                break;
            }

                default:
                    // PSPNFlutterBridge returns false for calls it does not handle, and only then
                    // is the call answered as not implemented.
                    if(!PSPNFlutterBridge.handleDartCall(call, result)) {
                            result.notImplemented();
                    }
                    break;
            }
        });

        // Values are built with "" + ..., so a null user field arrives as the text "null"; if a
        // put throws, the fields already added are still queued.
        JSONObject obj = new JSONObject();
        try {
            User user = User.get();
            Game game = Game.get();
            obj.put("route", "config");
            obj.put("g", "41");
            obj.put("c", "0");
            obj.put("pi", "" + user.getPsId());
            obj.put("email", "" + user.getEmail());
            obj.put("createdAt", "" + user.getCreated());
            obj.put("tr", "" + user.getTrackingRefId());
            obj.put("gi", "" + user.getGameUserInfoHash());
            obj.put("ge", game.getGameEnv());
            obj.put("bv", "" + PSUtil.getVersionCode());
            obj.put("di", "" + PSUtil.getDeviceId());
        } catch (Exception e) {
        }

        // Queued with isActivity false, so processing sends it on the message channel; draining
        // also flushes anything FlutterPopupBridge queued before this operator existed.
        channelQueue.addToQueue(obj.toString(), false, true);
        channelQueue.processQueue(this);
    }

    @Override
    public void process(FlutterChannelCriticalQueue.CriticalInfo criticalData) {
        sendData(criticalData.params, criticalData.isActivity);
    }

    /**
     * With isActivity true, params are passed to the launched activity rather than to the channel.
     */
    public void sendData(String params, boolean isActivity) {
        if (isActivity) {
            invokeActivityStart(params);
        } else {
            // Channel sends are posted to the UI thread because Flutter platform channels must be
            // used from the platform main thread.
            activity.runOnUiThread(() -> {
                messageChannel.send(params);
            });
        }
    }
}
