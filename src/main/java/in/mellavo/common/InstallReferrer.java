/*
 * Reads the Play install referrer once per install and turns it into analytics and tracking
 * events. startConnection sets the shared static context, skips everything when the
 * "install_referrer" flag in "prefs_misc" is already set, and otherwise connects an
 * InstallReferrerClient with this object as listener. On a successful connection, handleReferrer
 * parses the utm_* parameters, may schedule a delayed referral-code report, and reads extra JSON
 * fields from utm_content. It logs the install right away and sends the tracking counters 30
 * seconds later, then sets the flag. The static context and user are shared by these timer
 * threads, so startConnection must run before handleReferrer.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrer implements InstallReferrerStateListener {
    /**
     * Set only by startConnection and read later by handleReferrer and both timer tasks, which may
     * run on other threads.
     */
    private static Context context;
    /**
     * Refreshed by handleReferrer and again by the 30 second task; timer tasks read whichever user
     * was stored last through getUser.
     */
    private  static User user;

    /**
     * Entry point used by the referral timer task; it passes the user's ref id as the first
     * argument and the referral code from utm_content as the second.
     */
    static void runTryRefCode(InstallReferrer installoj, String refId, String refCode) {
        installoj.tryRefCode(refId, refCode);
    }

    static Context getContext() {
        return context;
    }
    static User getUser() {
        return user;
    }
    static void setUser(User user) {
        InstallReferrer.user = user;
    }

    /**
     * Reports the referral code under type "install": "missing" with source "refid" when the user
     * has no ref id yet, and otherwise "validating" with source "server" and "auto".
     */
    private void tryRefCode(String inviteCode, String refCode) {
        String type = "server";
        String res = "";

        if(inviteCode.equals("")) {
            type = "install";
            res = "missing";
            Track.trackCounter(type, "code", res, "refid", refCode, "", "", "0", "");
            return;
        }


        type="install";
        res = "validating";
        Track.trackCounter(type, "code", res, "server", refCode, "auto", "", "0", "");
    }

    /**
     * Built and connected in startConnection, then read and closed in
     * onInstallReferrerSetupFinished once the connection is OK.
     */
    InstallReferrerClient referrerClient;


    /**
     * Returns true only when the installer package reported for this app is one of the two listed
     * names. A null installer gives false, and any exception is logged and also gives false.
     */
    public static boolean verifyInstallerId(Context context) {
        try {
            // A list with valid installers package name
            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

            // The package name of the app that has installed your app
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // true if your app has been downloaded from Play Store
            return installer != null && validInstallers.contains(installer);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }


    public void handleReferrer(ReferrerDetails referrerDetails) {
        // Defaults that survive into the tracking calls when the referrer is null, lacks a key or
        // fails to decode.
        String utm_medium = "", utm_source = "unknown", utm_campaign = "", utm_term = "", utm_content = "";
        String counter_type = "install";

        String installReferrer = referrerDetails.getInstallReferrer();
        // Joins the click and install-begin timestamps in seconds with an underscore, so values
        // 120 and 180 give "120_180".
        String timestampTracking = referrerDetails.getReferrerClickTimestampSeconds() + "_" + referrerDetails.getInstallBeginTimestampSeconds();
        String decodedReferrer = "";

        // User.get needs the contexts set first. If any step throws, the user keeps its earlier
        // value and the counter type stays "install".
        try {
            Controller.setContext(context);
            User.setContext(context);
            Track.setContext(context);
            user = User.get();
            Track track = Track.get();

            // A user who already has a ref id is reported as "react" rather than "install".
            if (!user.getRefId().equals("")) {
                counter_type = "react";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (installReferrer != null) {
                // Decoding happens before splitting, so encoded separators act as real ones:
                // "utm_source%3Dabc%26utm_term%3Dref" becomes "utm_source=abc&utm_term=ref", which
                // yields two pairs.
                decodedReferrer = URLDecoder.decode(installReferrer, "UTF-8");
                String[] params = decodedReferrer.split("&");
                HashMap<String, String> paramHashMap = new HashMap<String, String>();
                for (int i = 0; i < params.length; i++) {
                    // A pair without "=", or with an empty value such as "utm_term=", splits into
                    // one element, so keyValue[1] throws and the pair is skipped. "a=b=c" stores
                    // a→b, and for duplicate keys the last one wins.
                    String[] keyValue = params[i].split("=");
                    try {
                        paramHashMap.put(keyValue[0], keyValue[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (paramHashMap.containsKey("utm_source")) {
                    utm_source = paramHashMap.get("utm_source");
                } else {
                    utm_source = "unknown";
                }

                if (paramHashMap.containsKey("utm_medium")) {
                    utm_medium = paramHashMap.get("utm_medium");
                } else {
                    utm_medium = "";
                }

                if (paramHashMap.containsKey("utm_term")) {
                    utm_term = paramHashMap.get("utm_term");
                }else {
                    utm_term = "";
                }


                if (paramHashMap.containsKey("utm_content")) {
                    utm_content = paramHashMap.get("utm_content");
                }else {
                    utm_content = "";
                }


                if (paramHashMap.containsKey("utm_campaign")) {
                    utm_campaign = paramHashMap.get("utm_campaign");
                }else {
                    utm_campaign = "";
                }

                // The referral path runs only when utm_term is exactly "ref" and utm_content is
                // not empty. The delay is 10 s when a user with a ref id is already loaded, and 30
                // s otherwise, including when the user is null.
                if (utm_term != null && utm_term.equals("ref") && utm_content != null && !utm_content.equals("")) {
                    int timer_delay = 10000;
                    if(user == null || user.getRefId().equals(""))
                        timer_delay = 30000;
                    Timer inviteTimer = new Timer();
                    final String content1 = utm_content;

                    inviteTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // The user is read when the task runs, not when it is scheduled,
                                // so any user stored in the meantime is the one used. A null user
                                // or any other failure is logged.
                                runTryRefCode(InstallReferrer.this, getUser().getRefId(), content1);
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                    }, timer_delay);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Analytics.logException(e);
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            Analytics.logException(e);
        }


        String app_key = "", fb_amm_data = "", fb_amm_nonce = "", time_str = "";
        JSONObject j = null;
        try {
            // Plain utm_content such as a referral code is not JSON, so j stays null and the four
            // extra fields stay empty.
            j = new JSONObject(utm_content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (j != null) {

            try {
                if (j.has("app")) {
                    app_key = j.optString("app");
                }

                if (j.has("t")) {
                    time_str = j.optString("t");
                }

                if (j.has("source")) {
                    // "source" is parsed again on its own, which works whether it holds a nested
                    // object or a string of JSON, for example
                    // {"app":"x","t":"5","source":{"data":"d","nonce":"n"}}. If it is invalid,
                    // "app" and "t" keep the values already read.
                    JSONObject data = new JSONObject(j.optString("source"));
                    if (data != null) {

                        if (data.has("data")) {
                            fb_amm_data = data.optString("data");
                        }

                        if (data.has("nonce")) {
                            fb_amm_nonce = data.optString("nonce");
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Final copies are needed because the anonymous TimerTask can capture only effectively
        // final locals.
        final String counter_type_final = counter_type;
        final String utm_source_final = utm_source;
        final String utm_medium_final = utm_medium;
        final String utm_content_final = utm_content;
        final String utm_campaign_final = utm_campaign;

        final String fb_amm_data_final = fb_amm_data;
        final String fb_amm_nonce_final = fb_amm_nonce;
        final String time_str_final = time_str;
        final String app_key_str_final = app_key;

        // The analytics install event is sent immediately with the parsed values, while the Track
        // counters wait for the timer below.
        Analytics.install(counter_type, utm_source, utm_medium, utm_term, utm_content, utm_campaign);

        final Context appContext = context;
        // After 30 s, reloads the user, works out whether the Play Store installed the app, and
        // sends the install counter and the "fb_amm" counter.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    setUser(User.get());
                    Track.setContext(appContext);
                    Track.get();
                    String downloadSource = "unknown_dl";
                    if(verifyInstallerId(getContext())) downloadSource = "playstore_dl";

                    // Users without a ref id go through trackCounter, while users who already have
                    // one go through trackCounterImmediate.
                    if(getUser().getRefId().equals("")) {
                        Track.trackCounter(counter_type_final, utm_source_final, utm_medium_final, "" + downloadSource, utm_content_final, utm_campaign_final, timestampTracking, "0", "");
                        Track.trackCounter("fb_amm", utm_source_final, utm_campaign_final, fb_amm_data_final, fb_amm_nonce_final, time_str_final, app_key_str_final, "0", "");
                    } else {
                        Track.trackCounterImmediate(counter_type_final, utm_source_final, utm_medium_final, "" + downloadSource, utm_content_final, utm_campaign_final, timestampTracking, "0", "");
                        Track.trackCounterImmediate("fb_amm", utm_source_final, utm_campaign_final, fb_amm_data_final, fb_amm_nonce_final, time_str_final, app_key_str_final, "0", "");
                    }

                    // The flag is written only after both counters are sent without an exception.
                    // If anything throws, it stays unset and the next startConnection reads the
                    // referrer again.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("install_referrer", true);
                    editor.apply();

                } catch (Exception ex) {
                    Analytics.logException(ex);
                }

            }
        }, 30000);

    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                try {
                    // The connection is closed only after handleReferrer returns. If a
                    // RemoteException is thrown, it is ignored and endConnection is skipped.
                    handleReferrer(referrerClient.getInstallReferrer());
                    referrerClient.endConnection();
                } catch (RemoteException e) {
                }
                break;
            // Every non-OK response is only logged and leaves the flag unset, so the next
            // startConnection tries again.
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                Log.w("crosswordjam2", "InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established.
                Log.w("crosswordjam2", "Unable to connect to the service");
                break;
            default:
                Log.w("crosswordjam2", "responseCode not found.");
        }
    }

    /**
     * A disconnect is ignored and no reconnect is attempted.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    public  void startConnection(final Context c) {
        // The context is stored before the flag check, so getContext works even when the referrer
        // was already handled.
        context = c;

        SharedPreferences sharedPreferences = c.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        boolean isInstallReferrerStarted = sharedPreferences.getBoolean("install_referrer", false);
        if(isInstallReferrerStarted) return;

        try {
            // Runtime failures while building or connecting the client are logged, and the flag is
            // not set.
            referrerClient = InstallReferrerClient.newBuilder(c).build();
            referrerClient.startConnection(this);
        } catch (RuntimeException ex) {
            Analytics.logException(ex);
        }
    }
}
