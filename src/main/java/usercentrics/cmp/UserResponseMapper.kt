/*
 * Converts a PredefinedUIResponse into a UsercentricsConsentUserResponse by mapping
 * userInteraction and carrying consents and controllerId over as they are.
 */
package usercentrics.cmp

import com.usercentrics.sdk.ui.PredefinedUIResponse

fun PredefinedUIResponse.toUserResponse(): UsercentricsConsentUserResponse {
    return UsercentricsConsentUserResponse(
        userInteraction = userInteraction.toUsercentricsUserInteraction(),
        consents = consents,
        controllerId = controllerId
    )
}
