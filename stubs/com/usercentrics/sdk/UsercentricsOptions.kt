/* Stand-in for the Usercentrics SDK's UsercentricsOptions (com.usercentrics.sdk): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk

class UsercentricsOptions
