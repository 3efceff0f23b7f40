package settings

import config.EntryArrayMapFactory
import rest.RestClient
import rest.SingleItemListFactory
import resolver.NetworkResolver

/**
 * Concrete implementation of [SettingsSource] that fetches remote account settings via
 * [RestClient].
 *
 * @param restClient HTTP client used to perform the remote fetch.
 * @param networkResolver Resolves environment-specific CDN base URLs.
 */
class SettingsFetcher(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver
) : SettingsSource {

    /**
     * Builds the fully qualified URL for retrieving a settings resource from the CDN.
     *
     * @param accountId the account identifier.
     * @param settingsId the settings resource identifier.
     * @param version the version of the settings resource.
     */
    private fun buildSettingsUrl(accountId: String, settingsId: String, version: String): String {
        // Every path segment is inserted as given, and the base URL is read from networkResolver
        // on each call. Example: account "a1", settings "s2", version "7" give
        // "<cdnBase>/<settingsPath>/a1/s2/7.json".
        return "${networkResolver.cdnBaseUrl()}/${EntryArrayMapFactory.endpoint_settingsUrlPath}/$accountId/$settingsId/$version.json"
    }

    /**
     * Fetches remote settings for the account/version described by the arguments.
     *
     * @param accountId id of the account that owns the settings payload.
     * @param settingsId id of the settings payload.
     * @param version version of the settings payload.
     * @param headers headers for request to network.
     * @return [SingleItemListFactory] returned by the [RestClient] for the request.
     */
    override suspend fun getSettings(
        accountId: String,
        settingsId: String,
        version: String,
        headers: Map<String, String>
    ): SingleItemListFactory? {
        // A null from getSync2 is passed to the caller unchanged, with no retry or conversion
        // here.
        return restClient.getSync2(buildSettingsUrl(accountId, settingsId, version), headers)
    }
}
