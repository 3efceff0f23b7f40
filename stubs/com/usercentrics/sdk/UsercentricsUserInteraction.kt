/* Stand-in for the Usercentrics SDK's UsercentricsUserInteraction (com.usercentrics.sdk): a plain local replacement written from this app's calls; no network. */
/* (PredefinedUIResponse.userInteraction's type; values as usercentrics.cmp.f0_2 lists them) */
package com.usercentrics.sdk

enum class UsercentricsUserInteraction {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR,
    NO_INTERACTION
}
