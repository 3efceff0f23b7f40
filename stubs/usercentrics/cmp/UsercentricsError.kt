/* Stand-in for the Usercentrics SDK's error (usercentrics.cmp.UsercentricsError): a plain local replacement written from this app's calls. */
package usercentrics.cmp

/** Why the consent manager is not ready. */
class UsercentricsError(message: String) : RuntimeException(message)
