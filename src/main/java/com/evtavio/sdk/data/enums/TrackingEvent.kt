/*
 * Maps each tracking event to a fixed integer code, numbered in declaration order from zero for
 * Impression to twelve for Clickthrough.
 */
package com.evtavio.sdk.data.enums

/**
 * Events sent to an ad's tracking URLs. intValue is the number passed to the Open Measurement
 * service for the event.
 */
enum class TrackingEvent(val intValue: Int) {
    Impression(0),
    Start(1),
    FirstQuartile(2),
    Midpoint(3),
    ThirdQuartile(4),
    Complete(5),
    Pause(6),
    Resume(7),
    Skip(8),
    Stopped(9),
    Cancel(10),
    BannerView(11),
    Clickthrough(12)
}
