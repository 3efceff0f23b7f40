/*
 * Gives two names to app.controller.actions.BrowserCallbacks, not consent.ui's class; the two
 * names are interchangeable.
 */
package fullscreen

import app.controller.actions.BrowserCallbacks

/** What a full-screen ad's presenter reports its events through: the ad event sender's type. */
typealias FullScreenSharedConnector = BrowserCallbacks

typealias FullScreenConnector = BrowserCallbacks
