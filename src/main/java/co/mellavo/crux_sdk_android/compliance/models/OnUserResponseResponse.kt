package co.mellavo.crux_sdk_android.compliance.models

/**
 * Consent state returned after the user answers; every field is mutable.
 */
data class OnUserResponseResponse (
    var tcString: String,
    var ucSettings: Map<String, String>,
    var data: ComplianceUserResponse
)
