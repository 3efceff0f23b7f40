/* Stand-in for the Usercentrics SDK's LegalBasisLocalization (com.usercentrics.sdk.v2.translation.data): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.v2.translation.data

class LegalBasisLocalization
