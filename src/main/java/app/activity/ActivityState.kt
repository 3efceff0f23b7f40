/*
 * Six process-wide slots typed Any? that start null; @JvmField exposes them to Java as plain
 * static fields, and readers must cast each one to the type they expect.
 */
package app.activity

/**
 * What the SDK's screens pick up when they start: the presenter the presentation controller made
 * for them, kept here until the ad is dismissed or closed.
 */
object ActivityState {
    @JvmField
    var presentationController: Any? = null
    @JvmField
    var requiredInfoController: Any? = null
    @JvmField
    var noAdController: Any? = null
    @JvmField
    var adState: Any? = null
    @JvmField
    var requiredInfoState: Any? = null
    @JvmField
    var noOffersState: Any? = null
}
