/* Stand-in for the Usercentrics SDK's UCLink (com.usercentrics.sdk.ui.components.links): a plain local replacement written from this app's calls; a click opens the link's address in the browser. */
package com.usercentrics.sdk.ui.components.links

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import com.usercentrics.sdk.ui.components.UCTextView
import consent.ui.Link
import theme.Theme

class UCLink(context: Context) : UCTextView(context) {

    fun styleMedium(theme: Theme) {
        style(16f, false)
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    fun bindLegacy(link: Link) {
        text = link.label
        setOnClickListener {
            link.url?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
    }
}
