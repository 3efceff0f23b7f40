/*
 * Routes game telemetry from static calls to Firebase Analytics, Crashlytics, Remote Config,
 * Adjust, Facebook App Events and Tapjoy, so callers never hold SDK objects themselves. One of the
 * two init overloads must run first: it fills the static SDK handles, and most logging methods
 * dereference mFirebaseAnalytics or crashlytics without a null check, so calling them earlier
 * throws NullPointerException. Only init(Activity) also stores the activity, which the listeners,
 * the "GamePrefs" SharedPreferences lookups and the Facebook loggers all depend on. Remote Config
 * values are read through guarded getters, and some Adjust events are fired once per key by
 * recording boolean flags in "GamePrefs".
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tapjoy.Tapjoy;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Analytics {

	/**
	 * Empty until the asynchronous lookup started by fetchFirebaseAppInstanceId completes
	 * successfully, at which point setFirebaseAppInstanceId overwrites it.
	 */
	public static String firebaseAppInstanceId = "";
    /**
     * Bundle keys for the ad revenue events below, shared so every revenue event uses the same
     * parameter names.
     */
    private static final String ANALYTICS_PARAM_AD_FORMAT = "ad_format";
    private static final String ANALYTICS_PARAM_AD_SOURCE = "ad_source";
    private static final String ANALYTICS_PARAM_AD_UNIT_NAME = "ad_unit_name";
    
    private static final String ANALYTICS_PARAM_CURRENCY = "currency";
    
    private static final String ANALYTICS_PARAM_DURATION = "duration";
    
    private static final String ANALYTICS_PARAM_FB_LOG_ID = "fb_log_id";
    
    private static final String ANALYTICS_PARAM_HASHED_COUNTRY = "hashed_country";
    private static final String ANALYTICS_PARAM_HASHED_EMAIL = "hashed_email";
    private static final String ANALYTICS_PARAM_HASHED_FIRST_NAME = "hashed_first_name";
    private static final String ANALYTICS_PARAM_HASHED_GENDER = "hashed_gender";
    private static final String ANALYTICS_PARAM_HASHED_LAST_NAME = "hashed_last_name";
    
    private static final String ANALYTICS_PARAM_REFID = "refid";
    
    private static final String ANALYTICS_PARAM_TYPE_BOOL = "bool";
    private static final String ANALYTICS_PARAM_TYPE_DOUBLE = "double";
    private static final String ANALYTICS_PARAM_TYPE_INT = "int";
    private static final String ANALYTICS_PARAM_TYPE_STRING = "string";
    
    private static final String ANALYTICS_PARAM_VALUE = "value";
    
    
    /**
     * These SDK handles stay null until init runs; if an SDK lookup throws inside init, the
     * remaining ones stay null too.
     */
    private static FirebaseCrashlytics crashlytics;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set only by init(Activity); it scopes the task listeners, supplies SharedPreferences and
     * gives the Facebook loggers their context.
     */
    private static Activity activity;

    /**
     * Logs "alarm_error" with the given name under "type"; requires init to have set
     * mFirebaseAnalytics.
     */
    public static void alarmErrorEvent(String name) {
        Bundle params = new Bundle();
        params.putString("type", name);
        mFirebaseAnalytics.logEvent("alarm_error", params);
    }

    public static void alarmEvent(String eventType) {
        Bundle params = new Bundle();
        params.putString("type", eventType);
        mFirebaseAnalytics.logEvent("alarm", params);
    }

    /**
     * The first argument is stored under "day" and the second under "type", so callers must pass
     * them in that order.
     */
    public static void alarmEventFor(String tag, String day) {
        Bundle params = new Bundle();
        params.putString("day", tag);
        params.putString("type", day);
        mFirebaseAnalytics.logEvent("alarm", params);
    }

    public static void bannerEventFor(String state) {
        Bundle params = new Bundle();
        params.putString("status", state);
        mFirebaseAnalytics.logEvent("BannerAds", params);
    }

    /**
     * Forwards to Track.trackCounter under category "crash" with the type, error and size fields
     * and a count string of "1".
     */
    public static void crashEvent(String type, String error, String size) {
        Track.trackCounter("crash", type, error, size, "", "", "", "1", "");
    }

    /**
     * Joins all ten fields with semicolons into one Crashlytics log line via sendReport; for
     * example type "a", what "b", six empty strings, count 3 and datax "x" produce
     * "a;b;;;;;;;3;x", and a null field appears as the text "null".
     */
    public static void customEvent(String type, String what, String thisx, String thatx, String withx, String whatsx, String metax, String idx, int count, String datax) {
        sendReport(type + ";" + what + ";" + thisx + ";" + thatx + ";" + withx + ";" + whatsx + ";" + metax + ";" + idx + ";" + count + ";" + datax);
    }

    /**
     * Does nothing before Remote Config is initialized; the result reaches GameSpecific only
     * through the success or failure callback.
     */
    public static void fetchAndActivateRemoteConfig() {
        if (mFirebaseRemoteConfig == null) {
            return;
        }
        try {
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    // Success is judged by task completion alone; the Boolean result, which tells
                    // whether newly fetched values were activated, is not read.
                    if (task.isSuccessful()) {
                        GameSpecific.remoteConfigFetchOnSuccess();
                    } else {
                        GameSpecific.remoteConfigFetchOnFailure();
                    }
                }
            });
        } catch (Exception e) {
            // Synchronous failures while registering the fetch are recorded in Crashlytics instead
            // of propagating to the caller.
            logException(e);
        }
    }

    /**
     * Asynchronous: the id is pushed into firebaseAppInstanceId and the JS side only when the task
     * finishes, and the listener is tied to the stored activity.
     */
    public static void fetchFirebaseAppInstanceId() {
        try {
            mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(activity, new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    try {
                        // getResult throws if the task failed, so a failed lookup leaves
                        // firebaseAppInstanceId unchanged and only prints the stack trace.
                        Analytics.setFirebaseAppInstanceId(task.getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns nothing and only starts the fetch; callers get the id later through the JS callback
     * or the public field.
     */
    public static void getFirebaseAppInstanceId() {
        Analytics.fetchFirebaseAppInstanceId();
    }

    /**
     * Before initialization, or if it failed, this and the other getters return false, 0 or ""
     * instead of throwing; afterwards values come from activated config, else from the defaults
     * map set in initializeRemoteConfig.
     */
    public static boolean getRemoteConfigBooleanValue(String key) {
        if (mFirebaseRemoteConfig == null) {
            return false;
        }
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public static double getRemoteConfigDoubleValue(String key) {
        if (mFirebaseRemoteConfig == null) {
            return 0;
        }
        return mFirebaseRemoteConfig.getDouble(key);
    }

    public static long getRemoteConfigLongValue(String key) {
        if (mFirebaseRemoteConfig == null) {
            return 0;
        }
        return mFirebaseRemoteConfig.getLong(key);
    }

    public static String getRemoteConfigStringValue(String key) {
        if (mFirebaseRemoteConfig == null) {
            return "";
        }
        return mFirebaseRemoteConfig.getString(key);
    }


    /**
     * Passes levelNum as the refid argument and gName as the levelNum argument, so the once-only
     * key becomes ADJUST_INCENT_LEVEL_REACHED + "_" + levelNum; level "5" therefore fires at most
     * once while its flag persists.
     */
    public static void incentLevelComplete(String levelNum, String gName) {
        triggerAdjustCustomEvent(levelNum,Constants.ADJUST_INCENT_LEVEL_REACHED,gName);
    }

    /**
     * Exceptions from SDK lookup are swallowed, yet the activity is assigned after the try block
     * so it is stored even when Firebase setup fails.
     */
    public static void init(Activity act) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
            crashlytics = FirebaseCrashlytics.getInstance();
            initializeRemoteConfig();
        } catch (Exception ignored) {
        }
        activity = act;
    }

    /**
     * Idempotent through the null check, so repeated init calls keep the first Remote Config
     * setup.
     */
    private static void initializeRemoteConfig() {
        try {
            if (mFirebaseRemoteConfig == null) {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds( 60L).build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                // Defaults are applied asynchronously; until they land, missing keys read as the
                // SDK's built-in false, 0 or "".
                mFirebaseRemoteConfig.setDefaultsAsync( GameSpecific.getRemoteConfigsMapDefaults());
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * A null source cancels the event, while null medium, term, content or campaign become empty
     * strings; unlike most methods here it also returns quietly when analytics is not initialized.
     */
    public static void install(String eventName, String source, String medium, String term, String content, String campaign) {
        if (source == null) {
            return;
        }
        if (medium == null) {
            medium = "";
        }
        if (term == null) {
            term = "";
        }
        if (content == null) {
            content = "";
        }
        if (campaign == null) {
            campaign = "";
        }
        try {
            if (mFirebaseAnalytics == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SOURCE, source);
            bundle.putString(FirebaseAnalytics.Param.MEDIUM, medium);
            bundle.putString(FirebaseAnalytics.Param.TERM, term);
            bundle.putString(FirebaseAnalytics.Param.CONTENT, content);
            bundle.putString(FirebaseAnalytics.Param.CAMPAIGN, campaign);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the custom Adjust install event at most once per cookie value, choosing the "evty"
     * value from whether an install-token flag already exists in "GamePrefs".
     */
    public static void installEvent(String refIdValue,String cookieValueForInstallEvent){

        String eventTToken = "install";

        SharedPreferences prefs = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // check if event fired for this cookie value
        String installEventPrefixKey = "install" + "_" + cookieValueForInstallEvent;

        Map<String, ?> prefsMap;
        prefsMap = prefs.getAll();

        // Any stored key containing ADJUST_CUSTOM_INSTALL_TOKEN, such as one written by
        // triggerAdjustCustomEvent with that token, switches evty to "logout"; the scan stops at
        // the first match.
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            String key = entry.getKey();
            if(key.contains(Constants.ADJUST_CUSTOM_INSTALL_TOKEN)){
                // Means second install event happening
                eventTToken = "logout";
                break;
            }
        }

        // The once-only flag key is "install_" plus the cookie value; cookie "abc" gives
        // "install_abc".
        boolean isInstallFiredForCookieVal = prefs.getBoolean(installEventPrefixKey,false);
        if(!isInstallFiredForCookieVal){

            // The partner parameters carry the refid, fixed "gid" and "cli" values, the version
            // code from PSUtil, the chosen evty, the cookie as "syncid" and "dtflag" set to
            // "false".
            AdjustEvent event = new AdjustEvent(Constants.ADJUST_CUSTOM_INSTALL_TOKEN);
            event.addPartnerParameter(ANALYTICS_PARAM_REFID, refIdValue);
            event.addPartnerParameter("gid", "41");
            event.addPartnerParameter("cli", ""+0);
            event.addPartnerParameter("b", ""+PSUtil.getVersionCode());
            event.addPartnerParameter("evty", "" + eventTToken);
            event.addPartnerParameter("syncid", cookieValueForInstallEvent);
            event.addPartnerParameter("dtflag", "false");
            Adjust.trackEvent(event);

            // The flag is written only after trackEvent has been called, and apply persists it
            // asynchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(installEventPrefixKey,true);
            editor.apply();
        }
    }

    public static void interstitialEventFor(String tag) {
        Bundle params = new Bundle();
        params.putString("status", tag);
        mFirebaseAnalytics.logEvent("interstitialAds", params);
    }

    public static void invite(String type, String in, int count) {
        Bundle params = new Bundle();
        params.putString("method", type);
        params.putString("screen", in);
        params.putInt("count", count);
        mFirebaseAnalytics.logEvent("invite", params);
    }

    /**
     * Wraps the reason in a new Exception so it can be recorded; any failure while recording is
     * swallowed.
     */
    public static void jsLogException(String reason) {
        try {
            FirebaseCrashlytics.getInstance().recordException(new Exception(reason));
        } catch (Exception ignored) {
        }
    }

    public static void levelEnd(String strLevel, String strSubLevel, String strLevelType,
                                int iScore, boolean success) {
        // Overwrites the "level_end" Crashlytics key, so a crash report carries the last level
        // that ended.
        crashlytics.setCustomKey("level_end", strLevel);
        Bundle params = new Bundle();
        params.putString("level", strLevel);
        params.putInt("score", iScore);
        params.putBoolean("success", success);

        mFirebaseAnalytics.logEvent("level_end", params);
    }

    public static void levelStart(String strLevel, String strSubLevel, String strLevelType) {
        crashlytics.setCustomKey("level_start", strLevel);
        Bundle params = new Bundle();
        params.putString("level", strLevel);

        mFirebaseAnalytics.logEvent("level_start", params);
    }

    /**
     * Fetches the Crashlytics instance itself rather than using the cached field, so it can run
     * before init; any failure is swallowed.
     */
    public static void logException(Exception e) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs "login" with the screen and success flag.
     */
    public static void login(String type, String in, boolean success) {
        Bundle params = new Bundle();
        params.putString("screen", in);
        params.putBoolean("success", success);
        mFirebaseAnalytics.logEvent("login", params);
    }

    /**
     * The arguments map as tag to "day", name to "type" and day to "reason".
     */
    public static void notifNotSentEventFor(String tag, String name, String day) {
        Bundle params = new Bundle();
        params.putString("day", tag);
        params.putString("type", name);
        params.putString("reason", day);
        mFirebaseAnalytics.logEvent("alarm_not_sent_", params);
    }

    /**
     * The arguments map as tag to "day", name to "type", day to "name" and graphic to "graphic".
     */
    public static void notifSentEventFor(String tag, String name, String day, String graphic) {
        Bundle params = new Bundle();
        params.putString("day", tag);
        params.putString("type", name);
        params.putString("name", day);
        params.putString("graphic", graphic);
        mFirebaseAnalytics.logEvent("alarm_sent_", params);
    }

    public static void offerwallEventFor(String tag, String offerwallType) {
        Bundle params = new Bundle();
        params.putString("status", tag);
        params.putString("offerwallType", offerwallType);
        mFirebaseAnalytics.logEvent("offerwallAds", params);

    }

    /**
     * Records nothing unless local is true; productName is sent under "currency" and quantity
     * under the transaction id key.
     */
    public static void purchase(boolean local, float price, String productName, String itemCategory, String productType, String orderID, String quantity, String comment, String id) {
        if (local) {
            Tapjoy.trackPurchase(orderID, productName, (double) price, null);
            Bundle bundle = new Bundle();
            // The float price is widened to double, so 0.99f is sent as 0.9900000095367432.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, (double) price);
            bundle.putString(ANALYTICS_PARAM_CURRENCY, productName);
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, quantity);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        }
    }

    /**
     * Logs Firebase BEGIN_CHECKOUT with the widened price as value and productName under
     * "currency".
     */
    public static void purchaseBegin(float price, String productName, String itemCategory, String productType, String id) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, (double) price);
        bundle.putString(ANALYTICS_PARAM_CURRENCY, productName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    public static void rating(int ratingValue, String rating) {
        Bundle params = new Bundle();
        params.putInt("rate", ratingValue);
        params.putString("item_name", rating);
        mFirebaseAnalytics.logEvent("rating", params);
    }

    /**
     * Records the level together with the connectivity state reported by PSUtil.isOnline at the
     * moment of the call.
     */
    public static void refIdMissing(int level) {
        boolean isConnected = PSUtil.isOnline();
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putBoolean("online", isConnected);
        mFirebaseAnalytics.logEvent("RefIdMissing", bundle);
    }

    /**
     * The "screen" Crashlytics key always holds the latest screen, and the view itself is logged
     * as VIEW_ITEM with the screen name as item_name.
     */
    public static void screenView(String screenName) {
        crashlytics.setCustomKey("screen", screenName);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    /**
     * The first argument becomes the event name; value is parsed with Double.parseDouble, so
     * "0.0123" is sent as 0.0123, while a non-numeric string or null throws to the caller because
     * nothing here catches it.
     */
    public static void sendARCFirebaseRevenueEvent(String currency, String value, String revenuePartner, String revType, String rId){

        Bundle paramsCurrency = new Bundle();

        paramsCurrency.putString("ad_platform", "appLovin");
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_AD_SOURCE, revenuePartner);
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_AD_FORMAT, revType);
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_AD_UNIT_NAME, rId);
        Double revDouble = Double.parseDouble(value);
        paramsCurrency.putDouble(Analytics.ANALYTICS_PARAM_VALUE, revDouble);
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_CURRENCY, "USD");
        mFirebaseAnalytics.logEvent(currency, paramsCurrency);
    }


    /**
     * The revenue amount is parsed from the third parameter, revenuePartner, and throws on
     * non-numeric input just like the method above; currency is fixed to "USD".
     */
    public static void sendFirebaseAdImpressionData(String value, String currency, String revenuePartner,String adSourceNetwork, String adsType, String adUnitName) {
        Bundle paramsCurrency = new Bundle();

        paramsCurrency.putString("ad_platform", "appLovin");
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_AD_SOURCE, adSourceNetwork);
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_AD_FORMAT, adsType);
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_AD_UNIT_NAME, adUnitName);
        Double revDouble = Double.parseDouble(revenuePartner);
        paramsCurrency.putDouble(Analytics.ANALYTICS_PARAM_VALUE, revDouble);
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_CURRENCY, "USD");
        mFirebaseAnalytics.logEvent("ad_impression", paramsCurrency);

    }

    /**
     * adUnitName is sent under "refid" and adUnitSource is parsed into "value"; a non-numeric
     * adUnitSource throws before anything is logged.
     */
    public static void sendFirebaseClientRevenueData(String eventName, String adUnitName, String adUnitSource) {
        Bundle paramsCurrency = new Bundle();

        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_REFID, adUnitName);
        paramsCurrency.putInt("gid", 41);
        paramsCurrency.putInt("cli", 0);
        paramsCurrency.putInt("b", PSUtil.getVersionCode());

        Double revDouble = Double.parseDouble(adUnitSource);
        paramsCurrency.putDouble(Analytics.ANALYTICS_PARAM_VALUE, revDouble);
        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_CURRENCY, "USD");
        mFirebaseAnalytics.logEvent(eventName, paramsCurrency);

    }

    /**
     * Carries the same refid, "gid", "cli" and build fields as the revenue variant, but no value
     * or currency.
     */
    public static void sendFirebaseCustomEvent(String eventName, String adUnitName) {
        Bundle paramsCurrency = new Bundle();

        paramsCurrency.putString(Analytics.ANALYTICS_PARAM_REFID, adUnitName);
        paramsCurrency.putInt("gid", 41);
        paramsCurrency.putInt("cli", 0);
        paramsCurrency.putInt("b", PSUtil.getVersionCode());

        mFirebaseAnalytics.logEvent(eventName, paramsCurrency);

    }

    /**
     * Sends a single "SpriteName" parameter under the caller's event name.
     */
    public static void sendFirebaseErrorEvents(String eventName, String adUnitName) {
        Bundle paramsCurrency = new Bundle();

        paramsCurrency.putString("SpriteName", adUnitName);
        mFirebaseAnalytics.logEvent(eventName, paramsCurrency);

    }

    /**
     * Sends a single "ScreenName" parameter under the caller's event name.
     */
    public static void sendFirebasePositionEvents(String eventName, String adUnitName) {
        Bundle paramsCurrency = new Bundle();

        paramsCurrency.putString("ScreenName", adUnitName);
        mFirebaseAnalytics.logEvent(eventName, paramsCurrency);

    }

    /**
     * Logs "ScreenUpdateError" with the argument under "Updating".
     */
    public static void sendFirebaseScreenErrorEvent(String adUnitName) {
        Bundle paramsCurrency = new Bundle();

        paramsCurrency.putString("Updating", adUnitName);
        mFirebaseAnalytics.logEvent("ScreenUpdateError", paramsCurrency);

    }

    /**
     * Revenue is attached only when isRevenueEvent is true, with item_category used as the
     * currency code.
     */
    public static void sendPurchaseVerificationEvents(String eventName, boolean isRevenueEvent, double price,
                                                      String item_category) {
        AdjustEvent event = new AdjustEvent(eventName);
        if(isRevenueEvent){
        	event.setRevenue(price, item_category);
        }
        Adjust.trackEvent(event);
    }

    /**
     * Before init crashlytics is null; the resulting exception is caught and a Track debug counter
     * is sent instead.
     */
    public static void sendReport(String str) {
        try {
            crashlytics.log(str);
        } catch (Exception e) {
            Track.trackCounterImmediate("debug", "analytics_error_sendReport", "", "", "", "", "", "", "");
        }
    }

    /**
     * On failure, for example before init, a Track debug counter is recorded instead of the
     * app-open event.
     */
    public static void setAppOpen() {
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
        } catch (Exception e) {
            Track.trackCounterImmediate("debug", "analytics_error", "", "", "", "", "", "", "");
        }
    }

    /**
     * Width, height and online are concatenated onto "", so a null argument is stored as the text
     * "null".
     */
    public static void setDeviceInfo(String cpuInfo, String screenWidth, String screenHeight, String model, String brand, String locale, String cyberInfo) {
        crashlytics.setCustomKey("cpu_arch", cpuInfo);
        crashlytics.setCustomKey("device_width", "" + screenWidth);
        crashlytics.setCustomKey("device_height", "" + screenHeight);
        crashlytics.setCustomKey("device_model", model);
        crashlytics.setCustomKey("country", locale);
        crashlytics.setCustomKey("online", "" + cyberInfo);
    }


    public static void setFirebaseAnalyticsUserId(String uid) {
        mFirebaseAnalytics.setUserId(uid);
    }

    /**
     * Keeps the id in the public field and hands the same value to the JS side through the
     * "userObj.setFirebaseAppInstanceId" callback.
     */
    public static void setFirebaseAppInstanceId(String appInstanceId) {
        firebaseAppInstanceId = appInstanceId;
        Util.sendJSCallBack("userObj.setFirebaseAppInstanceId", firebaseAppInstanceId);
    }

    /**
     * userid becomes the Crashlytics user id, while refid goes to the "tracking_id" custom key.
     */
    public static void setUserId(String refid, String userid) {
        crashlytics.setUserId(userid);
        crashlytics.setCustomKey("tracking_id", refid);
    }

    /**
     * Silently skipped before init, unlike setFirebaseAnalyticsUserId, which would throw.
     */
    public static void setUserProperty(String key, String value) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        mFirebaseAnalytics.setUserProperty(key, value);
    }

    public static void share(String type, String in, String method, String about) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, type);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, in);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, method);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, about);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    /**
     * Logs SIGN_UP with the method, the "rid" value and the success flag.
     */
    public static void signUp(String meth, String ridUser, boolean success) {
        Bundle params = new Bundle();
        params.putString("method", meth);
        params.putString("rid", ridUser);
        params.putBoolean("success", success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    public static void syncFabricEvent(String in, String out) {

    }

    /**
     * The value argument is the event name; status and the PSUtil build version are its
     * parameters.
     */
    public static void syncFirebaseEvent(String value, String status) {
        Bundle params = new Bundle();
        params.putString("status", status);
        params.putString("buildNum", PSUtil.getBuildVersion());
        mFirebaseAnalytics.logEvent(value, params);
    }

    /**
     * Fires triggerAdjustEvent at most once per key token + "_" + refid; token "t1" with refid
     * "42" uses "t1_42", and a later call with the same pair does nothing while the flag persists.
     */
    public static void triggerAdjustCustomEvent(String refid, String token, String levelNum){
        // Needs the activity stored by init(Activity); without it this line throws before the null
        // check below is reached.
        SharedPreferences prefs = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // check if event fired for this cookie value and this level category
        String installEventPrefixKey = token + "_"+refid;
        if(prefs == null){
            return;
        }
        boolean isInstallFiredForCookieVal = prefs.getBoolean(installEventPrefixKey,false);
        
        if(!isInstallFiredForCookieVal){
            Analytics.triggerAdjustEvent(refid, token, levelNum);

            
            // The flag is set only after the event has been handed to Adjust, and apply persists
            // it asynchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(installEventPrefixKey,true);
            editor.apply();
        }
            
    }

    /**
     * Not deduplicated: each call sends an event carrying the refid, fixed "gid" and "cli" values,
     * the version code, and levelNum as "ts".
     */
    public static void triggerAdjustEvent(String cookingId, String token, String levelNum) {
        AdjustEvent event = new AdjustEvent(token);
        event.addPartnerParameter(ANALYTICS_PARAM_REFID,cookingId);
        event.addPartnerParameter("gid", "41");
        event.addPartnerParameter("cli", ""+0);
        event.addPartnerParameter("b", ""+PSUtil.getVersionCode());

        // The same levelNum is added both as a callback parameter and as a partner parameter.
        event.addCallbackParameter("ts", levelNum);
        event.addPartnerParameter("ts", levelNum);
        Adjust.trackEvent(event);
    }

    /**
     * Expects a JSON object whose entries are objects holding "value" and "type"; for example
     * {"value":{"value":"1.5","type":"double"},"currency":{"value":"USD","type":"string"}} yields
     * revenue 1.5 USD, and entries of any other shape are skipped.
     */
    public static void triggerAdjustEventWithParameters(String eventName, String strJsonObj) {
		try {
			// Parse the JSON string
			JSONObject jsonObj = new JSONObject(strJsonObj);
			// Create AdjustEvent with eventName
			AdjustEvent event = new AdjustEvent(eventName);
			
			// Add parameters to Adjust event
			event.addPartnerParameter("gid", "41");
			event.addPartnerParameter("cli", "" + 0);
			event.addPartnerParameter("b", "" + PSUtil.getVersionCode());

			// Variables to hold special values
			Double value = null;
			String currency = null;

			// Iterate over keys in the JSON object
			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object valueObj = jsonObj.get(key);
				
				// Check if the value is a JSONObject containing 'value' and 'type'
				if (valueObj instanceof JSONObject) {
					JSONObject nestedObj = (JSONObject) valueObj;
					if (nestedObj.has("value") && nestedObj.has("type")) {
						Object val = nestedObj.get("value");
						// An entry must carry "type" to be accepted, but its content does not
						// change how the value is mapped.
						nestedObj.getString("type");
						
						// Add parameters to Adjust event
						if ("value".equals(key)) {
							// Accepts numbers or numeric strings; anything else throws, and the
							// catch below drops the whole event.
							value = Double.parseDouble(String.valueOf(val));				
						} else if ("currency".equals(key)) {
							currency = String.valueOf(val);
						} else if ("refid".equals(key)) {
							event.addPartnerParameter("refid", String.valueOf(val));
						} else if ("duration".equals(key)) {
						    // Duration is sent as "ts" on both the callback and partner sides,
						    // matching triggerAdjustEvent.
						    String durationValue = String.valueOf(val);
						    event.addCallbackParameter("ts", durationValue);
						    event.addPartnerParameter("ts", durationValue);
						} else if ("hashed_first_name".equals(key)) {
						    // The hashed and login fields are renamed to the short partner keys
						    // "fn", "ln", "em", "country", "ge" and "fb_login_id"; other top-level
						    // keys are ignored.
						    event.addPartnerParameter("fn", String.valueOf(val));
						} else if ("hashed_last_name".equals(key)) {
						    event.addPartnerParameter("ln", String.valueOf(val));
						} else if ("hashed_email".equals(key)) {
						    event.addPartnerParameter("em", String.valueOf(val));
						} else if ("hashed_country".equals(key)) {
						    event.addPartnerParameter("country", String.valueOf(val));
						} else if ("hashed_gender".equals(key)) {
						    event.addPartnerParameter("ge", String.valueOf(val));
						} else if ("fb_log_id".equals(key)) {
						    event.addPartnerParameter("fb_login_id", String.valueOf(val));
						} 

					}
				}
			}
			
			// Set revenue if value and currency are present
			if (value != null && currency != null) {
				// Revenue is attached only when both "value" and "currency" entries were found.
				event.setRevenue(value, currency);
			}
			
			// Track the event
			Adjust.trackEvent(event);
		} catch (Exception e) {
			// Bad JSON or a parse failure is logged and sent to Crashlytics, and no Adjust event
			// is tracked.
			Log.e("Analytics", "Error in triggerAdjustEventWithParameters: " + e.getMessage());
			logException(e);
		}
	}
      
    /**
     * Sends an Adjust event carrying only the fixed "gid" and "cli" values and the version code.
     */
    public static void triggerAdsAdjustEvents(String adjustToken){
    	AdjustEvent event = new AdjustEvent(adjustToken);
        event.addPartnerParameter("gid", "41");
        event.addPartnerParameter("cli", ""+0);
    	event.addPartnerParameter("b", ""+PSUtil.getVersionCode());
        
        Adjust.trackEvent(event);
    }

    /**
     * The revenue string is parsed for the purchase amount, so non-numeric input throws to the
     * caller; the currency is fixed to "USD".
     */
    public static void triggerFacebookEvent(String revenue) {
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);                 
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", "USD");
        logger.logEvent("fb_mobile_purchase",Double.parseDouble(revenue),parameters);

        }

    /**
     * The argument is used as the Facebook event name, logged with no value or parameters.
     */
    public static void triggerFacebookEventWithTokenName(String revenue) {
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);                 
     
        logger.logEvent(revenue);

        }

    /**
     * Reads the same JSON shape as the Adjust variant, but only "value" and "currency" entries are
     * used.
     */
    public static void triggerFbEventWithParameters(String eventName, String strJsonObj) {
        
		try {
			// Parse the JSON string
			JSONObject jsonObj = new JSONObject(strJsonObj);
			
			// Bundle to hold event parameters
			Bundle parameters = new Bundle();
			
			// Variables to hold special values
			Double value = null;

			
			// Iterate over keys in the JSON object
			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object valueObj = jsonObj.get(key);
				
				// Check if the value is a JSONObject containing 'value' and 'type'
				if (valueObj instanceof JSONObject) {
					JSONObject nestedObj = (JSONObject) valueObj;
					if (nestedObj.has("value") && nestedObj.has("type")) {
						Object val = nestedObj.get("value");
						nestedObj.getString("type");

						// Add parameters to Facebook event
						if ("value".equals(key)) {
							// A "value" entry turns this into a valued event; without one the
							// event is logged with parameters only.
							value = Double.parseDouble(String.valueOf(val));
						} else if ("currency".equals(key)) {
						    parameters.putString("fb_currency", String.valueOf(val));
						} 
		
					}
				}
			}
			
			// Retrieve the AppEventsLogger for the current context
			AppEventsLogger logger = AppEventsLogger.newLogger(activity);

			// Log the event
			if (value != null) {
			    logger.logEvent(eventName, value, parameters);
			} else {
			    logger.logEvent(eventName, parameters);
			}
		} catch (Exception e) {
			// Any failure, including bad JSON or a non-numeric value, falls back to logging the
			// bare event name, so the event is still counted without its parameters.
			AppEventsLogger logger = AppEventsLogger.newLogger(activity);

			// Log the event
			logger.logEvent(eventName);
		}
	}

    
    
    public static void updateVirtualCurrency(String what, int withx, String meta, String id) {
        
    }

    /**
     * Logs "SyncEndUser" with whether a ref id existed, the action and the success flag.
     */
    public static void userSyncEnd(boolean in, String is, boolean out) {
        Bundle params = new Bundle();
        params.putBoolean("hasRefId", in);
        params.putString("action", is);
        params.putBoolean("success", out);
        mFirebaseAnalytics.logEvent("SyncEndUser", params);
    }

    /**
     * Logs "SyncStartUser" with whether a ref id existed.
     */
    public static void userSyncStart(boolean in) {
        Bundle params = new Bundle();
        params.putBoolean("hasRefId", in);
        mFirebaseAnalytics.logEvent("SyncStartUser", params);
    }

    /**
     * Logs "videoAds" with the given status.
     */
    public static void videoEventFor(String tag) {
        Bundle params = new Bundle();
        params.putString("status", tag);
        mFirebaseAnalytics.logEvent("videoAds", params);
    }

    /**
     * Sets up the same SDK handles as init(Activity) but leaves the stored activity unchanged, so
     * code that needs it still depends on an earlier init(Activity).
     */
    public static void init(Context context) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            crashlytics = FirebaseCrashlytics.getInstance();
            initializeRemoteConfig();
        } catch (Exception ignored) {
        }        
    }
}
