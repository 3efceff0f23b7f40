/*
 * Initialization result asking the caller to load a new JS core.
 */
package sdk.init

class JsUpdateResult(val coreJSURL: String, val loadTimeoutSeconds: Int): InitResult()
