/*
 * Declares the SDK's contract. Initialization comes in a callback form and a suspending form, and
 * both yield an InitResult. It also covers state queries, placement lookup by name, and setters
 * that pass consent, age, audio and mediation details to the SDK.
 */
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement

/**
 * The SDK's public entry: initialization, placements and the settings the host app passes in.
 */
interface DraraTixIf {

    /** Told once an initialization run has finished. */
    interface DraraTixInitializationListener {
        fun onInitialized(result: InitResult)
    }

    /** Told when an ad starts and stops playing sound, so the host can duck its own audio. */
    interface DraraTixAudioAdListener

    fun initialize(context: Context, distributorId: String, listener: DraraTixInitializationListener)

    /**
     * Returns the outcome directly instead of delivering it to a listener.
     */
    suspend fun initialize(context: Context, distributorId: String): InitResult

    fun getInitializationState(): DraraTixState

    fun getPlacement(placementName: String): Placement

    fun getPlacements(): Set<Placement>

    /**
     * The return type allows null, so callers must handle a missing token.
     */
    fun sessionToken(): String?

    fun enableTestMode()

    fun setAgeRestrictedUser(ageRestrictedUser: Boolean)

    fun setAudioAdListener(audioAdListener: DraraTixAudioAdListener?)

    fun setConsentStatus(consentStatus: ConsentStatus)

    fun setMediationProvider(provider: String?, providerVersion: String?, adapterVersion: String?)

    fun setUnityVersion(unityVersion: String?)

    fun setUserExtras(key: String, value: String?)
}
