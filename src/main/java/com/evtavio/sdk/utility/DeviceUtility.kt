/*
 * Builds a Device request from the Android context, covering location, network type and carrier,
 * model, orientation, tablet or mobile type, locale languages, audio state and an id. createDevice
 * is the only public entry point, and it resolves the location first because that step suspends
 * for a fixed pause before reading the stored geolocation. Failures in the location fetch, the
 * tablet lookup and the ringer-mode check are logged and replaced by defaults, so they are not
 * thrown to the caller.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.media.AudioManager
import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.Audio
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.DeviceType
import com.evtavio.sdk.data.requests.Languages
import com.evtavio.sdk.data.requests.Location
import com.evtavio.sdk.data.requests.Network
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.managers.EvtavioLocationManager
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.DeviceManager
import kotlinx.coroutines.delay

internal class DeviceUtility(private var evtavioSettings: EvtavioSettings, private var amDebug: IAMDebug): IDeviceUtility {
    /**
     * Returns null when sendGeoLocation is false; otherwise it triggers a fetch, waits 80ms and
     * then reads whatever EvtavioSettings.getGeoLocation() holds, which is also null if no point
     * is stored.
     */
    private suspend fun createLocation(context: Context): Location? {
        var location: Location? = null
        val evtavioLocationManager = EvtavioLocationManager(evtavioSettings)

        // Only attempt to fetch location data if the sendGeoLocation flag is set to true
        if (evtavioSettings.sendGeoLocation) {
            try {
                // An exception from the fetch is only logged, so the pause and the read below
                // still run.
                evtavioLocationManager.getGeoLocations(context)
            } catch (e: Exception) {
                amDebug.log("An error occurred while fetching geo points.")
            }
            // Wait 80ms before reading the geo location.
            delay(80)

            // If geo location is available return a Location type, else return null
            evtavioSettings.getGeoLocation()
                ?.let { Location(latitude = it.latitude, longitude = it.longitude) }
                .also { location = it }
        }
        return location
    }

    private fun getDeviceLanguages(context: Context): Languages {
        val mainLocale = context.resources.configuration.locales[0]
        // Index 0 is the primary locale, and the range 1..<size covers the rest, which is empty
        // when there is only one locale; for locales [en-US, fr-FR] the result is
        // Languages("en-US", ["fr-FR"]).
        val secondaryLocales = (1..<context.resources.configuration.locales.size()).map { context.resources.configuration.locales[it] }
        return Languages(
            mainLocale.toLanguageTag(),
            secondaryLocales.map { it.toLanguageTag() })
    }

    /**
     * Returns TABLET only when the is_tablet boolean resource resolves to true; a false value or a
     * failed lookup both fall through to MOBILE.
     */
    private fun getDeviceType(context: Context): DeviceType {
        val amDebug:IAMDebug = AMDebug()
        val deviceType = DeviceType.MOBILE

        try {
            if (context.resources.getBoolean(R.bool.is_tablet)) {
                return DeviceType.TABLET
            }
        } catch (ex: Exception) {
            amDebug.log("Failed to fetch device type: ${ex.message}")
        }

        return deviceType
    }

    /**
     * True only for RINGER_MODE_SILENT, so vibrate mode counts as not silent, and any exception
     * yields false.
     */
    private fun isDeviceSilent(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return try {
            return audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
        } catch(ex: Exception) {
            amDebug.log("An error occurred while checking if the device is silent: ${ex.message}")
            false
        }
    }

    /**
     * The location is awaited first, so the timestamp below is taken after the geolocation pause.
     * currentVolume passes through unchanged as initialVolume, and the id comes from
     * DeviceIdUtility using deviceId, the settings and advertisingId.
     */
    override suspend fun createDevice(context: Context, platform: Platform, advertisingId: ThirdPartyDeviceID?, deviceId: String?, currentVolume: Float, isDeviceIdAvailable: Boolean):Device {
        val location = createLocation(context)
        val androidDeviceInformationCollector = AndroidDeviceInformationCollector(context, AMDebug(), NetworkUtility())
        val bandwidth = androidDeviceInformationCollector.getNetworkType()
        val carrier = androidDeviceInformationCollector.getCarrierName()
        val make = androidDeviceInformationCollector.getDeviceModel()
        val orientation = androidDeviceInformationCollector.getDeviceOrientation()

        return Device(
            id = DeviceIdUtility(amDebug).getDeviceId(deviceId, evtavioSettings, advertisingId),
            thirdPartyDeviceId = advertisingId,
            platform = platform,
            type = getDeviceType(context),
            model = make,
            orientation = orientation,
            time = ApplicationUtility.getCurrentIso8601Timestamp(),
            languages = getDeviceLanguages(context),
            location = location,
            audio = Audio(
                silent = isDeviceSilent(context),
                initialVolume = currentVolume,
                headphone = DeviceManager.isHeadphonesConnected(),
            ),
            network = Network(
                type = bandwidth,
                carrier = carrier
            )
        )
    }
}
