/* Stand-in for the Usercentrics UI's UsercentricsBanner (com.usercentrics.sdk): a plain local replacement written from this app's calls; shows nothing, no network. */
package com.usercentrics.sdk

import android.content.Context
import android.util.Log

class UsercentricsBanner(
    context: Context,
    settings: BannerSettings? = null
) {

    /**
     * No consent screen exists here: the callback is answered at once with a response saying the
     * user changed nothing (no interaction, no consents, no controller ID).
     */
    fun showSecondLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) {
        Log.d(TAG, "second layer requested")
        callback(
            UsercentricsConsentUserResponse(
                userInteraction = UsercentricsUserInteraction.NO_INTERACTION,
                consents = emptyList(),
                controllerId = ""
            )
        )
    }

    private companion object {
        const val TAG = "Usercentrics"
    }
}
