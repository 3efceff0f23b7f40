/*
 * Converts Usercentrics consent objects into this package's own response models. Top-level
 * functions named after the model classes act as conversion constructors, and Kotlin picks them
 * over the class constructors by their Usercentrics-typed parameters. Each consent is copied field
 * by field into a ComplianceConsents. OnUserResponseResponse builds its data through
 * ComplianceUserResponse, so a null user response becomes empty consents, an empty controllerId
 * and an empty userInteraction.
 */
package co.mellavo.crux_sdk_android.compliance.models

import usercentrics.cmp.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsServiceConsent
import usercentrics.cmp.UserInteraction

/**
 * Chosen over the data class constructor because the third argument is a
 * List<UsercentricsServiceConsent>. The result keeps the input order, and an empty input list
 * gives an empty consents list.
 */
fun ApplyConsentsResponse(
    tcString: String,
    ucSettings: Map<String, String>,
    consents: List<UsercentricsServiceConsent>
): ApplyConsentsResponse {
    val  _consents :MutableList<ComplianceConsents> = mutableListOf<ComplianceConsents>()
    for( consent in consents) {
        _consents.add(
            ComplianceConsents(
                dataProcessor = consent.dataProcessor,
                isEssential = consent.isEssential,
                status = consent.status,
                templateId = consent.templateId,
                version = consent.version
            )
        )
    }
    return ApplyConsentsResponse(
        tcString = tcString,
        ucSettings = ucSettings,
        consents = _consents
    )
}

/**
 * Accepts null and never returns null.
 */
fun ComplianceUserResponse(
    ur: UsercentricsConsentUserResponse?
): ComplianceUserResponse {

    var _consents :MutableList<ComplianceConsents> = mutableListOf<ComplianceConsents>()
    // With a null response, orEmpty makes the loop run zero times.
    for( consent in ur?.consents.orEmpty()) {
        _consents.add(
            ComplianceConsents(
                dataProcessor = consent.dataProcessor,
                isEssential = consent.isEssential,
                status = consent.status,
                templateId = consent.templateId,
                version = consent.version
            )
        )
    }

    // Maps the enum to its name, so ACCEPT_ALL becomes "ACCEPT_ALL". A null response or null
    // interaction falls to the else branch and gives "".
    val _userInteraction = when(ur?.userInteraction) {
        UserInteraction.ACCEPT_ALL -> {
            "ACCEPT_ALL"
        }
        UserInteraction.DENY_ALL -> {
            "DENY_ALL"
        }
        UserInteraction.NO_INTERACTION -> {
            "NO_INTERACTION"
        }
        UserInteraction.GRANULAR -> {
            "GRANULAR"
        }
        else -> {
            ""
        }
    }

    return ComplianceUserResponse(
        consents = _consents,
        controllerId = ur?.controllerId ?: "",
        userInteraction = _userInteraction
    )
}


/**
 * Wraps the converted user response together with the TC string and settings, passed through
 * unchanged.
 */
fun OnUserResponseResponse(
    tcString: String,
    ucSettings: Map<String, String>,
    response: UsercentricsConsentUserResponse?
): OnUserResponseResponse {
    return OnUserResponseResponse(
        tcString = tcString,
        ucSettings = ucSettings,
        data = ComplianceUserResponse(response)
    )
}
