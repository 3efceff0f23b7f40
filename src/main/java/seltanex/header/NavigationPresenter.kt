/*
 * Turns the back and forward controls on or off and receives the close, next and finish taps from
 * the header.
 */
package seltanex.header

/** The back and forward controls of a web-traffic page, and the header's taps. */
interface NavigationPresenter {
    fun enableBackwardNavigation(enabled: Boolean)
    fun enableForwardNavigation(enabled: Boolean)
    fun didTapClose()
    fun didTapNext()
    fun didTapFinish()
}
