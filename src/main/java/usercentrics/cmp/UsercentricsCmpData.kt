/*
 * Groups settings, services, legal-basis localization, UI variant and user location, and derives a
 * category list from the settings.
 */
package usercentrics.cmp

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import usercentrics.variant.UiVariant

data class UsercentricsCmpData(
    val settings: UsercentricsSettings,
    val services: List<UsercentricsService>,
    val legalBasis: LegalBasisLocalization,
    val activeVariant: UiVariant,
    val userLocation: UsercentricsLocation
) {
    /**
     * Evaluated once at construction, with a null settings.categories giving an empty list; as a
     * body property it stays out of equals and hashCode.
     */
    val categories: List<UsercentricsCategory> = settings.categories ?: emptyList()

    /**
     * Lists only the five constructor properties, leaving out categories.
     */
    override fun toString(): String {
        return "UsercentricsCMPData(settings=" + settings + ", services=" + services + ", legalBasis=" + legalBasis +
            ", activeVariant=" + activeVariant + ", userLocation=" + userLocation + ")"
    }
}
