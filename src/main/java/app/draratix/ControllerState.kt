/*
 * The two objects carry fixed codes: 1 for fallback and 2 for failure.
 */
package app.draratix

/**
 * How initializing an SdkController ended: a controller to use ([ControllerHolder]), the
 * controller that was initialized stays ([LoadFallback]), or failure ([LoadFailure]).
 */
sealed class ControllerState(val code: Int)

object LoadFallback : ControllerState(1)

object LoadFailure : ControllerState(2)
