/*
 * Holds the app's process-wide native state and helpers, all as static members, and bridges them
 * to the Flutter module, the ad mediation layer and game-specific code. init must run first: it
 * stores the main activity and context that almost every other method reads, hands them to the
 * other subsystems and, after a short delay, starts the Flutter bridge. Activity lifecycle calls
 * (onStart, onResume, onPause and the rest) are forwarded in turn to Flutter under the route
 * "psUtil", to mediation and to GameSpecific. The lifecycle calls also update the pause and
 * navigation flags that isOnGame, isOnFlutter and isActualAppResume combine. Play in-app updates,
 * Adjust ID and attribution lookups, support-request payloads and device queries are served from
 * the same shared statics.
 */
package in.mellavo.common;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.safedk.android.utils.Logger;
import com.tapjoy.Tapjoy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.AdsPspnManager;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.experimental.AdIntelligence;
import in.mellavo.common.experimental.Speak;
import in.mellavo.common.flutter.FlutterBaseActivity;
import in.mellavo.common.flutter.FlutterBridge;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every member is static, so there is a single shared copy of this state per process, and calls
 * made before init see null activity and context.
 */
public class PSUtil {
  /**
   * Created once when the class loads and shared by init and every lifecycle forwarder; init gives
   * it the activity and the game-specific callbacks.
   */
  private static final Mediation mediation = Mediation.getInstance();
  private static final AdsGameSpecific adsGameSpecific = new AdsGameSpecific();
  private static final AdsPspnManager adsPspnManager = new AdsPspnManager();
  public static final String FLUTTER_ROUTE_NAME = "psUtil";
  /**
   * The main activity passed to init; the device, dialog and update helpers use this one rather
   * than currentActivity.
   */
  private static Activity activity;
  /**
   * Set only through setCurrentActivity and returned by getActivity and getCurrentActivity, so it
   * can differ from the activity given to init.
   */
  private static Activity currentActivity;
  /**
   * Starts as the init activity but setContext can replace it; file paths, version code, network
   * checks and the update manager all read it.
   */
  private static Context context;
  private static AppUpdateManager appUpdateManager;
  /**
   * Becomes true once the Dart side reports "configInitSuccess" through handleDartCall.
   */
  public static boolean initConfigDone = false;

  /**
   * Starts true and is set true by onPause and false by onResume; isOnFlutter reads it.
   */
  private static boolean gameAppPaused = true;
  private static boolean isAppResumedFromBackGround = false;
  /**
   * Set true by onResume and cleared by onStop, so it is true only between those two calls.
   */
  private static boolean isMovingToGame = false;
  /**
   * Set when the immediate (hard) update flow starts and cleared once that download completes;
   * while set, each onResume reopens the hard flow.
   */
  private static boolean isForcedUpdatePending;
  private static boolean updateStartTrackingFired;
  private static int versionNumberToUpdate;
  /**
   * Milliseconds that init waits before starting the Flutter bridge, Tapjoy and the Facebook
   * wrapper; setDelayedInitTime only has an effect if called before init.
   */
  private static int  delayedInitTime = 1500;
  private  static boolean shouldForceSoftUpdate;

  /**
   * lastNetworkCheck holds the seconds timestamp of the last real connectivity query, and
   * userIsNetworkConnected holds its result for the cache window in hasNetworkConnectivity.
   */
  private static long lastNetworkCheck = 0;
  private static boolean userIsNetworkConnected = true;
  /**
   * Both caches are filled by Adjust listeners; the ID starts empty and the attribution starts
   * null, and the getters treat either as "not cached yet".
   */
  private static String cachedAdjustId = "";
  private static String adjustAttributionCache = null;
  private static RequestQueue mRequestQueue;
  /**
   * Called at the end of onResume, so a user who leaves an unfinished hard update is sent back
   * into it each time the app returns.
   */
  public static void checkAndTriggerPendingUpdateFlow() {
    if (isForcedUpdatePending) {
      //show force update dialog again.
      forceUpdate("2");
    }
  }

  /**
   * Creates a fresh update manager from the current context, replacing any manager that
   * forceUpdate set up, and asks Play for the current update state.
   */
  public static void checkForPendingInstall() {
    appUpdateManager = AppUpdateManagerFactory.create(context);

    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
        appUpdateInfo -> {
          // An update that finished downloading while the app was away is installed straight away.
          if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            // The update is already downloaded, install it.
            appUpdateManager.completeUpdate();
          }
          // Resumes an update the app itself started earlier, using the flexible type and the same
          // request code 1 as forceUpdate.
          if (appUpdateInfo.updateAvailability()
              == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // If an in-app update is already running, resume the update.
            try {
              appUpdateManager.startUpdateFlowForResult(
                  appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 1);
            } catch (Exception e) {
              // do nothing.
            }
          }
        });
  }

  /**
   * Same as contactUsRoute with the route fixed to "helpCenter".
   */
  public static void contactUs(
      String reason,
      String issue,
      String ticketId,
      String theme,
      String pnp,
      String puzzlesSolved,
      String lang,
      String gsConfig) {
    contactUsRoute(reason, issue, ticketId, theme, pnp, puzzlesSolved, "helpCenter", lang, gsConfig);
  }

  /**
   * Builds the support-request JSON from the user record, device details and the caller's values,
   * then sends it to the Flutter module.
   */
  public static void contactUsRoute(
      String reason,
      String issue,
      String ticketId,
      String theme,
      String pnp,
      String puzzlesSolved,
      String route,
      String lang,
      String gsConfig) {
    User user = null;
    String trackingRefId = "";
    // If User.get throws, user stays null and the tracking ref stays empty; the JSON is still
    // built and sent below.
    try {
      user = User.get();
      trackingRefId = user.getTrackingRefId();
    }
    catch (Exception e) {}
    JSONObject data = new JSONObject();

    // Any exception, such as a null user at the "pi" key or a null lang, stops filling at that
    // key; the keys already put are still sent, because the send sits outside this try.
    try {
      data.put("route", route);
      data.put("theme",theme);
      data.put("r",reason);
      data.put("pi", user.getPsId()); // player id
      data.put("tr", trackingRefId); // tracking ref id
      data.put("g", "41");
      data.put("c", "0");
      data.put("v", "" + PSUtil.getVersionCode());// build version
      data.put("o", "" + PSUtil.getOsVersion()); // os version
      data.put("a", "");
      data.put("cc", PSUtil.getCountry()); // country code
      data.put("m", PSUtil.getDeviceModel()); // device model
      data.put("cn", user.getChosenName()); // name
      data.put("ce", user.getChosenEmail()); // email
      data.put("issue", issue);
      data.put("t", Track.getLastNJsTracking());
      data.put("gi", user.getGameUserInfoHash());
      data.put("createdAt", user.getCreated());
      data.put("email", user.getEmail());
      data.put("pnp", pnp);
      data.put("sv", "New");
      data.put("p", "PuzzlesSolved^" + puzzlesSolved);
      // The language is lowercased so the Flutter side gets one form, for example "EN" becomes
      // "en".
      data.put("lang",lang.toLowerCase());
      data.put("gsConfig", gsConfig);
    } catch (Exception ignored) {}
    // The true flag here differs from sendConfigDataToFlutterModule, which passes false for the
    // same argument.
    FlutterBridge.sendDataToFlutterModule(data.toString(), true);
  }
  /**
   * Sends to the "helpCenterSuggestion" route with an empty gsConfig.
   */
  public static void contactUsSuggestion(
          String reason,
          String issue,
          String tracking_ref_id,
          String theme,
          String pnp,
          String puzzlesSolved,
          String lang){
    contactUsRoute(reason,issue,tracking_ref_id,theme,pnp,puzzlesSolved,"helpCenterSuggestion",lang,"");
  }

  /**
   * Deletes a folder under the app's internal files directory; returns false when there is no
   * context, the folder is missing, or an exception is logged.
   */
  public static boolean deleteFolder(String parentFolderName) {
    try {
      if (context == null) return false;
      File baseDir = new File(context.getFilesDir(), parentFolderName);
      if (!baseDir.exists()) return false;
      return deleteRecursively(baseDir);
    } catch (Exception e) {
      Analytics.logException(e);
      return false;
    }
  }

  /**
   * Children are deleted before their parent because File.delete only removes empty directories;
   * child results are ignored, so a child that stays makes the final delete of its parent return
   * false.
   */
  private static boolean deleteRecursively(File file) {
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          deleteRecursively(child);
        }
      }
    }
    return file.delete();
  }

  static Activity getMainActivity() {
    return activity;
  }
  /**
   * Runs the Play in-app update flow: "0" does nothing, "1" starts a flexible (soft) update and
   * "2" starts an immediate (hard) update. Any other value is tracked as "hard" but neither flow
   * matches, so the game flow just resumes.
   */
  public static void forceUpdate(String forceUpdate) {
     String trackForceOrSoft;
    //do not do force update if forceUpdate is none.
    if (forceUpdate.equals("0")) {
      return;
    }

    if (forceUpdate.equals("1")) {
      trackForceOrSoft = "soft";
    } else {
      trackForceOrSoft = "hard";
    }

    // A new manager is made on each call and the listener below is registered on it;
    // getAppUpdateManager then returns this instance to the listener and to
    // popupSnackbarForCompleteUpdate.
    appUpdateManager = AppUpdateManagerFactory.create(context);
    // Listener for the install state of the update.


    InstallStateUpdatedListener listener =
        new InstallStateUpdatedListener() {
          // Install progress is mapped to tracking counters; DOWNLOADED installs the update, and
          // for a hard update it also clears the pending flag so onResume stops reopening the
          // flow.
          @Override
          public void onStateUpdate(InstallState state) {
            getAppUpdateManager().getAppUpdateInfo();
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
              // Once the update is downloaded, install it.
              if (!forceUpdate.equals("0")) {
                try {
                  if (forceUpdate.equals("1")) {
                    getAppUpdateManager().completeUpdate();
                    Track.trackCounterNative(
                        "dialog", "force_update", "install_success", "soft", "", "", "", "", "");
                  } else {
                    setForcedUpdatePending(false);
                    getAppUpdateManager().completeUpdate();
                    Track.trackCounterNative(
                        "dialog", "force_update", "install_success", "hard", "", "", "", "", "");
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
            } else if (state.installStatus() == InstallStatus.DOWNLOADING
                && !isUpdateStartTrackingFired()) {
              // The "update_click" counter fires only on the first DOWNLOADING state because the
              // flag is set right after; it stays set for later calls unless
              // setUpdateStartTrackingFired resets it.
              Track.trackCounterNative(
                  "dialog", "force_update", "update_click", trackForceOrSoft, "", "", "", "", "");
              setUpdateStartTrackingFired(true);
            } else if (state.installStatus() == InstallStatus.INSTALLING) {
            } else if (state.installStatus() == InstallStatus.FAILED) {
              Track.trackCounterNative(
                  "dialog", "force_update", "fail", trackForceOrSoft, "", "", "", "", "");
            } else if (state.installStatus() == InstallStatus.CANCELED) {
              Track.trackCounterNative(
                  "dialog", "force_update", "cancel", trackForceOrSoft, "", "", "", "", "");
            }
          }
        };
    // Call Start Listener.
    StringBuilder builder = new StringBuilder();
    builder.append("updateInfra_native");
    builder.append(": ");
    builder.append("this is force update v ");
    builder.append(forceUpdate);
    // The listener is registered before the update info request so that no state change from a
    // started flow is missed.
    appUpdateManager.registerListener(listener);
    // Captured as a final copy for the lambdas below, which hand it to
    // GameSpecific.checkAndResumeGameFlow.
    final String currentFopceUpdateSate = forceUpdate;
    // Check if update is available or not and start flow.
    appUpdateManager.getAppUpdateInfo()
        .addOnSuccessListener(
            appUpdateInfo -> {
              try {
                StringBuilder builder1 = new StringBuilder();
                builder1.append("updateInfra_native");
                builder1.append(": ");
                builder1.append("force update start ");
                builder1.append(appUpdateInfo.updateAvailability());
                // check for update first
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                  // Records the version code Play offers, only when an update is available.
                  versionNumberToUpdate = appUpdateInfo.availableVersionCode();
                 if (!forceUpdate.equals("0")){
                   // soft update flow
                   if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && forceUpdate.equals("1")) {
                     // Soft path: needs "1" and the flexible type to be allowed; the result comes
                     // back to onActivityResult with request code 1.
                     appUpdateManager.startUpdateFlowForResult(
                             appUpdateInfo,
                             AppUpdateType.FLEXIBLE,
                             activity,
                             1);
                     Track.trackCounterNative(
                             "dialog", "force_update", "view", trackForceOrSoft, "", "", "", "", "");
                   }
                   // hard update flow
                   else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && forceUpdate.equals("2")) {
                     // The pending flag is set before the flow opens, so that if the user leaves
                     // the immediate screen, onResume starts it again through
                     // checkAndTriggerPendingUpdateFlow.
                     isForcedUpdatePending = true;
                     appUpdateManager.startUpdateFlowForResult(
                             appUpdateInfo,
                             AppUpdateType.IMMEDIATE,
                             activity,
                             1);
                     Track.trackCounterNative(
                             "dialog", "force_update", "view", trackForceOrSoft, "", "", "", "", "");
                   }
                   // if the flow doesn't continue for these two cases,
                   // no need to wait for the result of force update, just resume game flow
                   else {
                     // Reached when the requested type is not allowed, for example "2" when
                     // immediate updates are not allowed, so nothing blocks and the game
                     // continues.
                     GameSpecific.checkAndResumeGameFlow(currentFopceUpdateSate);
                   }
               } else {
                 StringBuilder builder2 = new StringBuilder();
                 builder2.append("updateInfra_native");
                 builder2.append(": ");
                 builder2.append("force update not starting:");
                 builder2.append(currentFopceUpdateSate);
                 GameSpecific.checkAndResumeGameFlow(currentFopceUpdateSate);
               }
                } else {
                  StringBuilder builder2 = new StringBuilder();
                  builder2.append("updateInfra_native");
                  builder2.append(": ");
                  builder2.append("force update no update available:");
                  builder2.append(currentFopceUpdateSate);
                  // No update is available, so the game resumes directly.
                  GameSpecific.checkAndResumeGameFlow(currentFopceUpdateSate);
                }
              } catch (Exception e) {
                e.printStackTrace();
                // An error while starting a flow, or a failed info request below, also resumes the
                // game, so the game flow resumes on these paths too.
                GameSpecific.checkAndResumeGameFlow(currentFopceUpdateSate);
              }
            })
        .addOnFailureListener(
            e -> {
              e.printStackTrace();
              GameSpecific.checkAndResumeGameFlow(currentFopceUpdateSate);
            });
  }
  static AppUpdateManager getAppUpdateManager() {
    return appUpdateManager;
  }
  public static Activity getActivity() {
    return currentActivity;
  }
  /**
   * Returns the cached Adjust ID when one is present; otherwise it asks Adjust for it and returns
   * whatever the cache holds when the finally block runs.
   */
  public static String getAdjustId() {
    String result = "";
    if (cachedAdjustId != null && !cachedAdjustId.isEmpty()) {
      result = cachedAdjustId;
    } else {
      try {
        // The listener may run only after this method has returned, so an early call can return an
        // empty string while a later call returns the ID the listener stored.
        Adjust.getAdid(
            new OnAdidReadListener() {
              @Override
              public void onAdidRead(String adjustId) {
                PSUtil.setCachedAdjustId(adjustId);
                new StringBuilder().append("Adjust ID cached: ").append(adjustId);
              }
            });
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        new StringBuilder().append("Returning cached Adjust ID: ").append(cachedAdjustId);
        // The return inside finally decides the result on this path, even when getAdid threw.
        if (cachedAdjustId != null) result = cachedAdjustId;
        return result;
      }
    }
    return result;
  }

  /**
   * Works like getAdjustId: returns the cached attribution JSON, or starts the lookup and returns
   * the cache as it stands, which is empty until a listener has filled it.
   */
  public static String getAdjustUserAttribution() {
    String result = "";
    if (adjustAttributionCache != null && !adjustAttributionCache.isEmpty()) {
      result = adjustAttributionCache;
    } else {
      try {
        // Three callbacks chain here: the attribution read, then an ADID read inside
        // getAdjustUserAttributionInJsonString, then the JSON callback that fills the cache.
        Adjust.getAttribution(
            new OnAttributionReadListener() {
              @Override
              public void onAttributionRead(AdjustAttribution adjustAttribution) {
                new StringBuilder().append("adjust attribution received: ").append(adjustAttribution);
                if (adjustAttribution != null) {
                  getAdjustUserAttributionInJsonString(
                      adjustAttribution,
                      new AttributionJsonCallback() {
                        @Override
                        public void onAttributionJsonReady(String data) {
                          PSUtil.setAdjustAttributionCache(data);
                          new StringBuilder().append("adjust attribution cached: ").append(data);
                        }
                      });
                }
              }
            });
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        new StringBuilder().append("returning cached adjust attribution: ").append(adjustAttributionCache);
        if (adjustAttributionCache != null) result = adjustAttributionCache;
        return result;
      }
    }
    return result;
  }

  /**
   * Receives the attribution JSON string, or an empty string when there is no attribution or the
   * JSON could not be built.
   */
  public interface AttributionJsonCallback {
    void onAttributionJsonReady(String data);
  }

  /**
   * Builds a JSON object from the attribution fields plus the ADID, which it fetches first, and
   * delivers it to the callback rather than returning it.
   */
  public static void getAdjustUserAttributionInJsonString(
      final AdjustAttribution adjustAttribution, AttributionJsonCallback ajc) {
    // A null attribution answers at once with an empty string and skips the ADID lookup.
    if (adjustAttribution == null) {
      ajc.onAttributionJsonReady("");
      return;
    }
    // The JSON is built inside the ADID listener because the "adid" key needs that value; if
    // anything throws, the callback still gets an empty string, so callers always get an answer.
    Adjust.getAdid(
        new OnAdidReadListener() {
          @Override
          public void onAdidRead(String adjustId) {
            try {
              JSONObject adjustAttrJson = new JSONObject();
              adjustAttrJson.put("trackerToken", adjustAttribution.trackerToken);
              adjustAttrJson.put("trackerName", adjustAttribution.trackerName);
              adjustAttrJson.put("network", adjustAttribution.network);
              adjustAttrJson.put("campaign", adjustAttribution.campaign);
              adjustAttrJson.put("adgroup", adjustAttribution.adgroup);
              adjustAttrJson.put("creative", adjustAttribution.creative);
              adjustAttrJson.put("clickLabel", adjustAttribution.clickLabel);
              adjustAttrJson.put("adid", adjustId);
              String attr = adjustAttrJson.toString();
              new StringBuilder().append("adjust user attribution data: ").append(attr);
              ajc.onAttributionJsonReady(attr);
            } catch (Exception e) {
              e.printStackTrace();
              ajc.onAttributionJsonReady("");
            }
          }
        });
  }

  /**
   * Reads the advertising ID through Play services; any exception, including the one raised when
   * this is called on the main thread, leaves the result empty.
   */
  public static String getAdvertiserId() {
    String res = "";
    try {
      res = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    } catch (Exception ignored) {}

    return res;
  }
  /**
   * Same value as getDeviceId, but read through the init activity with no null check.
   */
  public static String getAndroidId() {
    String id = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
    new StringBuilder().append("Android id for user:").append(id);
    return id;
  }

  public static boolean getAppPaused() {
    return gameAppPaused;
  }

  public static String getBaseDirPath() {
    return context.getCacheDir().getParent();
  }

  /**
   * Returns the battery charge as a percentage from BatteryManager's capacity property.
   */
  public static int getBatteryLevel() {
    BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
    return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
  }

  /**
   * Returns the package's version name, or "0" when init has not run or the lookup throws.
   */
  public static String getBuildVersion() {
    String version = "0";
    if (activity == null) {
      return version;
    }
    try {
      PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      version = pInfo.versionName;
    } catch (Exception e) {
      // do nothing
    }
    return version;
  }

  public static String getCacheDirPath() {
    return context.getCacheDir().getAbsolutePath();
  }

  /**
   * Uses the SIM's country ISO code; returns an empty string before init and logs any exception.
   */
  public static String getCountry() {
    if (activity == null) return "";
    String countryCode = "";
    try {
      TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      countryCode = telephonyManager.getSimCountryIso();
    } catch (Exception e) {
      Analytics.logException(e);
    }
    return countryCode;
  }

  public static String getCpuArch() {
    return Build.CPU_ABI;
  }

  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Server-adjusted time kept by PSServerTime, unlike the two device-clock timestamps below.
   */
  public static long getCurrentServerTime() {
    return PSServerTime.getCurrentTime();
  }

  /**
   * Whole seconds from the millisecond clock; for example 12,999 ms becomes 12.
   */
  public static long getCurrentTimestamp() {
    return getCurrentTimestampMs() / 1000;
  }

  public static long getCurrentTimestampMs() {
    return System.currentTimeMillis();
  }

  /**
   * Pixel height of the default display; returns 0 before init. getDeviceWidth works the same way
   * for width.
   */
  public static int getDeviceHeight() {
    if (activity == null) return 0;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    return displayMetrics.heightPixels;
  }

  /**
   * Returns the secure Android ID read through the stored context, or an empty string when no
   * context is set.
   */
  public static String getDeviceId() {
    if (context == null)
      return "";
    return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
  }

  public static String getDeviceModel() {
    return Build.MODEL;
  }

  public static int getDeviceWidth() {
    if (activity == null) return 0;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    return displayMetrics.widthPixels;
  }

  public static int getDtReferenceBuildVersion() {
    return 0;
  }

  /**
   * The parent of the external cache directory; returns null when external storage is unavailable,
   * since getExternalCacheDir can return null and the dereference throws.
   */
  public static String getExternalBaseDirPath() {
    String path;
    try {
      path = context.getExternalCacheDir().getParent();
    } catch (Exception e){
      path = null;
    }
    return path;
  }


  public static String getFilesDirPath() {
    return context.getFilesDir().getAbsolutePath();
  }

  public static boolean getFlutterConfigInitDone() {
    return initConfigDone;
  }
  public static boolean getIsMovingToGame() {
    return isMovingToGame;
  }

  public static int getOsCode() {
    return Build.VERSION.SDK_INT;
  }
  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * The lower bound is included and the upper bound excluded: with min 3 and max 7, Math.random()
   * * 4 lies in [0, 4), the cast gives 0 to 3, so the result is 3 to 6.
   */
  public static int getRandomIntInRange(int min, int max) {
    return (min + (int)(Math.random() * ((max - min))));
  }

  /**
   * Seconds since boot, including time asleep, narrowed to int.
   */
  public static int getSystemUpTime() {
    return (int) (SystemClock.elapsedRealtime() / 1000);
  }

  /**
   * Returns the integer version code from the package info, or 0 when there is no context or the
   * lookup fails.
   */
  public static int getVersionCode() {
    if (context == null) return 0;
    int code = 0;
    try {
      PackageInfo pInfo = context.getPackageManager().
          getPackageInfo(context.getPackageName(), 0);
      code = pInfo.versionCode; // build version
    } catch (Exception ignored) {}
    return code;
  }

  /**
   * Creates the Volley queue on first use with a HurlStack and the app context, then returns the
   * same queue; the first call needs init to have set the activity.
   */
  public static RequestQueue getmRequestQueue(){
    if (mRequestQueue == null){
      mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
    }
    return mRequestQueue;
  }

  static boolean isUpdateStartTrackingFired() {
    return updateStartTrackingFired;
  }
  /**
   * Answers a Dart method call whose "a" argument names the action; numbers and booleans come back
   * as strings, and an action not listed returns null.
   */
  public static String handleDartCall(MethodCall call) {
    String action = (String) call.argument("a");
    new StringBuilder().append("flutter handle Dart Call - action:").append(action);
    String data = null;
    switch(action) {
      case "getDeviceId":
        data = getDeviceId();
        break;
      case "getOsVersion":
        data = getOsVersion();
        break;
      case "getCountry":
        data = getCountry();
        break;
      case "getDeviceHeight":
        data = "" + getDeviceHeight();
        break;
      case "getDeviceWidth":
        data = "" +  getDeviceWidth();
        break;
      case "getAdvertiserId":
        data = getAdvertiserId();
        break;
      case "getDeviceModel":
        data = getDeviceModel();
        break;
      case "getAdjustId":
        data = getAdjustId();
        break;
      // Marks the Flutter config as loaded and records the success before answering "true".
      case "configInitSuccess":
        setFlutterConfigInitDone();
        Track.trackCounterNative("debug","flutter_retry","config_init_retry","success","","","","","");
        data = "true";
        break;
      case "isOnline":
        data = "" +  isOnline();
        break;
    }
    return data;
  }

  /**
   * Forwards the URI in the new intent to Adjust as a deep link.
   */
  public static void handleNewIntent(Intent intent) {
    Uri data = intent.getData();
    new StringBuilder().append("Adjust log: the deeplinkg parameters: ").append(data);
    AdjustDeeplink adjustDeeplink = new AdjustDeeplink(data);
    // Use this parameter to send the deep link data to Adjust.
    Adjust.processDeeplink(adjustDeeplink, context);
  }

  public static void handleNotifClick(Bundle bundle) {
    GameSpecific.handleNotifClick(bundle);
  }
  /**
   * Caches the connectivity answer for 5 seconds: with the last check at second 100, calls at 100
   * to 104 return the stored value and a call at 105 queries the system again.
   */
  public static boolean hasNetworkConnectivity() {
    long finalTime = getCurrentTimestamp();
    long diff = finalTime - lastNetworkCheck;
    if (diff < 5) {
      // return cached value
      return userIsNetworkConnected;
    }
    // Returns false without updating the timestamp, so the next call checks again.
    if (context == null)
      return false;
    lastNetworkCheck = finalTime;
    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = conMan.getActiveNetworkInfo();
    // Counts the device as online whenever any active network exists, without testing whether it
    // reaches the internet.
    userIsNetworkConnected = (netInfo != null);
    return userIsNetworkConnected;
  }

  static void setAdjustAttributionCache(String acache) {
    adjustAttributionCache = acache;
  }

  /**
   * Must run before the other members, since it stores the activity and context they use; it then
   * hands the activity to each subsystem and sets up ad mediation.
   */
  public static void init(Activity mainActivity) {
    activity = mainActivity;
    context = mainActivity;
    AdIntelligence.init(activity);
    Analytics.init(activity);
    Ads.setActivity(activity);
    Controller.setContext(activity);
    FacebookWrapper.setActivity(activity);
    Experiment.setContext(activity);
    Track.setContext(activity);
    User.setContext(activity);
    Speak.setActivity(activity);
    PSNotifs.init(activity);
    PSLogin.init(activity);
    PSRuntime.init(activity);
    PSServerTime.init(activity);
    PSNotifPermAndroid.init();
    //set the ad mediation type
    AdsGameSpecific.setAdMediationType();
    //set the local scoped objects
    mediation.setActivity(activity);
    mediation.setGameSpecificCallbacks(adsGameSpecific);
    adsPspnManager.init();

    // The interval equals the total time, so only onFinish matters; the bridge, Tapjoy and
    // Facebook start after delayedInitTime ms, 1500 by default.
    new CountDownTimer(delayedInitTime, delayedInitTime) {
      @Override
      public void onTick(long l) {
      }
      public void onFinish() {
        // init flutter bridge.
        FlutterBridge.init(PSUtil.getMainActivity());
        Ads.initializeTapjoy();
        FacebookWrapper.get();
      }
    }.start();
    // Experiment and Track are loaded eagerly; a failure here is only printed so init still
    // reports device info.
    try {
      Experiment.get();
      Track.get();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs last because its getters read the activity and context stored above; note that isOnline
    // here performs the first connectivity query.
    Analytics.setDeviceInfo(getCpuArch(),
                            "" + getDeviceWidth(),
                            "" + getDeviceHeight(),
                            getDeviceModel(),
                            getDeviceId(),
                            getCountry(),
                            "" + isOnline());
  }

  /**
   * Called from onResume after isMovingToGame is set true, so there it depends only on the Flutter
   * flag: true unless the app is moving to Flutter.
   */
  public static boolean isActualAppResume() {
    return !isMovingToGame || !FlutterBaseActivity.getIsMovingToFlutter();
  }
  /**
   * Returns true when the package manager knows the package; an unknown name throws and leaves the
   * result false.
   */
  public static boolean isAppInstalled(String packageName) {
    boolean result = false;
    try {
      PackageManager pm = context.getPackageManager();
      pm.getApplicationInfo(packageName, 0);
      result = true;
    } catch (Exception e) {}
    return result;
  }
  public static boolean isAppResumedFromBackground() {
    return isAppResumedFromBackGround;
  }

  /**
   * True when the app is moving to either the game or the Flutter activity, judged by those two
   * flags.
   */
  public static boolean isOnAnyAppActivity() {
    return (isMovingToGame || FlutterBaseActivity.getIsMovingToFlutter());
  }

  /**
   * True when moving to Flutter while the game side is paused; isOnGame mirrors this for the game
   * with Flutter paused.
   */
  public static boolean isOnFlutter() {
    return (FlutterBaseActivity.getIsMovingToFlutter() && gameAppPaused);
  }

  public static boolean isOnGame() {
    return (isMovingToGame && FlutterBaseActivity.getFlutterAppPaused());
  }

  public static boolean isOnline() {
    return hasNetworkConnectivity();
  }
  /**
   * Sound counts as playable unless the ringer is silent or on vibrate; if reading the mode fails,
   * it stays true.
   */
  public static boolean isSoundPlayable() {
    boolean soundPlayable = true;
    try {
      AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      int ringerMode = audioManager.getRingerMode();
      soundPlayable = !(ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE);
    } catch (Exception e) {
      Analytics.logException(e);
    }
    return soundPlayable;
  }

  /**
   * Estimates the diagonal in inches from pixel counts divided by density; 5.7 or more counts as a
   * tablet.
   */
  public static boolean isTablet() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int width = displayMetrics.widthPixels/displayMetrics.densityDpi;
    int height = displayMetrics.heightPixels/displayMetrics.densityDpi;
    double screenDiagonal = Math.sqrt(width * width + height * height);
    return screenDiagonal >= 5.7;
  }

  static void setCachedAdjustId(String cAId) {
    cachedAdjustId = cAId;
  }
  static void setForcedUpdatePending(boolean pending) {
    isForcedUpdatePending = pending;
  }

  static void setUpdateStartTrackingFired(boolean value) {
    updateStartTrackingFired = value;
  }
  /**
   * Starts another installed app by package name and returns false when it has no launch intent.
   */
  public static boolean launchAnotherGame(String bundleId) {
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(bundleId);
    if (launchIntent != null) {
      safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, launchIntent);//null pointer check in case package name was not found
      return true;
    }
    return false;
  }
  /**
   * GameSpecific gets the result first. If it does not handle it, the Facebook callback manager is
   * offered it and request 100 is read as a speech result; every other unhandled case, including
   * when the Facebook manager is null, goes to PSLogin.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean isActivityResultHandled = GameSpecific.onActivityResult(requestCode, resultCode, data);
    CallbackManager fbCallbackManager = FacebookWrapper.getCallbackManager();
    if (!isActivityResultHandled && fbCallbackManager != null && !fbCallbackManager.onActivityResult(requestCode, resultCode, data)
        && requestCode == 100 && resultCode == Activity.RESULT_OK && null != data) {
      // Speech recognition returns its candidate texts in this list, best match first.
      ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      new StringBuilder().append("Result of speech input:").append(result.get(0));
    } else if (!isActivityResultHandled) {
      // now check for other results.
      PSLogin.handleSignInResult(requestCode, resultCode, data);
    }
  }
  /**
   * Each lifecycle forwarder tells Flutter first, then mediation, then GameSpecific.
   */
  public static void onBackPressed() {
    FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onBackPressed");
    PSUtil.mediation.mediationOnBackPressed();
    GameSpecific.onBackPressed();
  }
  /**
   * Does not notify Flutter, and the saved state is not passed on.
   */
  public static void onCreate(Bundle savedInstanceState) {
    PSUtil.mediation.mediationOnCreate();
    GameSpecific.onCreate();
  }
  public static void onDestroy() {
    FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onDestroy");
    PSUtil.mediation.mediationOnDestroy();
    GameSpecific.onDestroy();

  }
  /**
   * Clears the resumed-from-background flag so the next onResume can decide it again.
   */
  public static void onPause() {
    gameAppPaused = true;
    setIsAppResumedFromBackGround(false);
    FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onPause");
    PSUtil.mediation.mediationOnPause();
    GameSpecific.onPause();
    Analytics.sendReport("App paused");
  }
  /**
   * Either restarts the game or resets its stored background time to 0 before the usual
   * forwarding.
   */
  public static void onRestart(Context context) {
    if (GameSpecific.shouldGameRestart())
      GameSpecific.restartGame(context);
    else
      GameSpecific.setActivityBackgroundTime(0);
    FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onRestart");
    PSUtil.mediation.mediationOnRestart();
    GameSpecific.onRestart(context);
  }
  /**
   * Counts as a return from background only when neither the game nor Flutter was marked as
   * moving, which after onStop clears isMovingToGame depends on the Flutter flag.
   */
  public static void onResume() {
    if (!isMovingToGame && !FlutterBaseActivity.getIsMovingToFlutter())
      setIsAppResumedFromBackGround(true);
    // Set after the background test above and before isActualAppResume, which reads it.
    isMovingToGame = true;
    gameAppPaused = false;
    FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onResume");
    PSUtil.mediation.mediationOnResume();
    // App-open analytics, server time refresh and the game's own resume run only for a real app
    // resume, not for a switch between the game and Flutter.
    if (PSUtil.isActualAppResume()) {
      Analytics.setAppOpen();
      PSServerTime.fetchServerTime();
      GameSpecific.onResume();
    }
    Analytics.sendReport("App resumed");
    // Runs last, so a pending hard update opens over an already resumed app.
    checkAndTriggerPendingUpdateFlow();
  }
  /**
   * Tapjoy gets the init activity, not the current one.
   */
  public static void onStart() {
    FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStart");
    PSUtil.mediation.mediationOnStart();
    Tapjoy.onActivityStart(activity);
    GameSpecific.onStart();
  }
  /**
   * Clearing isMovingToGame here lets the next onResume detect a return from background.
   */
  public static void onStop() {
    isMovingToGame = false;
    FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStop");
    Tapjoy.onActivityStop(activity);
    PSUtil.mediation.mediationOnStop();
    GameSpecific.onStop();
  }

  /**
   * Opens the URL with an ACTION_VIEW intent; a bad URL or missing handler only prints the
   * exception.
   */
  public static void openUrl(String url) {
    try {
      Uri webpage = Uri.parse(url);
      Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
      safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, myIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the install prompt on the UI thread, as dialogs require.
   */
  public static void popupSnackbarForCompleteUpdate() {
    activity.runOnUiThread(
        () -> {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage("New update is ready!").setTitle("Download Completed");

          builder.setPositiveButton(
              "Install",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  // Does nothing when no update manager was created by forceUpdate or
                  // checkForPendingInstall.
                  if (appUpdateManager != null) appUpdateManager.completeUpdate();
                }
              });

          AlertDialog dialog = builder.create();
          dialog.show();
        });
  }

  /**
   * Sends user, game and device identifiers to Flutter on the "config" route, each stringified,
   * and records success or failure of the send.
   */
  public static void sendConfigDataToFlutterModule() {
    JSONObject dataToSend = new JSONObject();
    try {
      User user = User.get();
      Game game = Game.get();
      dataToSend.put("route", "config");
      dataToSend.put("g", "" + 41);
      dataToSend.put("c", "" + 0);
      dataToSend.put("pi", "" + user.getPsId());
      dataToSend.put("email", "" + user.getEmail());
      dataToSend.put("createdAt", "" + user.getCreated());
      dataToSend.put("tr", "" + user.getTrackingRefId());
      dataToSend.put("gi", "" + user.getGameUserInfoHash());
      dataToSend.put("ge", game.getGameEnv());
      dataToSend.put("bv", "" + PSUtil.getVersionCode());
      dataToSend.put("di", "" + PSUtil.getDeviceId());
      FlutterBridge.sendDataToFlutterModule(dataToSend.toString(), false);
      Track.trackCounterNative("debug","flutter_retry","sending_config_data","success","","","","","");
    } catch (Exception e) {
      Track.trackCounterNative("debug","flutter_retry","sending_config_data","failed","","","","","");
      // do nothing.
    }
  }

  /**
   * Converts the attribution to JSON and pushes it to the JS side under
   * "psUtilObj.setAdjustUserAttribution"; a null attribution sends nothing.
   */
  public static void setAdjustUserAttribution(AdjustAttribution adjustAttribution) {
    if (adjustAttribution == null) {
      return;
    }
    try {
      getAdjustUserAttributionInJsonString(
          adjustAttribution,
          new AttributionJsonCallback() {
            @Override
            public void onAttributionJsonReady(String data) {
              String methodName = "psUtilObj.setAdjustUserAttribution";
              Util.sendJSCallBack(methodName, data);
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the context that init set; later path, package and network lookups use the new one.
   */
  public static void setContext(Context context) {
    PSUtil.context = context;
  }
  /**
   * Also passes the activity on to GameSpecific so both keep the same current activity.
   */
  public static void setCurrentActivity(Activity activity) {
    PSUtil.currentActivity = activity;
    GameSpecific.setCurrentActivity(currentActivity);
  }
  /**
   * Only affects init if called before it, since the timer reads the value there.
   */
  public static void setDelayedInitTime(int time) {
    delayedInitTime = time;
  }
  public static void setFlutterConfigInitDone() {
    PSUtil.initConfigDone = true;
  }
  public static void setIsAppResumedFromBackGround(boolean appResumedFromBackGround) {
    isAppResumedFromBackGround = appResumedFromBackGround;
  }
  /**
   * Shows a dialog that back can close but a touch outside cannot; nothing happens when there is
   * no activity or it is finishing.
   */
  public static void showAlert(String title, String msg) {
    if (activity == null || activity.isFinishing()) return;
    new StringBuilder().append("Showing Alert ").append(title).append(msg);
    activity.runOnUiThread(new Runnable(){
      public void run(){
        androidx.appcompat.app.AlertDialog.Builder builder1
            = new androidx.appcompat.app.AlertDialog.Builder(getMainActivity());
        builder1.setMessage(msg)
            .setTitle(title)
            .setCancelable(true)
            .setPositiveButton("OK", (di, i) -> di.dismiss());
        Dialog alert11 = builder1.create();
        alert11.setCanceledOnTouchOutside(false);
        alert11.show();
      }
    });
  }
  /**
   * Shows a short toast centered on screen, skipped under the same activity conditions as
   * showAlert.
   */
  public static void showMessage(String message) {
    if (activity == null || activity.isFinishing()) return;
    activity.runOnUiThread(() -> {
      Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
      toast.show();
    });
  }

  /**
   * Logs the call through Logger, skips a null intent and starts it from the given activity.
   */
  public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

  /**
   * Same as the activity variant, but starts the intent from a plain context.
   */
  public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
