/*
 * Result type signalling that the JS core reported an initialization failure.
 */
package sdk.init

class InitFailedResult(error: String): InitResult()
