/*
 * Declares the device, app and request values that a parameter provider exposes. Each value is a
 * property or getter. Members without a body must come from an implementing class. Members with a
 * getter give fixed answers: values from android.os.Build, constant strings or numbers, null for
 * every Nothing? member, and false for supportsMultipleWindow. distributorID is the only default
 * that reads shared app state rather than a constant or Build.
 */
package device.info

import android.os.Build
import app.draratix.AppScopes
import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * An implementer must supply every abstract member and may keep or override the defaulted ones.
 * Each default getter is evaluated again on every read; nothing is stored in the interface.
 */
internal interface DeviceInfoDefaults {
    @RetainMethodSignature
    val androidId: String

    @RetainMethodSignature
    val bundleID: String

    @RetainMethodSignature
    val bundleVersion: String

    @RetainMethodSignature
    val carriers: String

    @RetainMethodSignature
    val clearTextPermitted: Boolean

    @RetainMethodSignature
    val connectionType: String

    @RetainMethodSignature
    val deviceHeight: Int

    @RetainMethodSignature
    val deviceWidth: Int

    /**
     * Nullable, so callers must allow for the value being absent.
     */
    @RetainMethodSignature
    val GAID: String?

    @RetainMethodSignature
    fun getIsAgeRestrictedUser(): Boolean

    @RetainMethodSignature
    fun getIsLowPowerEnabled(): Boolean

    @RetainMethodSignature
    val maxFrameSize: String

    @RetainMethodSignature
    val mediationParams: String

    @RetainMethodSignature
    val mraidSupportsString: String

    @RetainMethodSignature
    val permissions: String

    @RetainMethodSignature
    val persistentID: String?

    @RetainMethodSignature
    val pxRatio: Float

    @RetainMethodSignature
    val screenSize: String

    @RetainMethodSignature
    val adIdOptedOut: Boolean

    @RetainMethodSignature
    val targetSDKVersion: Float

    @RetainMethodSignature
    val unityParams: String

    /**
     * Looks up one value by key, while userExtras gives them all as a single string. A null result
     * means no value was found.
     */
    @RetainMethodSignature
    fun getUserExtra(key: String): String?

    @RetainMethodSignature
    val userExtras: String

    @RetainMethodSignature
    val userPermissions: String

    @RetainMethodSignature
    val isTestModeEnabled: Boolean

    @RetainMethodSignature
    val device: String
        get() = Build.DEVICE

    /**
     * The Nothing? type means this getter can only ever return null. The same holds for every
     * other Nothing? member below.
     */
    @RetainMethodSignature
    val ATSSettings: Nothing?
        get() = null

    @RetainMethodSignature
    val IOSAppOnMac: Nothing?
        get() = null

    @RetainMethodSignature
    val SKAdNetworkItems: Nothing?
        get() = null

    /**
     * A fixed literal that is compiled in, not read from Build or from package metadata.
     */
    @RetainMethodSignature
    val SDKVersion: String
        get() = "6.4.2"

    @RetainMethodSignature
    val deviceBrand: String
        get() = Build.BRAND

    @RetainMethodSignature
    val deviceFingerPrint: String
        get() = Build.FINGERPRINT

    @RetainMethodSignature
    val deviceManufacturer: String
        get() = Build.MANUFACTURER

    @RetainMethodSignature
    val identifierForVendor: Nothing?
        get() = null

    @RetainMethodSignature
    val macCatalyst: Nothing?
        get() = null

    @RetainMethodSignature
    val screenTraits: Nothing?
        get() = null

    @RetainMethodSignature
    val supportedInterfaceSettings: Nothing?
        get() = null

    @RetainMethodSignature
    val supportsMultipleScenes: Nothing?
        get() = null

    /**
     * Fixed to false, unlike the other platform-specific members, which are Nothing? nulls.
     */
    @RetainMethodSignature
    val supportsMultipleWindow: Boolean
        get() = false

    /**
     * A fixed literal with no link to any runtime value.
     */
    @RetainMethodSignature
    val MSDKV: Int
        get() = 440

    @RetainMethodSignature
    val OSVersion: String
        get() = Build.VERSION.RELEASE

    @RetainMethodSignature
    val deviceProduct: String
        get() = Build.PRODUCT

    /**
     * deviceType and platform both return the same fixed string, "android".
     */
    @RetainMethodSignature
    val deviceType: String
        get() = "android"

    /**
     * Falls back to an empty string when the core scope or its application module is null, so the
     * result is never null.
     */
    @RetainMethodSignature
    val distributorID: String
        get() = AppScopes.scope.core?.applicationModule?.distributorId ?: ""

    @RetainMethodSignature
    val deviceModel: String
        get() = Build.MODEL

    @RetainMethodSignature
    val platform: String
        get() = "android"

    @RetainMethodSignature
    val xcodeVersion: Nothing?
        get() = null

    @RetainMethodSignature
    val privacyTrackingStatus: Nothing?
        get() = null
}
