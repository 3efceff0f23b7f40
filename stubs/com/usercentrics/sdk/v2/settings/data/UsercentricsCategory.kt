/* Stand-in for the Usercentrics SDK's UsercentricsCategory (com.usercentrics.sdk.v2.settings.data): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.v2.settings.data

class UsercentricsCategory
