package app.core

import android.content.Context

/** Holds the advertising id lookups of the SDK. */
internal interface GaidController {
    /** Reads the advertising ID from Google Play services; call it off the main thread. */
    suspend fun getAdvertisingId(context: Context): AdIdResult = fetchAdvertisingId(context)
}
