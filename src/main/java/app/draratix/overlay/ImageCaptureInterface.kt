/*
 * The two steps run in order: launchImageChooser starts the chooser from an activity, and then the
 * suspending processActivityResult takes that activity's result. The result is matched by request
 * and result code, the context and intent may be null, and the outcome is reported through the
 * ImageCaptureCallback passed as coroutineScope.
 */
package app.draratix.overlay

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.draratix.ImageCaptureCallback

/**
 * Lets the user pick an image for a page: opens the chooser and hands the result of the chooser
 * activity to the callback.
 */
interface ImageCaptureInterface {
    fun launchImageChooser(activity: AppCompatActivity)

    suspend fun processActivityResult(
        context: Context?,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        coroutineScope: ImageCaptureCallback
    )
}
