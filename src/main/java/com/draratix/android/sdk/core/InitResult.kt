/*
 * Holds the success flag and an optional message; toString prints both, and a null message appears
 * as the text null.
 */
package com.draratix.android.sdk.core

/**
 * Outcome of SDK initialization handed to [DraraTixIf.DraraTixInitializationListener]; [message]
 * tells why it failed.
 */
class InitResult(val isSuccess: Boolean, val message: String? = null) {
    override fun toString(): String = "InitResult(isSuccess=$isSuccess, message=$message)"
}
