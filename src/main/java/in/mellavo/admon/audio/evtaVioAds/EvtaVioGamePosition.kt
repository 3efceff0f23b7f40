/*
 * Shares four integer ids process-wide in one object; each reads 0 until the game writes it.
 */
package `in`.mellavo.admon.audio.evtaVioAds

/**
 * Layout and view ids for the skippable banner. The game writes them (setEvtaVioGamePosition)
 * when a show passes its ui variant through setEvtaVioUiConfig, before they are read.
 */
object EvtaVioGamePosition {
    var evtaVioBannerUi: Int = 0
    var adSkip: Int = 0
    var adTimerRectangle: Int = 0
    var adRectangle: Int = 0
}
