package com.draratix.android.sdk.powersavemode

/**
 * Follows the device's power-save mode for the SDK.
 */
interface PowerSaveModeListener
