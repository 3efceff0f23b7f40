/* Stand-in for the Usercentrics SDK's ready status (usercentrics.cmp.UsercentricsReadyStatus): only passed on by this app's files. */
package usercentrics.cmp

/** The consent manager is initialised. */
class UsercentricsReadyStatus
