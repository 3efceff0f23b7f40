package app.core

import android.content.Context

/**
 * Creates a [ConnectionTypeProvider] for the given context.
 */
internal fun createSettings(context: Context): ConnectionTypeProvider =
    ConnectionTypeProvider(context)
