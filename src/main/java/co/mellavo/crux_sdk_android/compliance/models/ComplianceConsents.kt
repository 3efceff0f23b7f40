package co.mellavo.crux_sdk_android.compliance.models

/**
 * One service consent, copied from the consent manager's service consent; every field is mutable.
 */
data class ComplianceConsents (
    var dataProcessor: String,
    var isEssential: Boolean,
    var status: Boolean,
    var templateId: String,
    var version: String
)
