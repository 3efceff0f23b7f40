/*
 * Holds the user's interaction, the resulting service consents and the controller ID.
 */
package usercentrics.cmp

import com.usercentrics.sdk.UsercentricsServiceConsent

data class UsercentricsConsentUserResponse(
    val userInteraction: UserInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String
)
