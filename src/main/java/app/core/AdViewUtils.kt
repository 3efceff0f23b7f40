/*
 * Helpers for ad views. Two readers take the banner size and placement name from a view's XML
 * attributes, and a version check reports whether the device runs below API 28. A URL opener turns
 * a string into a browsable intent and launches it through the startActivity wrapper at the
 * bottom. Nothing here keeps state, so calls may come in any order.
 */
package app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import com.draratix.android.R
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.utility.DraraTixLog
import com.safedk.android.utils.Logger
import java.net.URISyntaxException

object AdViewUtils {
    /**
     * Maps the integer attribute to a fixed banner size: 0 short, 1 banner, 2 medium rectangle, 3
     * leaderboard, 4 skyscraper, and 5 a custom size of 0 by 0. Any other value, or no value, is
     * logged and yields null.
     */
    fun getAdSize(context: Context, attributeSet: AttributeSet): DraraTixBannerSize? {
        val attributes = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.Q,
            0,
            0
        )
        // Int.MIN_VALUE is the default when the attribute is absent, so it separates a missing
        // size from an unknown one such as 9.
        val bannerPlacement = attributes.getInteger(
            R.styleable.R,
            Int.MIN_VALUE
        )
        return when (bannerPlacement) {
            Int.MIN_VALUE -> {
                DraraTixLog.d("DraraTixAdSize not defined in XML")
                return null
            }
            0 -> DraraTixBannerSize.DraraTixAdSizeShort
            1 -> DraraTixBannerSize.DraraTixAdSizeBanner
            2 -> DraraTixBannerSize.DraraTixAdSizeMediumRectangle
            3 -> DraraTixBannerSize.DraraTixAdSizeLeaderboard
            4 -> DraraTixBannerSize.DraraTixAdSizeSkyScraper
            5 -> DraraTixBannerSize.DraraTixAdSizeCustom(0, 0)
            else -> {
                DraraTixLog.d("Could not determine DraraTixAdSize from attributes")
                return null
            }
        }
    }

    fun getPlacementName(context: Context, attributeSet: AttributeSet): String? {
        val attributes = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.Q,
            0,
            0
        )
        // getString gives null when the attribute is not set in XML.
        val placementName = attributes.getString(R.styleable.S)

        if (placementName == null) {
            DraraTixLog.d("DraraTixPlacementName not defined in XML")
            return null
        }

        return placementName
    }

    /**
     * True up to API 27, since P is API 28.
     */
    fun isPreAndroid9() = Build.VERSION.SDK_INT < Build.VERSION_CODES.P

    /**
     * A generic utility to start an activity based on a url.
     * @param context the context to start the activity with.
     * @param url the url to be opened in an activity.
     */
    fun startActivityForUrl(
        context: Context,
        url: String
    ): Boolean {
        // Accepts both intent: and android-app: URIs; malformed text returns false instead of
        // throwing.
        val intent = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME or Intent.URI_ANDROID_APP_SCHEME)
        } catch (e: URISyntaxException) {
            DraraTixLog.d("Unable to parse url $url")
            return false
        }
        // Clearing the component and selector leaves resolution to action, data and the browsable
        // category, and masking out the four grant flags stops the URL from carrying URI
        // permission grants.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        intent.flags = intent.flags and (
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            ).inv()
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            DraraTixLog.d("Starting Activity for intent $intent")
            context.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(intent)
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.d("Unable to start activity for intent $intent")
            return false
        }

        return true
    }

    /**
     * Logs the call, returns quietly on a null intent, and otherwise forwards to startActivity,
     * whose ActivityNotFoundException reaches the caller above.
     */
    fun Context.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(
        intent: Intent?
    ) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")

        if (intent == null) {
            return
        }

        startActivity(intent)
    }
}
