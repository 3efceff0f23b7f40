package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.PlatformName
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.Sdk
import com.evtavio.sdk.data.requests.Settings
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.services.VolumeService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * SessionRequestBuilder is responsible for constructing session requests
 * and managing device, platform, and regulatory information.
 *
 * It uses DeviceUtility, RegulatoryService and VolumeService
 * to gather necessary data for creating a session request.
 *
 * It implements the [IAdvertisingIdClientCallback] interface to receive the advertising ID.
 *
 * @property deviceUtility Utility to create device data.
 * @property regulatoryService Service to handle regulatory data (GDPR, COPPA, etc.).
 * @property evtavioSettings Holds app-level configuration such as bundle ID, background mode, geolocation and tracking preferences.
 * @property sdkVersion The SDK version used in the session request.
 * @property advertisingIdUtility Utility to fetch the advertising ID.
 * @property volumeService Provides the current volume level of the device.
 * @property deviceId Unique identifier for the device.
 * @property coroutineScope Scope used to fetch the advertising ID in the background.
 */
internal class SessionRequestBuilder(
    private val deviceUtility: IDeviceUtility,
    private val regulatoryService: IRegulatoryService,
    private val evtavioSettings: EvtavioSettings,
    private val sdkVersion: String,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val volumeService: VolumeService,
    private val deviceId: String,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ISessionRequestBuilder, IAdvertisingIdClientCallback {

    /**
     * Null until setSessionManager is called, so an earlier advertising ID callback cannot start a
     * session.
     */
    private var sessionManager: SessionManager? = null
    private var context: Context? = null

    /**
     * One-shot flag; nothing here ever sets it back to false.
     */
    private var sessionRequested: Boolean = false
    /**
     * Stays empty until onAdvertisingIdRetrieve runs.
     */
    private var advertisingId: String = ""

    /**
     * Creates a Device object with relevant device-specific information.
     *
     * @param context The Android context.
     * @param platform The platform details.
     * @return A [Device] object containing device info.
     */
    private suspend fun createDevice(context: Context, platform: Platform): Device {

        // advertisingId is still "" when the callback has not fired yet; deviceId is passed
        // alongside it in every case.
        val thirdPartyDeviceID = advertisingIdUtility.fetchAdvertisingId(
            advertisingId = advertisingId,
            deviceId = deviceId,
        )

        val currentVolume = volumeService.getCurrentVolume()

        val adIdEnabled = evtavioSettings.isDeviceIdAvailable

        return deviceUtility.createDevice(
            context = context,
            platform = platform,
            advertisingId = thirdPartyDeviceID,
            deviceId = deviceId,
            currentVolume = currentVolume,
            isDeviceIdAvailable = adIdEnabled
        )

    }

    /**
     * Creates a Regs object containing data about GDPR, COPPA, and consent strings.
     *
     * @return A [Regs] object with regulatory information.
     */
    private fun createRegs(): Regs {
        return Regs(
            gdpr = regulatoryService.getGdprApplies(),
            coppa = regulatoryService.getCoppaApplies(),
            consents = regulatoryService.getGppString(),
            tcf = regulatoryService.getTcString(),
            usp = regulatoryService.getUsPrivacyString()
        )
    }

    /**
     * Creates an SDK object with version and settings information.
     *
     * @return An [Sdk] object containing SDK settings.
     */
    private fun createSdk(): Sdk {
        // The SDK name is always "ANDROID". The cs flag comes from the regulatory service, while
        // the other settings come from evtavioSettings.
        return Sdk(
            "ANDROID",
            sdkVersion,
            Settings(
                backgroundMode = evtavioSettings.backgroundModeEnabled,
                sendGeoLocation = evtavioSettings.sendGeoLocation,
                sendConsentStrings = regulatoryService.sendConsentStrings,
                trackingPreference = evtavioSettings.trackingPreference
            )
        )
    }

    /**
     * Creates an EvtavioSessionRequest using the provided context.
     * This method gathers data from various services to build the complete session request.
     *
     * @param context The Android context.
     * @return A [EvtavioSessionRequest] instance containing all session data.
     */
    override suspend fun createSessionRequest(context: Context): EvtavioSessionRequest {
        // App information
        val appId = evtavioSettings.bundleId ?: ""
        // The app name is resolved through the caller's context, not one stored on this builder.
        val appName = context.resources.getString(R.string.app_name)
        val app = App(appId, appName)

        // SDK information
        val sdk = createSdk()

        // Platform information
        val platform = Platform(
            name = PlatformName.ANDROID,
            version = sdkVersion,
        )

        // Device information
        val device = createDevice(context, platform)

        // Regulatory values are read fresh on every request, so consent changes made after
        // construction are picked up.
        val regs = createRegs()

        // Create final request
        return EvtavioSessionRequest(
            app = app,
            device = device,
            sdk = sdk,
            regs = regs
        )


    }

    /**
     * Callback triggered when the advertising ID is retrieved.
     * Fetches the advertising ID in the background and, if a session has not been
     * requested yet, triggers a session request using the SessionManager and context.
     *
     * @param advertisingId The retrieved advertising ID.
     */
    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        // Stored before anything else so that later createDevice calls pass this ID instead of the
        // initial empty string.
        this.advertisingId = advertisingId
        // The fetch runs on coroutineScope (IO by default), so this callback returns without
        // waiting, and its result is discarded here.
        coroutineScope.launch {
            advertisingIdUtility.fetchAdvertisingId(
                advertisingId = advertisingId,
                deviceId = deviceId
            )
        }
        // Only the first callback after setSessionManager can request a session. If context is
        // still null, only the ID is stored and no session is requested.
        if (!sessionRequested && context != null) {
            // The flag is set before requestSession, so later callbacks skip this branch even
            // while that request is running.
            sessionRequested = true
            sessionManager?.requestSession(context!!)
        }
    }

    /**
     * Sets the session manager and context required to initiate a session.
     *
     * @param sessionManager The SessionManager instance.
     * @param context The Android context.
     */
    fun setSessionManager(sessionManager: SessionManager, context: Context) {
        // Both values are kept for later use by onAdvertisingIdRetrieve, and a second call
        // replaces them.
        this.sessionManager = sessionManager
        this.context = context
    }
}
