/*
 * Holds a successful advertising ID lookup: the ID and its limit-ad-tracking flag.
 */
package app.core

internal class AdIdSuccess(val limitAdTracking: Boolean, val googleAdId: String) :
    AdIdResult()
