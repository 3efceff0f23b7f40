/*
 * Gives the library's interaction enum a copy owned by this module, mapped one to one by constant
 * name.
 */
package usercentrics.cmp

import com.usercentrics.sdk.UsercentricsUserInteraction

/** How the user left the consent layer. */
enum class UserInteraction {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR,
    NO_INTERACTION,
}

/** The same choice, as this module names it. */
fun UsercentricsUserInteraction.toUsercentricsUserInteraction(): UserInteraction = when (this) {
    // The when has no else, so a constant added to the library enum fails compilation here until
    // it is mapped.
    UsercentricsUserInteraction.ACCEPT_ALL -> UserInteraction.ACCEPT_ALL
    UsercentricsUserInteraction.DENY_ALL -> UserInteraction.DENY_ALL
    UsercentricsUserInteraction.GRANULAR -> UserInteraction.GRANULAR
    UsercentricsUserInteraction.NO_INTERACTION -> UserInteraction.NO_INTERACTION
}
