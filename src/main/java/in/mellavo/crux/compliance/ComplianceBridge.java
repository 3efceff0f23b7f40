/*
 * Opens the consent manager's second layer from native code and sends the user's answer to the
 * game as one JSON string. The activity comes from Crux, so Crux.setActivity must have been called
 * first. Everything after initialization runs inside the consent manager's asynchronous callbacks.
 */
package in.mellavo.crux.compliance;

import android.app.Activity;

import com.google.gson.Gson;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsOptions;

import co.mellavo.crux_sdk_android.compliance.models.ComplianceModelsKt;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSPrivacy;
import in.mellavo.crux.Crux;
import usercentrics.cmp.UsercentricsFacade;

import kotlin.Unit;

/**
 * Native side of the compliance (consent) screens.
 */
public class ComplianceBridge {

    /**
     * Shows the consent manager's second layer, where the user reviews and changes each consent,
     * over the crux activity, once the consent manager is ready. The consent manager stores the
     * user's choices itself; its answer goes to the game as the user's privacy states.
     */
    public static void showCMPSecondLayer() {
        final Activity activity = Crux.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Crux activity must be set before showing the consent second layer.");
        }
        UsercentricsFacade.initialize(activity, new UsercentricsOptions());
        UsercentricsFacade.isReady(status -> {
            // The banner is built and shown on the UI thread through runOnUiThread, whatever
            // thread the ready callback arrives on.
            activity.runOnUiThread(() -> new UsercentricsBanner(activity, null).showSecondLayer(response -> {
                // The response is turned into the compliance model and serialized by Gson before
                // it goes to the game.
                PSPrivacy.sendDataPrivacyStatesToGame(new Gson().toJson(ComplianceModelsKt.ComplianceUserResponse(response)));
                // Each Kotlin callback called from Java must return Unit.INSTANCE.
                return Unit.INSTANCE;
            }));
            return Unit.INSTANCE;
        }, error -> {
            // On a readiness error only the exception is logged: no banner is shown and the game
            // gets no privacy states.
            Analytics.logException(error);
            return Unit.INSTANCE;
        });
    }
}
