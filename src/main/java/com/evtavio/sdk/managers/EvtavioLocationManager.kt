/*
 * Keeps the geolocation switch and the stored position in the shared EvtavioSettings in step, and
 * refreshes that position on demand. Callers toggle the switch through setSendGeoLocation and call
 * getGeoLocations before building a request. Other code then reads the stored position back from
 * the settings.
 */
package com.evtavio.sdk.managers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.core.content.ContextCompat

/**
 * Reads the device position for requests when sendGeoLocation is on and the app holds a location
 * permission. The position is kept in the shared settings.
 */
internal class EvtavioLocationManager(private val settings: EvtavioSettings) {

    fun getSendGeoLocation(): Boolean = settings.sendGeoLocation

    /**
     * Turning it off also drops the position read so far.
     */
    fun setSendGeoLocation(value: Boolean) {
        settings.sendGeoLocation = value
        if (!value) {
            settings.setGeoLocation(null)
        }
    }

    /**
     * Stores the most recent last-known position over all enabled providers. Nothing is stored
     * without a permission or a known position; the SDK never asks for a permission itself.
     */
    @SuppressLint("MissingPermission")
    fun getGeoLocations(context: Context) {
        // Returning early leaves the position stored earlier in place; only turning the switch off
        // through the setter clears it.
        if (!settings.sendGeoLocation || !hasLocationPermission(context)) return
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // Only enabled providers are asked, providers without a cached fix are dropped, and the
        // newest fix by time wins. For example, fixes at 1000 ms and 5000 ms keep the 5000 ms one.
        val latest = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        if (latest != null) {
            settings.setGeoLocation(latest)
        }
    }

    private fun hasLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }
}
