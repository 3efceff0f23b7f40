/*
 * Static glue between the Android host, the Cocos2d-x JavaScript game and a Flutter module. It
 * hands the activity and context to the shared helper singletons and forwards lifecycle events. It
 * also turns native events (purchases, notification clicks, server responses, consent changes,
 * Dart method calls) into named JavaScript callbacks through Util.sendJSCallBack. setContext and
 * setActivity must run first, because the notification channel name and the banner color methods
 * read the static context and activity they store. onStop and shouldGameRestart share the
 * background timestamp kept on AppActivity, and sanitizeForCashPackages parses, sorts and filters
 * a packed package string into store-screen JSON.
 */
package in.mellavo;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.messaging.RemoteMessage;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
import in.mellavo.common.GameApplication;
import in.mellavo.common.PSFirebaseMessagingService;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBaseActivity;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.payments.Payments;
import in.mellavo.crosswordjam2.R;
import in.mellavo.crux.Crux;
import in.mellavo.pspn.XPromoUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSpecific {

    /**
     * Names of functions in the JavaScript game layer; each send or handle method below passes its
     * product or body string to one of these through Util.sendJSCallBack, except the SKU callback,
     * which goes through the pre-init sender.
     */
    private static final String CALLBACK_FUNCTION = "paymentsObj.grantItem";
    public static final String PURCHASE_FAIL_CALLBACK_FUNCTION = "paymentsObj.purchaseFailed";

    private static final String SUBSCRIPTIONS_CALLBACK_FUNCTION = "subscriptionsObj.checkAndGrantItems";
    private static final String SUBSCRIPTIONS_MISSING_CALLBACK = "subscriptionsObj.clientSubscriptionInactive";
    private static final String SKU_INITIALIZATION_CALLBACK = "paymentsObj.setSkuDetails";

    private static final String PURCHASE_VERIFICATION_CALLBACK = "paymentsObj.sendPurchaseVerificationTracking";
    /**
     * Returned as-is by isAdjustPurchaseVerificationEnabled, so that method answers true on every
     * call.
     */
    public static final boolean SEND_PURCHASE_EVENT_FROM_VERIFICATION_SDK = true;

    // Source of a code snippet run by runCodeSnippetFromSource: an Adjust deferred deeplink.
    public static final String CODE_SOURCE_ADJUST = "adjust";


    /**
     * Written only by setContext; getPushNotifChannelName reads it, so calling that method before
     * setContext dereferences null.
     */
    private static Context context;
    /**
     * Written only by setActivity and returned by getActivity; setFlutterBannerBackgroundColor
     * reads its resources and so also needs setActivity first.
     */
    private static AppActivity activity;
    /**
     * Assigned inside setActivity's try block after User.get; if User.get or Game.get throws, the
     * later assignments are skipped and these keep their previous values.
     */
    private static Payments payments;
    private static Game game;
    /**
     * Cancelled and cleared by endAppPauseTimer; null means no pause timer is pending.
     */
    private static Timer appPauseTimer;
    // Set when Adjust attributes the install to the "Untrusted Devices" network.
    private static boolean isJunk = false;

    /*** User Pref START ***/
    private static final String GOOGLE_OAUTH_CLIENT_ID = "YOUR_GOOGLE_OAUTH_CLIENT_ID.apps.googleusercontent.com";

    public final static String SUPPORT_BOT_VERSION = "New";

    /**
     * Product catalog as colon-separated strings whose first field is the product name suffix, for
     * example "coin_5:0:12:1:4.99:$"; nothing in this class parses it.
     */
    public final static String[] pkgInfo = {"spins_50:0:2:50:1.99:$","spins_30:1:2:30:1.99:$","dotd_2:0:10:1:1.99:$","dotd_5:0:10:1:4.99:$",
            "dotd_10:0:10:1:9.99:$","dotd_20:0:10:1:19.99:$","dotd_40:0:10:1:39.99:$","dotd_50:0:10:1:49.99:$",
            "dotd_100:0:10:1:99.99:$","bundle_2:0:11:1:1.99:$","bundle_5:0:11:1:4.99:$","bundle_10:0:11:1:9.99:$",
            "bundle_20:0:11:1:19.99:$","bundle_40:0:11:1:39.99:$","bundle_50:0:11:1:49.99:$","bundles_100:0:11:1:99.99:$",
            "bundle_2_v1:0:11:1:1.99:$","bundle_5_v1:0:11:1:4.99:$","bundle_10_v1:0:11:1:9.99:$","bundle_20_v1:0:11:1:19.99:$",
            "bundle_40_v1:0:11:1:39.99:$","bundle_50_v1:0:11:1:49.99:$","bundle_100_v1:0:11:1:99.99:$","bundle_10_v2:0:11:1:9.99:$",
            "bundle_20_v2:0:11:1:19.99:$","bundle_40_v2:0:11:1:39.99:$","bundle_50_v2:0:11:1:49.99:$","bundle_100_v2:0:11:1:99.99:$",
            "coin_1:0:12:1:0.99:$","coin_2:0:12:1:1.99:$","coin_5:0:12:1:4.99:$",
            "coin_10:0:12:1:9.99:$","coin_20:0:12:1:19.99:$","coin_40:0:12:1:39.99:$",
            "coin_50:0:12:1:49.99:$","coin_1_v1:0:12:1:0.99:$","coin_2_v1:0:12:1:1.99:$",
            "coin_5_v1:0:12:1:4.99:$","coin_10_v1:0:12:1:9.99:$","coin_20_v1:0:12:1:19.99:$",
            "coin_40_v1:0:12:1:39.99:$","coin_50_v1:0:12:1:49.99:$","piggy_regular:0:15:1:0.99:$","piggy_bronze:0:15:1:3.99:$","piggy_silver:0:15:1:7.99:$","piggy_gold:0:15:1:14.99:$","piggy_crystal:0:15:1:29.99:$",
            "piggy_emerald:0:15:1:49.99:$","pspn_bubblepop:0:13:250:1.99:$","noads_10:0:14:1:9.99:$",
            "removeads:0:17:1:5.99:$", "removeads_250:0:17:1:5.99:$", "removeads_250_deal:0:17:1:3.99:$", "lightningdeals_tfc_1_1:0:18:1:0.99:$", "lightningdeals_tfc_2_2:0:18:1:1.99:$", "lightningdeals_tfc_2_3:0:18:1:1.99:$",
            "lightningdeals_ssd_1_1:0:18:1:0.99:$", "lightningdeals_ssd_2_2:0:18:1:1.99:$", "lightningdeals_ssd_5_3:0:18:1:4.99:$", "lightningdeals_ssd_50_4:0:18:1:49.99:$", "lightningdeals_ssd_10_5:0:18:1:9.99:$",
            "lightningdeals_ssd_5_6:0:18:1:4.99:$", "lightningdeals_ssd_6_7:0:18:1:5.99:$", "lightningdeals_ssd_12_8:0:18:1:11.99:$",
            "lightningdeals_ssd_25_9:0:18:1:24.99:$", "lightningdeals_ssd_75_10:0:18:1:74.99:$",
            "lightningdeals_bo_10_1:0:18:1:9.99:$", "lightningdeals_bo_20_2:0:18:1:19.99:$"};

    /**
     * Subscription catalog as colon-separated strings holding the full product id, a price and a
     * symbol.
     */
    public final static String[] subscriptionsInfo = {"in.mellavo.tripcross.subscription.noads_monthly:2.49:$"};
    /*** User Pref END ***/


    /*
    * Get Cycle Start
    * */
    public static AppActivity getActivity() {
        // Null until setActivity has run.
        return activity;
    }

    public static Map<String, Object> getRemoteConfigsMapDefaults() {
        // A fresh, empty and mutable map on each call, so callers share no state and get no
        // remote-config defaults from here.
        Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();
        return remoteConfigDefaults;
    }

    public static JSONObject getForceUpdateString() {
        // A new empty object on each call, so callers see no force-update data.
        return new JSONObject();
    }

    public static String getGoogleSignInClient() {
        return GOOGLE_OAUTH_CLIENT_ID;
    }

    public static String getPushNotifChannelName() {
        // Reads the context stored by setContext, which must have run first or this throws
        // NullPointerException.
        return context.getResources().getString(R.string.default_channel_name);
    }

    public static int getPushNotifIcon() {
        return R.mipmap.icon_notif;
    }

    public static int getPushNotifImage(boolean smallImage) {
        // true selects the small image view id and false the full one; getPushNotifLayout uses the
        // same flag to pick the matching layout.
        if (smallImage) {
            return R.id.push_img_small;
        }
        return R.id.push_img;
    }

    public static int getPushNotifLayout(boolean smallImage) {
        if (smallImage) {
            return R.layout.push_notif_small;
        }
        return R.layout.push_notif_format;
    }

    public static int getRemoteConfigsXMLDefaults() {
        return -1;
    }
    /*
     * Get Cycle End
     * */


    /*
     * Set Cycle Start
     * */
    public static void initializePubnativeSDK(GameApplication gameApplication) {

    }

    /**
     * Wires the activity into each helper before any of them is loaded. The set calls come first,
     * then the singleton gets in one try block, and finally Game.init and the load-time stamps.
     * The alarm receiver is also marked live here.
     */
    public static void setActivity(final AppActivity activity_) {
        GameSpecific.activity = activity_;
        XPromoUtil.setActivity(activity_);
        Flags.setContext(activity_);
        Game.setContext(activity_);
        Payments.setActivity(activity_);
        User.setContext(activity_);
        Util.setActivity(activity_);
        LocaleHelper.setActivity(activity_);
        Util.isPingWorking();
        AlarmReceiver.setAppLive(true);
        Controller.setContext(activity_);
        Track.setContext(activity_);
        Friends.setContext(activity_);
        Crux.setActivity(activity_);
        Crux.setContext(activity_);
        // The gets run in order User, Game, Payments, Flags and the file list; the first that
        // throws is printed and stops the rest of them.
        try {
            User.get();
            game = Game.get();
            payments = Payments.get();
            Flags.get();
            Util.getFileList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so init and the timing marks run even when a get above failed.
        Game.init(activity_);
        Util.setLoadTimeTraceTimeStamp("game_init");
        Util.setAppStartTime();
    }

    /**
     * Gives Game, Util and LocaleHelper a context before any activity exists, and stores it for
     * getPushNotifChannelName.
     */
    public static void setContext(Context context_) {
        Game.setContext(context_);
        Util.setContext(context_);
        LocaleHelper.setContext(context_);
        context = context_;
    }
    /*
     * Set Cycle End
     * */

    /******LOCAL STORAGE RELATED REQUESTS START******/
    public static boolean initLocalStorage(Context context) {
        // The Cocos2d-x storage needs its context before init opens the database, so this order
        // must stay.
        Cocos2dxLocalStorage.setContext(context);
        // Opens database "jsb.sqlite" with table "data"; the boolean returned is init's own
        // success result.
        return Cocos2dxLocalStorage.init("jsb.sqlite", "data");
    }

    public static boolean saveToLocalStorage(String key, String value) {
        // Returns true whatever setItem did, so a failed write cannot be detected from this
        // result.
        Cocos2dxLocalStorage.setItem(key, value);
        return true;
    }

    public static String loadFromLocalStorage(String key) {
        return Cocos2dxLocalStorage.getItem(key);
    }
    /******LOCAL STORAGE RELATED REQUESTS  END******/

    public static void setAdjustThirdPartySharingFlag(boolean enabled) {
        // Each call reports the flag to Adjust as a new third-party sharing event.
        Adjust.trackThirdPartySharing(new AdjustThirdPartySharing(enabled));
    }

    public static void storeInitDone() {

    }

    public static boolean isAdjustPurchaseVerificationEnabled() {
        return SEND_PURCHASE_EVENT_FROM_VERIFICATION_SDK;
    }

    public static void setCurrentActivity(final Activity activity) {
        // The passed activity is not used; bringing any activity forward only stops a pending
        // pause timer.
        endAppPauseTimer();
    }

    public static void endAppPauseTimer() {
        // A second call finds null and does nothing.
        if (appPauseTimer != null) {
            appPauseTimer.cancel();
            appPauseTimer = null;
        }
    }

    public static void setupDailyAlarm() {
        Util.setupDailyAlarm();
    }

    public static void showVideo() {
    }

    public static void saveUpdatedFirebaseToken(String token) {
        // Wraps the token as {"token": ...} for gameObj.setParseId; if building the JSON fails,
        // the empty string is sent instead.
        JSONObject dataObj = new JSONObject();
        String parseIdString = "";
        try {
            dataObj.put("token", token);
            parseIdString = dataObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util.sendJSCallBack("gameObj.setParseId", parseIdString);
    }

    public static void handleFirebasePropertyNotif(RemoteMessage remoteMessage) {
        FirebaseRuntime.handleFirebasePropertyNotif(remoteMessage);
    }

    /*
     * Util Cycle Start
     * */
    public static void callJSGameSpecificOnResume() {
        Util.sendJSCallBack("gameSpecificObj.onResume", "");
    }

    public static boolean platformInitCompleted() {
        // The same flag handleNotifClick polls before it sends a click counter.
        return Util.initJSComplete;
    }

    public static void remoteConfigFetchOnSuccess() {

    }

    public static void remoteConfigFetchOnFailure() {

    }

    public static int getBuildNum() {
        return PSUtil.getVersionCode();
    }

    /**
     * Relaunches the app by scheduling its launch intent and then ending the process. Pending
     * notification clicks are tracked first, because nothing after System.exit runs.
     */
    public static void restartGame(Context context) {
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // Click bundles saved by the alarm receiver and by the messaging service are each tracked
        // here if present.
        if (AlarmReceiver.lastNotifBundle != null) {
            trackNotificationClick(AlarmReceiver.lastNotifBundle, context);
        }
        if (PSFirebaseMessagingService.lastNotifBundle != null) {
            trackFirebaseNotificationClick(PSFirebaseMessagingService.lastNotifBundle, context);
        }

        // FLAG_IMMUTABLE satisfies Android's rule that newer targets declare PendingIntent
        // mutability.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC wall-clock time 100 ms ahead: a current time of 1,000,000 ms schedules the launch at
        // 1,000,100 ms; RTC does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, Util.getCurrentTimestampMs() + 100, mPendingIntent);
        // Exit status 2 ends the process at once; the alarm above is what brings the app back.
        System.exit(2);
    }

    public static void handlePurchaseFailCallback(String product){
        Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION,product);
    }

    /**
     * Sent through the pre-init sender as {"val": true} or {"val": false}; if put fails, the empty
     * catch leaves the object empty and "{}" is sent.
     */
    public static void setInitilizationOfSku(boolean initilizationCompleted) {
        JSONObject jsonDataFromJs = new JSONObject();
        try {
            jsonDataFromJs.put("val", initilizationCompleted);
        } catch (Exception e) {
        }
         Util.sendJSCallbackBeforeJSInit(SKU_INITIALIZATION_CALLBACK, jsonDataFromJs.toString());
    }

    public static void sendPurchaseCallback(final String product) {
        Util.sendJSCallBack(CALLBACK_FUNCTION, product);
    }

    public static void sendSubscriptionMissingCallback(String product) {
        Util.sendJSCallBack(SUBSCRIPTIONS_MISSING_CALLBACK, product);
    }

    public static void sendPurchaseSubscriptionCallback(String product) {
        Util.sendJSCallBack(SUBSCRIPTIONS_CALLBACK_FUNCTION, product);
    }

    public static void sendPurchaseVerificationTracking(final String body) {
        Util.sendJSCallBack(PURCHASE_VERIFICATION_CALLBACK, body);
    }

    /**
     * Returns whatever Util.sendJSCallBack reports; handleDartCall uses this for its minigame
     * callbacks.
     */
    public static boolean sendCallBack(String func, String data) {
        return Util.sendJSCallBack(func, data);
    }

    /**
     * Asks the game to run its code snippet of that name, for example "INVITE_GMAIL_REWARD", sent
     * as {"source":..., "snippet":...}.
     */
    public static void runCodeSnippetFromSource(String source, String snippet) {
        JSONObject snippetObj = new JSONObject();
        try {
            snippetObj.put("source", source);
            snippetObj.put("snippet", snippet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util.sendJSCallBack("gameSpecificObj.runCodeSnippetFromSource", snippetObj.toString());
    }

    public static void setIsJunk(boolean junk) {
        isJunk = junk;
    }

    public static boolean shouldGameRestart() {
        long curTime = Util.getCurrentTimestamp();
        long bgTime = GameSpecific.getActivityBackgroundTime();
        // A stored time of 0 means no background time was recorded, so no restart. Otherwise more
        // than 300 units of Util.getCurrentTimestamp's clock must pass: stored 1000 and now 1301
        // gives true, and now 1300 gives false.
        if (bgTime != 0 && ((curTime - bgTime) > 300L)) {
            return true;
        }
        return false;
    }

    public static int shouldShowJSErrorAlert() {
        // Defaults to 0 when Game.get throws, so a failed Game load turns the alert off.
        int showError = 0;
        try {
            Game game = Game.get();
            showError = game.getShowDebugOptions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showError;
    }

    public static long getActivityBackgroundTime() {
        // Shared with onStop, which writes it, and with shouldGameRestart, which reads it.
        return AppActivity.getBackGroundTime();
    }

    public static void setActivityBackgroundTime(long time) {
        AppActivity.setBackGroundTime(time);
    }

    public static void onCreate() {
        Util.keepScreenOn();
    }
    /*
     * Util Cycle End
     * */

    /*
     * Life Cycle Start
     * */
    public static void onStart() {

    }

    public static void onResume() {
        Util.keepScreenOn();
        // Clears the paused mark that onStop sets when the app leaves its activities.
        AlarmReceiver.setAppPaused(false);
        Util.fetchAdvertiserDetails();
        GameSpecific.callJSGameSpecificOnResume();
        // One-shot 10 s timer whose tick interval equals its length, so onTick does no work. Ten
        // seconds after each resume, Payments.tryToConsume runs, and each resume starts a new
        // timer.
        CountDownTimer purchaseConsumeTimer = new CountDownTimer(10000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Payments.tryToConsume();
            }
        };
        purchaseConsumeTimer.start();
    }

    public static void onRestart(Context context) {
        GameSpecific.endAppPauseTimer();
    }

    public static void onPause() {
        // Only a switch to the Flutter screen pauses the music; onStop turns it back on if the app
        // is still showing one of its own activities.
        if (FlutterBaseActivity.getIsMovingToFlutter()) {
            Cocos2dxHelper.pauseBackgroundMusic();
        }
    }

    public static void onStop() {
        // Leaving every app activity records the background time that shouldGameRestart measures,
        // pauses the game and marks alarms as paused. Staying inside the app while moving to
        // Flutter instead resumes the music.
        if (!PSUtil.isOnAnyAppActivity()) {
            GameSpecific.setActivityBackgroundTime(Util.getCurrentTimestamp());
            Game.onPause();
            AlarmReceiver.setAppPaused(true);
        }else if (FlutterBaseActivity.getIsMovingToFlutter()){
            Cocos2dxHelper.resumeBackgroundMusic();
        }
    }

    public static void onDestroy() {

    }

    public static void onBackPressed() {

    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, so this class consumes no activity result.
        return false;
    }
    /*
     * Life Cycle End
     * */

    public static void processResponse(String response) {
        // Expects JSON with boolean "s", strings "c" and "a", and object "d"; a missing or
        // mistyped key throws and is logged through Analytics before any handler runs.
        try {
            String controller = "";
            String action = "";
            JSONObject data = new JSONObject();
            boolean success = true;
            new StringBuilder().append("Got response:").append(response);
            JSONObject responseObj = new JSONObject(response);
            success = responseObj.getBoolean("s");
            controller = responseObj.getString("c");
            action = responseObj.getString("a");
            data = responseObj.getJSONObject("d");

            // "track" needs no action. "events" and "leagues" go to different Event handlers,
            // "mlData" goes to MachineLearningData, and any other controller is dropped.
            if (controller.equals("track")) {

            } else if (controller.equals("events")) {
                Event.respHandler(action, data, success);
            } else if (controller.equals("mlData")) {
                MachineLearningData.respHandler(action, data, success);
            } else if (controller.equals("leagues")) {
                Event.respHandlerLeagues(action, data, success);//handling callback for leagues on success, failure
            } else {
                new StringBuilder().append("Unknown controller received from server:").append(response);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void setFlutterBannerBackgroundColor(MaxAdView adView) {
        // Uses the activity set by setActivity, so coloring a banner before that call throws
        // NullPointerException.
        adView.setBackgroundColor(GameSpecific.activity.getResources().getColor(R.color.transparent));
    }

    /**
     * Uses days only when the hours exceed one day and divide evenly: 48 gives "For 2 Days", 24
     * gives "For 24 HRS" because 24 is not above 24, and 30 gives "For 30 HRS".
     */
    public static String sanitizePriceTag(int hours) {
        String priceTag = "";
        if (hours > 24 && hours % 24 == 0) {
            priceTag = "For " + (hours / 24) + " Days";
        } else {
            priceTag = "For " + hours + " HRS";
        }
        return priceTag;
    }

    public static void passMinigamesDataToFlutter(String dataFrom, boolean arcadVisible, boolean keepCluster) {
        boolean showBannerOnLoading = Mediation.getInstance().getShouldShowFlutterBanner();
        FlutterBridge.setFlutterBannerPositionTop(false);
        // The banner is placed at the bottom first. It shows while loading only if the arcade is
        // visible and mediation allows it, so a hidden arcade always sends false.
        FlutterBridge.sendDataToFlutterModule(dataFrom, arcadVisible, keepCluster, (arcadVisible) ? showBannerOnLoading : false);
    }

    public static void callBackOnRequestPermissionResult(Boolean isGranted, String resume, String timeout) {
        try {
            // isGranted picks which string both permission objects receive; a null Boolean fails
            // on unboxing and is logged rather than thrown.
            Util.sendJSCallbackBeforeJSInit("notifPermAndroidGameObj.callBackOnRequestPermissionResult", isGranted ? resume : timeout);
            Util.sendJSCallbackBeforeJSInit("notifPermOnLaunchObj.callBackOnRequestPermissionResult", isGranted ? resume : timeout);
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }


    public static void checkAndResumeGameFlow(String status) {
        // Only status "2" resumes the main scene flow; any other value does nothing.
        if(status.equals("2")) {
            Util.sendJSCallbackBeforeJSInit("psUpdateInfraObj.resumeMainSceneFlow", "");
        }
    }

    public static void downloadFile(String url, String filename, String folder, String group, String hash) {
        Util.downloadFile(url, filename, folder, group, hash);
    }

    public static boolean handleDartCall(MethodCall call) {
        // The method name comes from argument "a". Each known optional argument is copied into one
        // JSON object under the same key, and a failure while copying keeps what was added before.
        String methodName = (String) call.argument("a");
        JSONObject objData = new JSONObject();
        try {
            if (call.hasArgument("puzzles"))
                objData.put("puzzles", call.argument("puzzles"));
            if (call.hasArgument("spellBinderStatus"))
                objData.put("spellBinderStatus", call.argument("spellBinderStatus"));
            if (call.hasArgument("triviaStatus"))
                objData.put("triviaStatus", call.argument("triviaStatus"));
            if (call.hasArgument("reward"))
                objData.put("reward", call.argument("reward"));
            if (call.hasArgument("updateRuntimes"))
                objData.put("updateRuntimes", call.argument("updateRuntimes"));
            if (call.hasArgument("isActive")){
                objData.put("isActive",call.argument("isActive"));
            }
            if (call.hasArgument("miniGameType")){
                objData.put("miniGameType",call.argument("miniGameType"));
            }

        } catch (Exception e) {
        }

        new StringBuilder().append("minigames Arcade log: data coming from flutter").append(methodName);
        // Switching on a null name throws NullPointerException, so calls must carry "a"; unknown
        // names send nothing, yet the method still returns true.
        switch (methodName) {
            case "initComplete":
                sendCallBack("minigamesArcadeObj.minigamesArcadeInitCompleted", objData.toString());
                break;

            case "assetsDownloaded":
                sendCallBack("minigamesArcadeObj.minigamesArcadeAssetsDownloaded", objData.toString());
                break;

            case "arcade_play_video":
                sendCallBack("minigamesArcadeObj.startRewardedVideo", objData.toString());
                break;

            case "minigame_data_update":
                sendCallBack("minigamesArcadeObj.minigamesArcadeDataFromFlutter", objData.toString());
                break;

            case "minigame_active" :
                sendCallBack("minigamesArcadeObj.markMinigameActive",objData.toString());
                break;

        }
        return true;

    }
    //sanitizes the cash packages and returns the allowed cash packages with their label sizes
    public static JSONObject sanitizeForCashPackages(String cashPackages) {

        // If Game.get throws, game stays null and the threshold line below throws
        // NullPointerException, since it sits outside the try.
        Game game = null;
        try {
            game = Game.get();
        } catch (Exception e) {
        }
        String delimter = ";";
        // Packages are separated by semicolons, and each is colon-separated as
        // name:type:quantity:price:numericPrice, for example "coin_1:1:100:$0.99:0.99", going by
        // how the fields are stored below.
        String[] allPackagesArr = cashPackages.split(delimter);
        new StringBuilder().append("Store-screen package info allPackagesArr").append(allPackagesArr).append(" ").append(cashPackages);
        JSONObject store = new JSONObject();
        JSONObject packageMapping = new JSONObject();
        int arrSize = allPackagesArr.length;
        int[] packageCoins = new int[arrSize];
        // The three label arrays are indexed by sorted position, including packages later filtered
        // out. Positions 0 and 1 get sizes 40 and 32, the rest get 60 and 35, and only positions 3
        // to 6 carry a "more" description.
        String[] packDescription = new String[]{
                "",
                "",
                "",
                "24% more",
                "59% more",
                "108% more",
                "172% more"
        };
        String[] qtyLabelSize = new String[]{
                "40",
                "40",
                "60",
                "60",
                "60",
                "60",
                "60"
        };
        String[] packLabelSize = new String[]{
                "32",
                "32",
                "35",
                "35",
                "35",
                "35",
                "35"
        };
        // The offer threshold is the larger of 250 and the player's last package purchase: a last
        // purchase of 500 gives 500, and 100 gives 250.
        int loyaltyPackage = 250;
        int maxPlayerPurchase = Math.max(loyaltyPackage, game.getLastPackagePurchase());
        boolean isOfferPackageTagBound = false;
        try {
            //map each cash package as pair(cashQty,packageInfo)
            for (int j = 0; j < allPackagesArr.length; j++) {
                new StringBuilder().append("Store-screen package info packageCoins ").append(j);
                String[] singlePackage = allPackagesArr[j].split(":");
                packageMapping.put(singlePackage[2], allPackagesArr[j]);
                // A non-numeric quantity or an entry with fewer than three fields throws here,
                // which ends the parse with an empty store.
                packageCoins[j] = Integer.parseInt(singlePackage[2]);
            }
            //sort the info by cash package.
            Arrays.sort(packageCoins);
            //iterate over sorted array
            for (int i = 0; i < packageCoins.length; i++) {
                new StringBuilder().append("Store-screen package info sortedPackages ").append(i).append(" ").append(arrSize);
                String singlePackageInfo = packageMapping.get("" + packageCoins[i]).toString();
                String[] singlePackage = singlePackageInfo.split(":");
                String packageName = Constants.GAME_PACKAGE_ID + "." + singlePackage[0];
                new StringBuilder().append("Store-screen package info single package").append(packageName).append(" ").append(singlePackage[1]).append(" ").append(singlePackage[1].compareTo("1"));
                // Keeps type "1" packages, and type "3" only when isAdsFreeExperienceActive
                // agrees; every other type is skipped but still uses up its sorted position.
                if (singlePackage[1].compareTo("1") == 0 || (singlePackage[1].compareTo("3") == 0 && isAdsFreeExperienceActive(game))) {
                    new StringBuilder().append("Store-screen package info single package inside ").append(packageName).append(" ").append(singlePackage[1]);
                    String isJackpotPrice = "0";
                    String isAdsFreeActive = "0";
                    String isOfferPackage = "0";
                    //bounds offer tag to lowest quantity cash package available to player in Max loyalty package
                    if (isOfferPackageTagBound == false && (Integer.parseInt(singlePackage[2]) > maxPlayerPurchase || i == arrSize - 1)) {
                        isJackpotPrice = "1";
                        isOfferPackageTagBound = true;
                    }
                    JSONObject singlePackageInfo2 = new JSONObject();

                    //for adsfree experience related stuff
                    if (singlePackage[1].compareTo("3") == 0) {
                        singlePackage[2] = "Remove ADS";
                        String[] tempPack = singlePackage[0].split("_");
                        // A non-numeric suffix throws here, which ends the loop and returns only
                        // the packages added so far.
                        switch (Integer.parseInt(tempPack[tempPack.length - 1])) {
                            case 1:
                                packDescription[i] = sanitizePriceTag(game.getAdsFreeExperiencePackage2Hours());
                                isOfferPackage = "1";
                                break;
                            case 2:
                                packDescription[i] = sanitizePriceTag(game.getAdsFreeExperiencePackage1Hours());
                        }
                        isAdsFreeActive = "" + game.getPurchaseByPackage();

                    }
                    // A kept package at sorted position 7 or later runs past the seven-entry label
                    // arrays; that exception ends the loop, and the store keeps only what was
                    // added before.
                    singlePackageInfo2.put("name", packageName);//name/id of the cash package
                    singlePackageInfo2.put("type", singlePackage[1]);// type of the cash package
                    singlePackageInfo2.put("typeStr", "cash");
                    singlePackageInfo2.put("qty", singlePackage[2]);//qty of coins in package
                    singlePackageInfo2.put("price", singlePackage[3]);//price of package
                    singlePackageInfo2.put("priceNumeric", singlePackage[4]);//price numeric 
                    singlePackageInfo2.put("trackName", singlePackage[0]);//package name used for tracking
                    singlePackageInfo2.put("packDescription", packDescription[i]);//package label. 
                    singlePackageInfo2.put("purchaseTag", isJackpotPrice);
                    singlePackageInfo2.put("qtyLabelSize", qtyLabelSize[i]);//size of label shown for package description
                    singlePackageInfo2.put("packLabelSize", packLabelSize[i]);//size of label shown for whole package perks
                    singlePackageInfo2.put("imageUrl", "https://cdn.example/store/41/images/coins/" + singlePackage[0] + ".png");
                    singlePackageInfo2.put("isAdsFreeActive", isAdsFreeActive);
                    singlePackageInfo2.put("isOfferPackage", isOfferPackage);

                    // Keyed by the full product id, so a repeated name keeps only its last entry.
                    store.put(packageName, singlePackageInfo2);
                }
            }

        } catch (Exception e) {
            // Any exception lands here, and the partly filled store is still returned.
            new StringBuilder().append("Store-screen package info throwing exp ").append(e.toString());
        }

        new StringBuilder().append("Store-screen package info cash packages ").append(store.toString());
        return store;
    }

    public static boolean isAdsFreeExperienceActive(Game game) {
        // Returns false whatever game is passed.
        return false;
    }

    public static void handleNotifClick(Bundle intextra) {
        // A missing extras bundle means no notification, so nothing is tracked or marked.
        if (intextra == null) {
            return;
        }
        final String from = intextra.getString("from");
        final String day = intextra.getString("day");
        final String notifName = intextra.getString("notifName");
        final String alarmNo = intextra.getString("alarmNo");
        final String textOrImage = intextra.getString("textOrImage");
        // Tracks only when the bundle names a source. A 30 s timer with 10 s ticks retries on each
        // tick and at finish until Util.initJSComplete is true, and trackingDone limits it to one
        // counter.
        if (from != null) {
            CountDownTimer trackNtofClickTimer = new CountDownTimer(30000, 10000) {
                boolean trackingDone = false;

                @Override
                public void onTick(long millisUntilFinished) {
                    tryToTrack();
                }

                @Override
                public void onFinish() {
                    tryToTrack();
                }

                private void tryToTrack() {
                    if (!trackingDone && Util.initJSComplete) {
                        new StringBuilder().append("Tracking notif click:").append(notifName);
                        Track.trackCounterImmediate(from, "click", day, notifName, alarmNo,
                                textOrImage, "", "1", "");
                        trackingDone = true;
                        Util.setIsNotifClicked(true);
                    }
                }
            };
            trackNtofClickTimer.start();
            // Marks the click right away, before tracking succeeds; if the JS layer is not ready
            // within the 30 s, no counter is sent.
            Util.setIsNotifClicked(true);
        }
    }
    private static void trackFirebaseNotificationClick(Bundle intextra, Context context) {
        final String from = intextra.getString("from");
        final String day = intextra.getString("day");

        // Messaging-service clicks send only the source and the name, and the name defaults to
        // "na" when absent.
        final String notifName = intextra.getString("notifName", "na");

        Track.trackCounterImmediate(from, "click", "", notifName, "", "", "", "", "1");
    }

    private static void trackNotificationClick(Bundle intextra, Context context) {
        final String from = intextra.getString("from");
        final String day = intextra.getString("day");

        final String notifName = intextra.getString("notifName");
        final String alarmNo = intextra.getString("alarmNo");
        String postfix = "";
        // For trivia clicks, the stored trivia count minus one becomes a suffix on textOrImage: a
        // count of 3 gives "_2", and a missing count gives "_-1".
        if ("trivia_notif".equals(notifName)) {
            SharedPreferences pref = context.getSharedPreferences("trivia_notif", Context.MODE_PRIVATE);
            int pos = pref.getInt("trivia_notif_count", 0);
            pos = pos -1;  //index 0 0
            postfix = "_" + pos;
        }
        String textOrImage = intextra.getString("textOrImage") + postfix;
        String dayType = intextra.getString("dayType");
        String fullNotifName = notifName;
        // Bonus clicks carry their day type, so "bonus_db" with day type "weekend" is tracked as
        // "bonus_db_weekend", and a null day type appends "null".
        if ("bonus_db".equals(notifName)) {
            fullNotifName = fullNotifName + "_" + dayType;
        }
        new StringBuilder().append("Click tracking:").append(fullNotifName);
        Track.trackCounterImmediate(from, "click", day, fullNotifName, alarmNo, textOrImage, "", "", "1");
        new StringBuilder().append("notification clicked: 1 ").append(notifName).append(" ").append(notifName.contains("daily_challenge")).append(" ").append(!notifName.isEmpty());

        // Follow-up actions match by substring in this order, so a name containing
        // "daily_challenge" never reaches the xpromo or trivia branches.
        if (!notifName.isEmpty()){
            if (notifName.contains("daily_challenge")) {//track the notification id which is processed for to show puzzle
                Util.setNotifTriggeredOrClicked("notification", true, "daily_puzzle_notification", context);
            } else if (notifName.contains("xpromo_notif")) {
                Util.handleRecievedXpromoNotif(intextra);
            }else if (notifName.contains("trivia_notif")){
                Util.setNotifTriggeredOrClicked("notification", true, "trivia_notification", context);
            }
        }

    }

    public static void updateCurrentConsentStatusToGame(boolean consentStatus) {
        new StringBuilder().append("CCPA: DATA_PRIVACY: CONSENT: sending consent status to game").append(consentStatus);
        // true sends "1" and false sends "0".
        String arg = "" + (consentStatus ? 1 : 0);
        Util.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", arg);
    }

    public static void updateUserChosenConsentStatusToGame(boolean switchState, String dataToSend) {
        new StringBuilder().append("CCPA: DATA_PRIVACY: CONSENT: sending consent data to game ").append(switchState).append(":").append(dataToSend);
        // Joins the switch as 1 or 0 with the data, so true and "abc" give "1:abc".
        String arg = (switchState ? 1 : 0) + ":" + dataToSend;
        Util.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", arg);
    }

    public static void updateUserPrivacyDataFromDart(final String dataArg) {
        // Passes the string from Dart unchanged.
        Util.sendJSCallBack("psPrivacyObj.updateUserPrivacyDataFromDart", dataArg);
    }

}
