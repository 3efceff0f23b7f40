/*
 * Connects the JavaScript presentation layer to native Android ad display. When it is built, it
 * registers itself with the JS engine as "HYPRPresentationListener", so script can call the
 * @RetainMethodSignature callbacks. Each callback launches a coroutine object in this controller's
 * scope. onDisplayAd parses the offer JSON into an ad model, stores a presenter in ActivityState
 * and starts the offer viewer activity; a parse failure is reported and starts a required-info
 * cancel coroutine instead. dismissAd clears the ActivityState controllers before it tells the
 * script the ad was dismissed.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import app.activity.ActivityState
import app.controller.actions.AdEventSender
import app.core.HYPRErrorType
import app.core.ImageFailure
import app.core.ImageSuccess
import app.core.getStringOrNull
import app.draratix.ApplicationModule
import app.draratix.SdkController
import app.jsengine.JsEngine
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import com.safedk.android.utils.Logger
import device.ErrorCaptureController
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONException
import org.json.JSONObject
import userinfo.form.AdContent
import userinfo.form.AdMetadata
import userinfo.form.AdWithTrafficHeader
import userinfo.form.AdWrapper
import userinfo.form.Orientation
import seltanex.footer.FooterParser
import seltanex.header.SeltaNexHeaderParser

/**
 * Adding the CoroutineName to the passed scope names every coroutine launched here, while the job
 * and dispatcher still come from that scope.
 */
class DefaultPresentationController internal constructor(
    internal val applicationModule: ApplicationModule,
    internal val clientErrorController: ErrorCaptureController,
    internal val context: Context,
    internal val jsEngine: JsEngine,
    internal val presentationDelegator: SdkController,
    scope: CoroutineScope
) : PresentationListener, AdDisplayListener, Feature, ActivityResultListener, CoroutineScope by scope +
    CoroutineName("DefaultPresentationController") {

    init {
        // This registration runs in init, so script can call the callbacks below as soon as the
        // controller exists, before any other method has run.
        jsEngine.addJavascriptInterface(
            eventHandler = this,
            interfaceName = "HYPRPresentationListener"
        )
    }

    /**
     * Clears the three static controller slots so the closed ad's controllers cannot be reused,
     * then passes hasReward as a JS literal, e.g. adDismissed(true);.
     */
    fun dismissAd(hasReward: Boolean) {
        ActivityState.presentationController = null
        ActivityState.requiredInfoController = null
        ActivityState.noAdController = null
        jsEngine.evaluate(script = "HYPRPresentationController.adDismissed($hasReward);")
    }

    @RetainMethodSignature
    override fun adCanceled(placementName: String) {
        // Each callback hands its work to a coroutine and returns to the script at once; the
        // coroutine object runs through its invoke operator (the trailing ()).
        launch {
            AdCloseCleanupCoroutine(
                controller = this@DefaultPresentationController,
                placementId = placementName
            )()
        }
    }

    @RetainMethodSignature
    override fun adDisplayError(placementName: String, errorMsg: String) {
        launch {
            AdDisplayErrorCoroutine(
                controller = this@DefaultPresentationController,
                error = errorMsg,
                placementId = placementName
            )()
        }
    }

    @RetainMethodSignature
    override fun adFinished(placementName: String) {
        launch {
            AdClosedCoroutine(controller = this@DefaultPresentationController, placementId = placementName)()
        }
    }

    @RetainMethodSignature
    override fun adRewarded(placementName: String, rewardText: String, quantity: Int) {
        // The reward text and quantity reach the coroutine unchanged as rewardName and
        // rewardAmount.
        launch {
            AdRewardedCoroutine(
                controller = this@DefaultPresentationController,
                placementId = placementName,
                rewardName = rewardText,
                rewardAmount = quantity
            )()
        }
    }

    @RetainMethodSignature
    override fun adStarted(placementName: String) {
        launch {
            AdStartedCoroutine(controller = this@DefaultPresentationController, placementId = placementName)()
        }
    }

    @RetainMethodSignature
    override fun showNoAd(uiComponentsString: String) {
        launch {
            NoOffersActivityLauncher(this@DefaultPresentationController, uiComponentsString)()
        }
    }

    @RetainMethodSignature
    override fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch { RequiredInfoLauncher(this@DefaultPresentationController, requiredInfoString, uiComponentsString)() }
    }

    /**
     * Produces an ImageSuccess that wraps the ad model or an ImageFailure, then acts on which one
     * it got.
     */
    override fun onDisplayAd(viewModelId: String, viewType: String, offerJson: String) {

        val result = try {
            val jsonObject = JSONObject(offerJson)
            // getString throws JSONException when "type" is missing, which sends a payload with no
            // type to the failure path.
            val adType = jsonObject.getString("type")
            // A missing or unrecognised value, such as "sensor" or no key at all, gives
            // Orientation.ANY.
            val orientation = when (jsonObject.optString("allowed_orientation", "")) {
                "portrait" -> Orientation.PORTRAIT
                "landscape" -> Orientation.LANDSCAPE
                else -> Orientation.ANY
            }
            val userAgent = jsonObject.getStringOrNull("user_agent")

            val adContent = AdContent(adType, orientation, userAgent)
            // There are three shapes: web_traffic wraps the content with a parsed header and
            // footer, mraid wraps it in AdWrapper, and any other type is the plain AdContent.
            val adData = when (adType) {
                "web_traffic" -> {
                    val header =
                        SeltaNexHeaderParser.parseHeader(jsonObject.optJSONObject("web_traffic_header"))
                    val footer = FooterParser.parseFooter(jsonObject.optJSONObject("footer"))
                        .also { parsedFooter ->
                            if (parsedFooter.inheritsBgColor) {
                                parsedFooter.bgColor = header.bgColor
                            }
                        }
                    AdWithTrafficHeader(ad = adContent, seltaNexHeader = header, footer = footer)
                }
                "mraid" -> AdWrapper(adContent)
                else -> adContent
            }

            ImageSuccess(adData)
        } catch (exception: RuntimeException) {
            DraraTixLog.e("Exception was thrown parsing Ad: ", exception)
            clientErrorController.reportError(
                HYPRErrorType.HYPRErrorTypeJSONParsingFailure,
                exception.message ?: exception.toString(),
                2
            )
            ImageFailure(
                "Runtime exception thrown while parsing ad",
                0,
                exception
            )
        } catch (exception: JSONException) {
            DraraTixLog.e("Exception was thrown parsing Ad: ", exception)
            clientErrorController.reportError(
                HYPRErrorType.HYPRErrorTypeJSONParsingFailure,
                exception.message!!,
                2
            )
            ImageFailure(
                "JSON Exception thrown while parsing ad",
                0,
                exception
            )
        }

        if (result is ImageSuccess) {
            val intent = Intent(context, DraraTixOfferViewerActivity::class.java).apply {
                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
                // not an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // The same controller, bound to viewModelId, serves as the presenter's registry and as
            // the AdEventSender's target, so both reach the same JS view model.
            val viewModelRegistry =
                ViewModelController(
                    jsEngine = jsEngine,
                    viewModelIdentifier = viewModelId
                )
            // The presenter is stored before the activity starts so the activity can find it in
            // ActivityState. The cast expects each of the three parsed shapes to be AdMetadata.
            ActivityState.presentationController =
                applicationModule.createAdPresenter(
                    applicationModule,
                    result.value as AdMetadata,
                    this,
                    viewModelRegistry,
                    AdEventSender(viewModelRegistry)
                )
            startActivityWithLogging(context, intent)
        } else if (result is ImageFailure) {
            // On failure no activity starts; the cancel coroutine runs instead.
            launch { RequiredInfoCancelCoroutine(controller = this@DefaultPresentationController)() }
        }
    }

    companion object {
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
