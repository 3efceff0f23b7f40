package com.evtavio.sdk.managers.exceptions

/**
 * A value the SDK needs was missing.
 */
class EvtavioNullPointerException(message: String? = null) : NullPointerException(message)
