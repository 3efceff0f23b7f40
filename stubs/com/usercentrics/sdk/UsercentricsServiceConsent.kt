/* Stand-in for the Usercentrics SDK's UsercentricsServiceConsent (com.usercentrics.sdk): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk

data class UsercentricsServiceConsent(
    val templateId: String,
    val status: Boolean,
    val dataProcessor: String,
    val version: String,
    val isEssential: Boolean
)
