/* Stand-in for the Usercentrics SDK's UsercentricsShadedColor (com.usercentrics.sdk.ui.color): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.ui.color

/** A base colour and three lighter shades of it, as hex strings. */
data class UsercentricsShadedColor(
    val color100: String,
    val color80: String,
    val color16: String,
    val color2: String
)
