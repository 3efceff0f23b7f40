package sdk.init

/**
 * Outcome of downloading a new JS core: its text, or a failure.
 */
sealed class JsUpgradeResult
