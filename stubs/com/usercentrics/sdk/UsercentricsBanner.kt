/* Stand-in for the Usercentrics UI's UsercentricsBanner (com.usercentrics.sdk): a plain local replacement written from this app's calls; no network.
   The second layer is the stand-in screen com.usercentrics.sdk.ui.SecondLayerActivity (needs a manifest entry), filled
   by this app's own section builders (ui/sections) from the consent manager stand-in (usercentrics.cmp.UsercentricsManager). */
package com.usercentrics.sdk

import android.content.Context
import android.content.Intent
import com.usercentrics.sdk.ui.SecondLayerActivity
import usercentrics.cmp.UsercentricsConsentUserResponse
import usercentrics.cmp.toUserResponse

/**
 * The settings argument is ignored here, while the Usercentrics SDK uses it to set the banner's
 * look.
 */
class UsercentricsBanner(
    private val context: Context,
    settings: BannerSettings? = null
) {

    /**
     * Opens the second layer, where the user reviews each service's consent, changes it and saves.
     * The callback hears the saved choice, mapped by usercentrics/cmp, or null if the layer closes
     * unsaved.
     */
    fun showSecondLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) {
        SecondLayerActivity.onAnswer = { response -> callback(response?.toUserResponse()) }
        context.startActivity(Intent(context, SecondLayerActivity::class.java))
    }
}
