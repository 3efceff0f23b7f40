/*
 * Opens the no-offers activity in a new task for one placement. First it builds a view from that
 * placement's parsed UI components and stores it in the shared activity state. Then it starts the
 * activity through a static helper that logs the call and skips a null intent.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import app.activity.ActivityState
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.safedk.android.utils.Logger
import userinfo.form.UiComponentsParser

class NoOffersActivityLauncher(
    private val controller: DefaultPresentationController,
    private val placementId: String
) {
    operator fun invoke() {
        val activityIntent = Intent(controller.context, DraraTixNoOffersActivity::class.java)
        // Without this flag, starting an activity from a context that is not an activity throws.
        activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        ActivityState.noOffersState =
            controller.applicationModule.createActivityView(
                controller,
                UiComponentsParser.parseUiComponents(placementId)
            )

        startActivityWithLogging(controller.context, activityIntent)
    }

    companion object {
        // Logs the call through SafeDK, then starts the activity unless the intent is null.
        @JvmStatic
        fun startActivityWithLogging(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
