/*
 * A suspending settings fetch by account, settings id and version, sent with headers; the result
 * may be null.
 */
package settings

import rest.SingleItemListFactory

/** Where an account's remote settings come from. */
interface SettingsSource {
    suspend fun getSettings(
        accountId: String,
        settingsId: String,
        version: String,
        headers: Map<String, String>
    ): SingleItemListFactory?
}
