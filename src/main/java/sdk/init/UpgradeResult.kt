/*
 * UpgradeApplied carries the new SdkController; UpgradeNoChange is a single shared object with no
 * data.
 */
package sdk.init

import app.draratix.SdkController

/**
 * Outcome of applying a downloaded JS core: a new SDK core initialized with it, or no change.
 */
sealed class UpgradeResult

class UpgradeApplied(val controller: SdkController) : UpgradeResult()

object UpgradeNoChange : UpgradeResult()
