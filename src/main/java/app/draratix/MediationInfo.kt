/*
 * Four nullable strings, all null until set; none of them is checked or required here.
 */
package app.draratix

/** The mediation that runs this SDK, as DraraTixImpl's setters record it. */
class MediationInfo {
    var provider: String? = null
    var providerVersion: String? = null
    var adapterVersion: String? = null
    var unityVersion: String? = null
}
