/*
 * Obtains a UID2 advertising token for the signed-in user and hands it to selected ad networks. A
 * lazily created singleton runs init once: it checks the experiment variant, email, OS level,
 * consent and runtime config, then starts the UID2 SDK. The SDK's initialization callback either
 * reuses a stored token or normalizes and hashes the email and requests a new identity. Every path
 * ends in onUidProcessComplete, which a 10-second timer also fires, releasing a pending audio ad
 * SDK init. Callers then read the token per network through getUidToken or push it into SDK
 * settings with setUidTokenToNetworks.
 */
package in.mellavo.admon.src.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.uid2.UID2Manager;

import com.uid2.data.IdentityRequest;

import android.os.Build;

import com.applovin.sdk.AppLovinSdk;
import com.inmobi.sdk.InMobiSdk;
import com.mobilefuse.sdk.MobileFuseTargetingData;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Holds the state for one integration attempt; the static instance is assigned only in
 * initializeUidIntegrationFeature and never cleared, so init runs at most once per process.
 */
public class UidIntegration {
    private static UidIntegration uidIntegrationObj;
    /**
     * Set to true only after every gate in init passes; getIsUidFeatureEligible also rechecks
     * consent on each read.
     */
    public boolean isUidIntegrationFeatureEligible = false;
    private String uidToken = null;
    /**
     * Holds the raw email, then the normalized form, then the Base64 SHA-256 hash; it is empty
     * after hashing fails.
     */
    private String userEmail = "";
    /**
     * Network codes parsed from the first colon-separated part of the runtime data; while empty,
     * no network receives the token.
     */
    private String[] eligibleNetworks = new String[0];
    /**
     * Chosen in init from the staging or production map; it must hold "url", "subscriptionId" and
     * "publicKey", otherwise requireNonNull throws and the exception is logged.
     */
    private Map<String, String> uidConfig = null;

    UidIntegration() {}

    /**
     * Reached only when no stored token exists; an opted-out identity skips generation and
     * completes immediately.
     */
    private void checkIdentityStatus() {
        try {
            // The status is compared by its string form, so only the exact name "OPT_OUT"
            // short-circuits.
            String identityStatus = String.valueOf(UID2Manager.getInstance().getCurrentIdentityStatus());
            if (identityStatus.equals("OPT_OUT")) {
                onUidProcessComplete();
                return;
            }
            // The SDK invokes this when generation finishes; both the success and error branches
            // fall through to onUidProcessComplete, so pending work is released either way.
            Function1<UID2Manager.GenerateIdentityResult, Unit> onIdentityGenerated = result -> {
                if (result instanceof UID2Manager.GenerateIdentityResult.Success) {
                    Track.trackCounter("ad_tracking_id", "uid", "generate_identity", "", "success", identityStatus, "", "", "");
                    // Success alone does not guarantee a token, so the token is read back and a
                    // missing one is tracked as a failure.
                    String advertisingToken = UID2Manager.getInstance().getAdvertisingToken();
                    if (advertisingToken != null)
                        setUidToken(advertisingToken);
                    else {
                        Track.trackCounter("ad_tracking_id", "uid", "advertising_token", "", "fail", "", "", "", "");
                    }
                } else if (result instanceof UID2Manager.GenerateIdentityResult.Error) {
                    MediationUtil.printInLog("mediation log: uid: Identity generation failed: " + ((UID2Manager.GenerateIdentityResult.Error) result).getEx());
                    Track.trackCounter("ad_tracking_id", "uid", "generate_identity", "", "fail", ((UID2Manager.GenerateIdentityResult.Error) result).getEx().toString(), "", "", "");
                }
                onUidProcessComplete();
                return Unit.INSTANCE;
            };
            // Sends the hashed email produced by processUserEmail, with the subscription id and
            // public key from uidConfig.
            UID2Manager.getInstance().generateIdentity(new IdentityRequest.Email(userEmail), Objects.requireNonNull(uidConfig.get("subscriptionId")), Objects.requireNonNull(uidConfig.get("publicKey")), onIdentityGenerated);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * On Android below O the Base64 step is skipped, so encodedEmail stays empty; the same happens
     * if hashing throws.
     */
    private void getSha256HashedEncodedEmail() {
        String encodedEmail = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(userEmail.getBytes(StandardCharsets.UTF_8));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                encodedEmail = Base64.getEncoder().encodeToString(hashBytes);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // Overwrites userEmail even on failure, so callers detect failure by checking for an empty
        // string.
        userEmail = encodedEmail;
    }

    /**
     * Triggers the full init on first access, so the first caller pays for every eligibility check
     * and the SDK startup.
     */
    public static UidIntegration getUidIntegrationObj() {
        if (uidIntegrationObj == null) {
            initializeUidIntegrationFeature();
        }
        return uidIntegrationObj;
    }

    /**
     * Each gate returns early and leaves the feature ineligible: experiment variant 0, a missing
     * email, Android below O, no consent, or unusable runtime data.
     */
    private void init() {
        int uidExperimentVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_uid_integration");

        if (uidExperimentVariant == 0) {
            return;
        }

        userEmail = Mediation.getInstance().gameSpecificAdmonCallback.getUserEmail();
        if (userEmail == null || userEmail.isEmpty()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (!Mediation.getInstance().getConsentStatusFlag()) {
            return;
        }

        if(!loadRuntimeData())
            return;

        uidConfig = AdsGameSpecific.shouldEnableTestMode() ? MediationConstants.UID_STAGING_CONFIG : MediationConstants.UID_PROD_CONFIG;

        // Eligibility is set before the SDK starts, so shouldWaitForUidToken returns true until a
        // token arrives.
        isUidIntegrationFeatureEligible = true;

        // Completes the process after a timeout even if no token arrives
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.schedule(new Runnable() {
            @Override
            public void run() {
                onUidProcessComplete();
            }
        }, 10, TimeUnit.SECONDS);
        // With the default executor policy, shutdown still lets the already scheduled task run,
        // then frees the thread.
        service.shutdown();

        try {
            Track.trackCounter("ad_tracking_id", "uid", "init_request", "", "", "", "", "", "");
            // The timer is already scheduled here, so a hanging or failing SDK init still ends in
            // completion after 10 seconds.
            UID2Manager.init(Mediation.getInstance().getMActivity(), Objects.requireNonNull(uidConfig.get("url")));
            Function0<Unit> onInitialized = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    Track.trackCounter("ad_tracking_id", "uid", "init_status", "", "success", "", "", "", "");
                    updateAdvertisingToken();
                    return Unit.INSTANCE;
                }
            };
            // The token lookup runs only from this callback; if the SDK never signals, only the
            // timer completes the process.
            UID2Manager.getInstance().setOnInitialized(onInitialized);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Repeated calls do nothing; because the object is assigned before init, a failed init is
     * never retried.
     */
    public static void initializeUidIntegrationFeature() {
        if (uidIntegrationObj != null) {
            return;
        }
        uidIntegrationObj = new UidIntegration();
        uidIntegrationObj.init();
    }

    /**
     * Variants 1 and 2 read separate runtime keys, and any other variant leaves the string empty
     * and returns false. Example: "al|mf:extra" yields eligibleNetworks ["al","mf"] and returns
     * true.
     */
    private boolean loadRuntimeData() {
        try {
            int uidExperimentVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_uid_integration");
            String runtimeData = "";
            if (uidExperimentVariant == 1) {
                runtimeData = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_uid_integration_var1");
            } else if (uidExperimentVariant == 2) {
                runtimeData = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_uid_integration_var2");
            }
            if(!MediationUtil.isStringValid(runtimeData))
                return false;
            MediationUtil.printInLog("mediation log: uid: runtimeData " + runtimeData);
            String[] result = runtimeData.split(":");
            // A string made only of colons splits into an empty array and falls through to false.
            if (result.length >= 1) {
                String eligibleNetworksStr = result[0];
                if (MediationUtil.isStringValid(eligibleNetworksStr)) {
                    eligibleNetworks = eligibleNetworksStr.split("\\|");
                    MediationUtil.printInLog("mediation log: uid: eligibleNetworks " + Arrays.toString(eligibleNetworks));
                }
                return true;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    // Normalizes gmail variations: dots in the local part and anything after '+' are ignored
    private void normalizeUserEmail() {
        userEmail = userEmail.trim();
        userEmail = userEmail.toLowerCase();
        if (userEmail.endsWith("@gmail.com")) {
            String usernamePart = userEmail.substring(0, userEmail.length() - "@gmail.com".length());
            usernamePart = usernamePart.replace(".", "");

            int plusIndex = usernamePart.indexOf("+");
            if (plusIndex != -1) {
                usernamePart = usernamePart.substring(0, plusIndex);
            }
            userEmail = usernamePart + "@gmail.com";
        }
    }

    /**
     * May run several times (timer, success, error); only a call made while the pending flag is
     * set clears it and refreshes audio ad eligibility, so later calls do nothing.
     */
    private void onUidProcessComplete() {
        if (Mediation.getInstance().getFeatureController().getIsOdeeoSdkInitPending()) {
            Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(false);
            AudioAdHandler.getAudioAdHandler().updateAdsEligibility();
        }
    }

    /**
     * Normalization must come before hashing so that variants of one address produce the same
     * hash.
     */
    private void processUserEmail() {
        // normalize the email
        normalizeUserEmail();
        MediationUtil.printInLog("mediation log: uid: Normalized User Email is: " + userEmail);

        // hash the email with SHA-256 and Base64-encode it
        getSha256HashedEncodedEmail();
        MediationUtil.printInLog("mediation log: uid: Final encoded email is: " + userEmail);
    }

    /**
     * The token is stored before the SDK calls, so a failure there still leaves it available to
     * getUidToken.
     */
    private void setUidToken(String token) {
        uidToken = token;

        try {
            if (UID2Manager.getInstance().getCurrentIdentity() != null) {
                UID2Manager.getInstance().setIdentity(UID2Manager.getInstance().getCurrentIdentity());
            }
            Track.trackCounter("ad_tracking_id", "uid", "advertising_token", "", "success", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Entered from the SDK init callback. A stored token ends the process at once; otherwise
     * identity generation is attempted.
     */
    private void updateAdvertisingToken() {
        try {
            String token = UID2Manager.getInstance().getAdvertisingToken();

            if (token != null) {
                // Token is already available, no need to generate identity
                setUidToken(token);
                onUidProcessComplete();
            } else {
                // Token is not found, process email and generate identity
                processUserEmail();

                // An empty result means hashing failed, so there is nothing to send.
                if(userEmail.isEmpty()) {
                    onUidProcessComplete();
                    return;
                }

                checkIdentityStatus();
            }
        } catch (Exception e) {
            Analytics.logException(e);
            // Releases the pending audio init even when this path throws.
            onUidProcessComplete();
        }
    }

    /**
     * Consent is checked live, so withdrawing it hides the token without clearing it.
     */
    public boolean getIsUidFeatureEligible() {
        return isUidIntegrationFeatureEligible && Mediation.getInstance().getConsentStatusFlag();
    }

    /**
     * Returns "" unless the feature is eligible, a non-empty token exists and network_name matches
     * an entry in eligibleNetworks exactly.
     */
    public String getUidToken(String network_name) {
        if (!getIsUidFeatureEligible() || !isValidUidTokenAvailable()) {
            MediationUtil.printInLog("mediation log: uid: either feature is off or token is not generated yet " + network_name);
            return "";
        }
        if (uidToken == null || !Arrays.asList(eligibleNetworks).contains(network_name)) {
            MediationUtil.printInLog("mediation log: uid: getUidToken is null or network is not eligible " + network_name);
            return "";
        }

        MediationUtil.printInLog("mediation log: uid: getUidToken for " + network_name);
        return uidToken;
    }

    public boolean isValidUidTokenAvailable() {
        return uidToken != null && !uidToken.isEmpty();
    }

    /**
     * Pushes the token into SDK settings for the codes "al", "im" and "mf"; other codes only reach
     * the token through getUidToken. Calls made before a token arrives return without effect.
     */
    public void setUidTokenToNetworks() {
        if (!getIsUidFeatureEligible() || !isValidUidTokenAvailable())
            return;

        try {
            // Each network is set in turn, so an exception for one skips the networks after it.
            if (Arrays.asList(eligibleNetworks).contains("al")) {
                AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("uid2_token", uidToken);
            }

            if (Arrays.asList(eligibleNetworks).contains("im")) {
                JSONObject identity = new JSONObject();
                identity.put("uidapi.com", uidToken);
                InMobiSdk.setPublisherProvidedUnifiedId(identity);
            }

            if (Arrays.asList(eligibleNetworks).contains("mf")) {
                MobileFuseTargetingData.setExtendedUserId("uidapi.com", uidToken);
            }

        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * True while the feature is eligible but no token has arrived; it becomes false once a token
     * is set or consent is withdrawn.
     */
    public boolean shouldWaitForUidToken() {
        if(getIsUidFeatureEligible() && !isValidUidTokenAvailable()) {
            return true;
        }
        return false;
    }
}
