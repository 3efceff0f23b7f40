package sdk.init

/**
 * How the JS core answered the initialization request: success with placements, failure,
 * rejection (the server answered 406) or a request to update the JS core first.
 */
sealed class InitResult

/**
 * The server refused this SDK (an error containing 406); initialization is not retried.
 */
object InitRejectedResult : InitResult()
