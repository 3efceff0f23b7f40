/*
 * Screen helpers for an activity. One maps the display's current rotation and pixel size to an
 * ActivityInfo orientation constant. The other parses HTML into styled text. Neither keeps state.
 */
package app.core

import android.content.pm.ActivityInfo
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.Surface
import android.app.Activity
import com.draratix.android.sdk.utility.DraraTixLog

object ScreenUtils {
    fun getScreenOrientation(activity: Activity): Int {
        val rotation = activity.windowManager.defaultDisplay.rotation
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        // Natural orientation is inferred from rotation and size. A 1080x2340 phone at ROTATION_0
        // is tall, so it is natural portrait and gives PORTRAIT. The same phone at ROTATION_90
        // reports 2340x1080, which is wide at a quarter turn, so it is still natural portrait and
        // gives LANDSCAPE.
        val orientation: Int
        // if the device's natural orientation is portrait:
        orientation = if ((
                rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_180
                ) && height > width ||
            (
                rotation == Surface.ROTATION_90
                    || rotation == Surface.ROTATION_270
                ) && width > height
        ) {
            when (rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> {
                    DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.")
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } else {
            // if the device's natural orientation is landscape or if the device
            // is square:
            when (rotation) {
                // A 2560x1600 tablet at ROTATION_0 lands here and gives LANDSCAPE; a square screen
                // fails both tests and also lands here.
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> {
                    DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.")
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
        return orientation
    }

    fun toSpanned(spanText: String): Spanned {
        // With this flag, color names in the markup follow CSS definitions; fromHtml with flags
        // needs API 24 or higher.
        val htmlSpanFlag = Html.FROM_HTML_OPTION_USE_CSS_COLORS
        return Html.fromHtml(spanText, htmlSpanFlag)
    }
}
