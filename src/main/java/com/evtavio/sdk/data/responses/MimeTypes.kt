/*
 * Holds two lists of MIME type strings, one for audio and one for companionBanner.
 */
package com.evtavio.sdk.data.responses

data class MimeTypes(
    val audio: List<String>,
    val companionBanner: List<String>
)
