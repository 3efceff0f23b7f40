/*
 * Successful initialization result carrying the placements JSON reported by the JS core.
 */
package sdk.init

class InitSuccessResult(val placementJSON: String): InitResult()
