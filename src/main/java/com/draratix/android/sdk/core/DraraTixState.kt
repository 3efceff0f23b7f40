/*
 * Four stages of initialization: not started, running, and then success or failure.
 */
package com.draratix.android.sdk.core

/** Where the SDK stands in its initialization. */
enum class DraraTixState {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZATION_COMPLETE,
    INITIALIZATION_FAILED,
}
