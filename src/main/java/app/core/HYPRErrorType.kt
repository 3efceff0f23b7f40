/*
 * Four fixed kinds; name() returns each identifier exactly as declared.
 */
package app.core

/**
 * The kinds of error the SDK reports through ErrorCaptureController.
 */
enum class HYPRErrorType {
    HYPRErrorTypeSDKInternalError,
    HYPRErrorTypeJSONParsingFailure,
    HYPRErrorAdDisplay,
    HYPRErrorInvalidEndpoint,
}
