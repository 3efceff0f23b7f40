package sdk.init

import app.draratix.SdkController
import initialization.UpdateController

/**
 * Downloads a new JS core from [url] and, if that succeeds, applies it through [sdkController].
 * Returns the applied result, or [UpgradeNoChange] when the download or the upgrade does not succeed.
 * @param url A url pointing to a new version of the JS core
 * @param timeBound Time limit for the download, in seconds.
 */
internal suspend fun UpdateController.jsUpgradeTimeout(url: String, timeBound: Long, sdkController: SdkController): UpgradeResult {
    // Seconds become milliseconds, so 30 gives 30000. Any failed download and any upgrade other
    // than UpgradeApplied both yield UpgradeNoChange.
    return when (val jsResult = requestJsUpdate(url, timeBound * 1000L)) {
        is JsUpgradeSuccessResult -> {
            when (val upgradeResult = applyJsUpgrade(sdkController, jsResult.newCoreJS)) {
                is UpgradeApplied -> upgradeResult
                else -> UpgradeNoChange
            }
        }
        else -> UpgradeNoChange
    }
}
