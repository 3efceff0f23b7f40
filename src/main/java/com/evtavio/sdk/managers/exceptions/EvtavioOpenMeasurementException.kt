package com.evtavio.sdk.managers.exceptions

/**
 * Open Measurement could not start, record an event or stop.
 */
class EvtavioOpenMeasurementException(message: String) : Exception(message)
