/*
 * Plain holder for a consent result: a TC string, a string settings map and a list of converted
 * consents.
 */
package co.mellavo.crux_sdk_android.compliance.models

data class ApplyConsentsResponse (
    var tcString: String,
    var ucSettings: Map<String, String>,
    var consents: List<ComplianceConsents>
)
