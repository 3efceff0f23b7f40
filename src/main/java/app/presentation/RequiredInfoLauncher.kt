/*
 * Parses a JSON array of required-information entries. When every entry parses, it stores a built
 * activity state and opens the required-information activity in a new task. The success and
 * failure types serve here as a general parse result. Any failure is logged and reported to the JS
 * engine as a cancelled presentation, and the activity is not launched.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import app.activity.ActivityState
import app.core.ImageFailure
import app.core.ImageSuccess
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.utility.DraraTixLog
import com.safedk.android.utils.Logger
import app.jsengine.JsEngineBridge
import org.json.JSONArray
import org.json.JSONException
import userinfo.form.RequiredInfoParser
import userinfo.form.UiComponentsParser

class RequiredInfoLauncher(
    private val controller: DefaultPresentationController,
    private val requiredInfo: String?,
    private val placementId: String
) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() {
        val activityIntent = Intent(controller.context, DraraTixRequiredInformationActivity::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // Each branch of this block yields one result: a null or empty string gives failure code
        // 0, and malformed JSON gives failure code 1.
        val requirementResult = run {
            if (!requiredInfo.isNullOrEmpty()) {
                try {
                    val jsonArray = JSONArray(requiredInfo)
                    val list = mutableListOf<Any?>()

                    for (i in 0 until jsonArray.length()) {
                        // Each element is turned back into a string and parsed on its own. For
                        // example, with three entries where the second fails, the block returns
                        // that failure at once and the third is never parsed.
                        when (val result = RequiredInfoParser.parseRequiredInfo(jsonArray.get(i).toString())) {
                            is ImageSuccess -> {
                                list.add(result.value)
                            }
                            is ImageFailure -> {
                                return@run ImageFailure(result.message, result.code, result.cause)
                            }
                        }
                    }

                    // An empty array "[]" ends up here and yields a success with an empty list, so
                    // the activity still launches.
                    ImageSuccess(list)
                } catch (e: JSONException) {
                    ImageFailure("Exception parsing required information.", 1, e)
                }
            } else {
                ImageFailure("No required info to parse.", 0, null)
            }
        }

        when (requirementResult) {
            is ImageSuccess -> {
                // The state is stored before the activity is started. The unchecked cast holds
                // because the success built above always wraps a list.
                ActivityState.requiredInfoState =
                    controller.applicationModule.createAdActivity(
                        controller,
                        controller.applicationModule.imageCacheManager,
                        UiComponentsParser.parseUiComponents(placementId),
                        requirementResult.value as List<*>
                    )

                startActivityWithLogging(controller.context, activityIntent)
            }
            is ImageFailure -> {
                DraraTixLog.e("Cancelling ad because Required Information is Invalid. ${requirementResult.message}")
                (controller.jsEngine as JsEngineBridge).evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
            }
        }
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
