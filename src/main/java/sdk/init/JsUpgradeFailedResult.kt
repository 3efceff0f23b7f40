package sdk.init

/** The new JS core could not be downloaded. */
class JsUpgradeFailedResult(val message: String) : JsUpgradeResult()
