package co.mellavo.crux_sdk_android.compliance.models

/**
 * The user's answer to the consent screen: the consents, the controller ID and the interaction
 * as a name ("ACCEPT_ALL", "DENY_ALL", "NO_INTERACTION", "GRANULAR" or ""); every field is mutable.
 */
data class ComplianceUserResponse (
    var consents: List<ComplianceConsents>,
    var controllerId: String,
    var userInteraction: String
)
