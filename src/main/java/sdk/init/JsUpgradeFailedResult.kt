/*
 * Upgrade outcome carrying the reason a JS core download failed.
 */
package sdk.init

class JsUpgradeFailedResult(val message: String) : JsUpgradeResult()
