package app.activity

import androidx.activity.OnBackPressedCallback
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity

/** Back press handling of the offer viewer activity. */
internal class OfferViewerBackPressHandler(
    private val activity: DraraTixOfferViewerActivity
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // The callback is enabled from construction, so default back handling never runs; with no
        // controller, back does nothing.
        activity.controller?.eventController?.onBackPressed()
    }
}
