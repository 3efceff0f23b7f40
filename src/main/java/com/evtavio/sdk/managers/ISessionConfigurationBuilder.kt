/*
 * Declares the conversion from a server Configuration to a stored SessionConfiguration behind an
 * interface, so implementations can be swapped.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Configuration

internal interface ISessionConfigurationBuilder {
    /**
     * Turns the configuration of a session response into the settings the SDK stores.
     */
    fun createSessionConfiguration(configuration: Configuration): SessionConfiguration
}
