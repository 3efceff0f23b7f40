package app.draratix

import app.jsengine.JsEngineBridge
import app.placement.PlacementImpl
import app.presentation.DefaultPresentationController

/**
 * Asks the presentation controller's JS to show a fullscreen ad.
 *
 * @param placement Placement for which to show ad.
 */
internal fun SdkController.showAd(placement: PlacementImpl) {
    // Both casts throw ClassCastException when another controller or engine implementation is
    // supplied.
    val controller = presentationController as DefaultPresentationController
    (controller.jsEngine as JsEngineBridge).evaluate(
        "HYPRPresentationController.showFullscreenAd('${placement.name}');"
    )
}
