/*
 * Global settings holding two identifiers, gid and cli.
 */
package co.mellavo.crux_sdk_android.configProvider

data class GlobalSettings (
    var gid: String,
    var cli: String
)
