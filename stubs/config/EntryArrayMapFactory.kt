/* Stand-in for the Usercentrics SDK's endpoint paths (config.EntryArrayMapFactory as this app's files import it): a plain local replacement written from this app's calls. */
package config

object EntryArrayMapFactory {
    /** The CDN path under which account settings lie. */
    const val endpoint_settingsUrlPath = "settings"
}
