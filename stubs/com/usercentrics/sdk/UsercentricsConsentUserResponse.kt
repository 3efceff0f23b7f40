/* Stand-in for the Usercentrics SDK's UsercentricsConsentUserResponse (com.usercentrics.sdk): a plain local replacement written from this app's calls; no network. */
/* (the answer a UsercentricsBanner layer gives its callback) */
package com.usercentrics.sdk

data class UsercentricsConsentUserResponse(
    val userInteraction: UsercentricsUserInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String
)
