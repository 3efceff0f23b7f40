/*
 * Loads a URL into an ImageView through Glide, using the GIF pipeline when the URL ends in ".gif"
 * in any letter case and the plain drawable pipeline otherwise. Both pipelines' listeners read the
 * shared isCancelled flag. downloadImage clears the flag at the start of every call, and
 * cancelPendingOperations sets it so that callbacks arriving afterwards do nothing. On failure the
 * fallback resource is shown, an error with code 600 is recorded and onFailure runs. On success
 * the view is made visible, onSuccess runs and Glide places the image.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class ImageLoader(
    private val context: Context,
    private val errorHandler: ErrorHandler
) {
    /**
     * One flag serves every load started on this instance, so any downloadImage call clears it for
     * all loads still in flight.
     */
    private var isCancelled = false

    // Resets the state for new image loading operations
    private fun resetCancellationState() {
        this.isCancelled = false
    }

    // Makes results of loads already in progress be ignored
    fun cancelPendingOperations() {
        this.isCancelled = true
    }

    private val gifExtension = ".gif"

    /**
     * A null url skips the GIF check and goes to the plain Glide load.
     */
    fun downloadImage(url: String?, imageView: ImageView, fallbackDrawable: Int, onFailure: () -> Unit, onSuccess: () -> Unit) {
        // Reset the cancellation state when starting a new image download
        resetCancellationState()
        if (url != null && url.lowercase().endsWith(gifExtension)) {
            Glide.with(this.context)
                .asGif()
                .load(url)
                .listener(object : RequestListener<GifDrawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        if(isCancelled){
                            // Returning true tells Glide the failure is handled, so after
                            // cancellation neither the fallback nor Glide's own error drawable
                            // reaches the view.
                            return true
                        }
                        imageView.setImageResource(fallbackDrawable)
                        errorHandler.recordError(UnknownError(600, "Failed to load gif image: ${e?.message}"))
                        onFailure.invoke()

                        return true
                    }

                    override fun onResourceReady(
                        resource: GifDrawable,
                        model: Any,
                        target: Target<GifDrawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        if(isCancelled){
                            // Returning true here stops Glide from setting the loaded GIF into the
                            // view, so a cancelled load leaves the view untouched.
                            return true
                        }
                        imageView.visibility = View.VISIBLE
                        onSuccess.invoke()
                        // Returning false lets Glide put the resource into the ImageView as usual,
                        // after the view has been made visible.
                        return false
                    }
                })
                .into(imageView)
        } else {
            Glide.with(this.context)
                .load(url)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        if(isCancelled){
                            return true
                        }
                        imageView.setImageResource(fallbackDrawable)
                        onFailure.invoke()
                        // The error is recorded after onFailure has run, the reverse of the GIF
                        // branch's order.
                        errorHandler.recordError(UnknownError(600, "Failed to load image: ${e?.message}"))
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        if(isCancelled){
                            return true
                        }
                        imageView.visibility = View.VISIBLE
                        onSuccess.invoke()
                        // As in the GIF branch, false leaves placing the drawable into the view to
                        // Glide.
                        return false
                    }
                })
                .into(imageView)
        }
    }
}
