package in.mellavo.crux.compliance;

import android.app.Activity;

import com.usercentrics.sdk.UsercentricsBanner;

import in.mellavo.crux.Crux;

import kotlin.Unit;

/**
 * Native side of the compliance (consent) screens.
 */
public class ComplianceBridge {

    /**
     * Shows the consent manager's second layer, where the user reviews and changes each consent,
     * over the crux activity. The consent manager stores the user's choices itself.
     */
    public static void showCMPSecondLayer() {
        final Activity activity = Crux.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Crux activity must be set before showing the consent second layer.");
        }
        activity.runOnUiThread(() -> new UsercentricsBanner(activity, null).showSecondLayer(response -> Unit.INSTANCE));
    }
}
