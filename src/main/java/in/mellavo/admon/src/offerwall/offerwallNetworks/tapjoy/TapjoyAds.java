/*
 * Wraps the Tapjoy SDK as one offerwall source. init connects the SDK or reuses an existing
 * connection; on success the instance builds a placement, requests its content and asks for the
 * currency balance. The placement listener drives the rest of the cycle: a show sets contentShown,
 * a dismiss requests fresh content and rechecks the balance, and a reward request rechecks the
 * balance. Tags passed to updateTags are kept in tagNames, reapplied whenever a placement is built
 * and included in tracking events. Balance replies go to the game as JSON and, when positive, also
 * trigger a Flutter update call.
 */
package in.mellavo.admon.src.offerwall.offerwallNetworks.tapjoy;

import android.os.Handler;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Constants;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.offerwall.Offerwall;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TapjoyAds {
    /**
     * Set by loadTapjoyContent right after initTapjoy turns true; the public show and tag paths
     * reach it only when initTapjoy is true.
     */
    private TJPlacement placement;
    /**
     * True between onContentShow and onContentDismiss; onViewFail reads it when the view threshold
     * runs out.
     */
    private boolean contentShown = false;
    private boolean initTapjoy = false;
    /**
     * Grows with every tag given to updateTags, duplicates included, and is never cleared here; it
     * is reapplied to the SDK when a placement is built and joined into tracking strings.
     */
    private final ArrayList<String> tagNames = new ArrayList<>();

    public void init() {
        initializeTapjoy();
    }

    private void initializeTapjoy() {
        try {
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            // Used only by Tapjoy.connect below; the already-connected path does not pass these
            // flags.
            connectFlags.put("TJC_OPTION_DISABLE_PERSISTENT_IDS", "true");
                Tapjoy.setDebugEnabled(false);
                Tapjoy.activateInstallReferrerClient(Mediation.getInstance().getMActivity().getApplicationContext());
                // Only onConnectSuccess sets initTapjoy. Until then, loading, showing and tag
                // re-requests return early or skip the request. The app connects the same SDK at
                // start (Ads.initializeTapjoy); once connected, that connection is used.
                TJConnectListener connectListener = new TJConnectListener() {
                            @Override
                            public void onConnectSuccess() {
                                initTapjoy = true;
                                Track.trackCounter("ad_tracking_offerwall", "offerwall", "init_success", "", "", "", "", "", "");
                                // Runs after the flag is set, since loadTapjoyContent returns
                                // early while initTapjoy is false.
                                loadTapjoyContent("offerwall");
                                checkTapjoyCash();
                            }

                            @Override
                            public void onConnectFailure() {
                                Track.trackCounter("ad_tracking_offerwall", "offerwall", "init_fail", "", "", "", "", "", "");
                            }
                        };
                // When the SDK is already connected, the success callback runs directly on this
                // thread, so the same setup happens without a second connect.
                if (Tapjoy.isConnected()) {
                    connectListener.onConnectSuccess();
                } else {
                    Tapjoy.connect(Mediation.getInstance().getMActivity().getApplicationContext(), Constants.TAPJOY_KEY,
                            connectFlags, connectListener);
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

    private void loadTapjoyContent(String placementName) {
        if (!initTapjoy) {
            return;
        }

        TJPlacementListener tjPlacementListener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjplacement) {
            }

            @Override
            public void onClick(TJPlacement tjPlacement) {
                sendTapjoyOfferwallTracking("click", "");
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                // The SDK error message is added to the tracking label as tapjoy@message.
                sendTapjoyOfferwallTracking("load_fail", tjError.message);
            }

            @Override
            public void onContentReady(TJPlacement tjplacement) {
                sendTapjoyOfferwallTracking("load", "");
            }

            @Override
            public void onContentShow(TJPlacement tjplacement) {
                contentShown = true;
                System.out.println("mediation log: offerwall: tapjoy: onContentShow " + tjplacement + " "+ tjplacement.getName());
                sendTapjoyOfferwallTracking("view", "");
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("other_screens");
                in.mellavo.common.Analytics.offerwallEventFor("view", "Tapjoy");
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                try {
                    contentShown = false;
                    sendTapjoyOfferwallTracking("close", "");
                    // Requests the next content at once so hasTapjoyOfferWall can become true
                    // again, then re-reads the balance.
                    requestTapjoyContent();
                    checkTapjoyCash();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjplacement, TJActionRequest tjactionrequest, String s) {
            }

            @Override
            public void onRewardRequest(TJPlacement tjplacement, TJActionRequest tjactionrequest, String s, int i) {
                // Handled only by re-reading the balance, which reports the amount to the game.
                checkTapjoyCash();
            }
        };

        // Tags are reset and reapplied from tagNames before the placement is fetched, so the
        // request carries every tag stored so far.
        Tapjoy.clearUserTags();
        for (String tagName : tagNames) {
            Tapjoy.addUserTag(tagName);
        }
        placement = Tapjoy.getPlacement(placementName, tjPlacementListener);
        requestTapjoyContent();
    }

    public boolean hasTapjoyOfferWall() {
        // Both guards matter: placement stays null until the first successful connect.
        return initTapjoy && (placement != null && placement.isContentReady());
    }

    public void showTapjoyOfferWall() {
        if (!initTapjoy) {
            return;
        }
        checkTapjoyCash();
        sendTapjoyOfferwallTracking("view_request", "");
        Mediation.getInstance().setIsAdAppPause(true, "-1");
        placement.showContent();

        // A threshold of -1 turns off the view-failure check. Otherwise, for example, a threshold
        // of 5 gives 5000 ms, after which onViewFail runs.
        if (Offerwall.getOfferwallThresholdForView() != -1) {
            long offerWallThreshold = TimeUnit.SECONDS.toMillis(Offerwall.getOfferwallThresholdForView());
            // The Handler is created inside the runnable, so it binds to the UI thread's looper
            // rather than the caller's.
            Runnable viewFailRunnable = () -> new Handler().postDelayed(this::onViewFail, offerWallThreshold);
            Mediation.getInstance().getMActivity().runOnUiThread(viewFailRunnable);
        }
    }

    private void onViewFail() {
        // Treats contentShown still being false at the deadline as a failed view, logs it and
        // requests content again.
        if (!contentShown) {
            sendTapjoyOfferwallTracking("view_fail", "");
            requestTapjoyContent();
        }
    }

    private void requestTapjoyContent() {
        // Every request, including reloads after a dismiss, a view failure or a tag change, is
        // logged as a request event.
        placement.requestContent();
        sendTapjoyOfferwallTracking("request", "");
    }

    private void checkTapjoyCash() {
        // A new listener per call; the reply arrives asynchronously through
        // CustomCurrencyBalanceListener.
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }

    public void updateTags(String tags) {
        // Null or empty input leaves both the SDK tags and tagNames untouched.
        if (tags == null || tags.isEmpty()) {
            return;
        }

        Tapjoy.clearUserTags();
        // Tags are colon-separated, for example "a_1:b_2" adds a_1 and b_2.
        String[] splittedTags = tags.split(":");
        for (String splittedTag : splittedTags) {
            Tapjoy.addUserTag(splittedTag);
            // The SDK now holds only this call's tags, while tagNames also keeps earlier ones; the
            // next placement build reapplies the full list.
            tagNames.add(splittedTag);
        }

        System.out.println("mediation log: offerwall: Tapjoy - all tags - " + Tapjoy.getUserTags());
        if (initTapjoy) {
            // Any open offerwall is closed before the re-request, so the next show uses content
            // fetched with the new tags.
            TJPlacement.dismissContent();
            requestTapjoyContent();
        }
    }

    private void sendTapjoyOfferwallTracking(String event, String error) {
        try {
            // Packs payer status, purchase day difference, screen and user flow into one @-joined
            // string.
            String trackO = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer() + "@" + Offerwall.getPurchaseDiffDay() + "@" + Mediation.getInstance().getScreen() + "@" + Offerwall.getUserFlowForOfferwall();
            String trackF = String.join("@", tagNames);

            ArrayList<String> tagListForSegment = new ArrayList<>();
            for (String tag : tagNames) {
                String[] splittedTag = tag.split("_");
                // The segment is the text after the last underscore, given to
                // MediationUtil.tryParseInt with -1 as the fallback; tag seg_3 passes the text 3.
                String segment = splittedTag[splittedTag.length - 1];
                tagListForSegment.add("" + MediationUtil.tryParseInt(segment, -1));
            }

            String trackS;
            // Segment numbers are sent only with load and view events; other events send an empty
            // field.
            if (event.equals("load") || event.equals("view")) {
                trackS = String.join("@", tagListForSegment);
            } else {
                trackS = "";
            }

            String event1;
            // An empty error keeps the label as plain tapjoy.
            if (error.isEmpty()) {
                event1 = "tapjoy";
            } else {
                event1 = "tapjoy@" + error;
            }

            Track.trackCounter("ad_tracking_offerwall", "offerwall", event, trackO, trackF, event1, trackS, "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public JSONObject getSessionFeatureInfo() {
        try {
            JSONObject featureInfo = new JSONObject();
            int experimentVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_offerwall_tapjoy");
            featureInfo.put("tapjoyOfferwallVariant", experimentVariant);
            return featureInfo;
        } catch (Exception e) {
            // On any failure, such as the callback or a JSON put throwing, the caller gets null
            // instead of an exception.
            Analytics.logException(e);
            return null;
        }
    }
    private class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener {
        @Override
        public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
            try {
                String trackO = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer() + "@" + Offerwall.getPurchaseDiffDay() + "@" + Mediation.getInstance().getScreen() + "@" + Offerwall.getUserFlowForOfferwall();
                String trackF = String.join("@", tagNames);

                JSONObject jsonObject = new JSONObject();
                // The balance goes out as a string, for example 150 becomes "150", together with
                // the same trackO and trackF strings used in tracking events.
                jsonObject.put("amount", balance + "");
                jsonObject.put("trackO", trackO);
                jsonObject.put("trackF", trackF);
                Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall("admonOfferwallObj", "updateTapjoyCash", jsonObject.toString());

                // Only a positive balance triggers the Flutter update; a zero balance reaches the
                // game call alone.
                if (balance > 0) {
                    String callType = "updateOfferwallUserData";
                    JSONObject jsonObjectToFlutter = Mediation.getInstance().getBaseParamsForDartCall(callType, null);
                    FlutterBridge.sendDataToFlutterModule(jsonObjectToFlutter.toString(), false);
                }
            } catch (Exception e) {
                System.out.println("Mediation log: offerwall: exception while sending tapjoy cash grant tracking " + e.getMessage());
                Analytics.logException(e);
            }
        }

        @Override
        public void onGetCurrencyBalanceResponseFailure(String error) {
            System.out.println("mediation log: offerwall: Tapjoy error " + error);
            // The failure text is added to the tracking label as tapjoy@error.
            sendTapjoyOfferwallTracking("tapjoy_cash_grant_fail", error);
        }
    }
}
