/*
 * Upgrade outcome holding the newly downloaded JS core source text.
 */
package sdk.init

class JsUpgradeSuccessResult(val newCoreJS: String): JsUpgradeResult()
