package app.draratix.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.draratix.ImageCaptureCallback
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Every path for request code 1 ends in exactly one imageCaptured call, with null standing for a
 * cancel or a failure.
 */
class ImageCaptureHandler : ImageCaptureInterface {
    // Launch an image chooser so the user can select a file
    override fun launchImageChooser(activity: AppCompatActivity) {
        val chooseFileIntent = Intent(Intent.ACTION_GET_CONTENT)
        // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones)
        chooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE)
        // Filter to show only image types
        chooseFileIntent.type = "image/*"
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        // Allow the user to select a particular kind of data
        chooserIntent.putExtra(Intent.EXTRA_INTENT, chooseFileIntent)
        // Specify a title for the chooser dialog
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        // Request code 1 identifies the image chooser result
        activity.startActivityForResult(chooserIntent, 1)
    }

    // Receive callback data from the image chooser
    override suspend fun processActivityResult(
        context: Context?,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        coroutineScope: ImageCaptureCallback
    ) {
        // Only request code 1 is handled; any other code returns without calling imageCaptured.
        when(requestCode) {
            1 -> {
                DraraTixLog.d("processActivityResult REQUEST_IMAGE_CAPTURE returned with result code $resultCode")
                if (resultCode == Activity.RESULT_OK) {
                    // src has the uri of the chosen image (e.g. content://com.android.providers.media.documents/document/image%3A1666)
                    try {
                        // A null intent, or one without data, gives a null src, which is passed on
                        // as is.
                        val src: String? = intent?.dataString
                        coroutineScope.imageCaptured(src)
                    } catch (e: Exception) {
                        // A failure still answers the callback with null, so the waiting side
                        // always gets a result.
                        DraraTixLog.e("Problem processing activity result.", e)
                        coroutineScope.imageCaptured(null)
                    }
                } else {
                    coroutineScope.imageCaptured(null)
                }
            }
        }
    }
}
