/*
 * Closed set of banner payloads: either an optional image URL or an HTML string.
 */
package com.evtavio.sdk.data.models

sealed class BannerContent {
    data class ImageContent(val imageUrl: String?) : BannerContent()
    data class HtmlContent(val htmlString: String) : BannerContent()
}
