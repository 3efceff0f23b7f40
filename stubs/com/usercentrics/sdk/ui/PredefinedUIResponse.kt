/* Stand-in for the Usercentrics SDK's PredefinedUIResponse (com.usercentrics.sdk.ui): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.ui

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.UsercentricsUserInteraction

data class PredefinedUIResponse(
    val userInteraction: UsercentricsUserInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String
)
