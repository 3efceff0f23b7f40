/* Stand-in for the Usercentrics SDK's UsercentricsLocation (com.usercentrics.sdk.v2.location.data): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.v2.location.data

class UsercentricsLocation
