/*
 * Both are mutable; initialCore is nullable, so it may hold no core yet.
 */
package app.draratix

/**
 * The SDK object an initialization run works on: it holds the SDK core being initialized and
 * counts the failed runs in a row.
 */
interface DraraTixBaseSdk {
    var retryCount: Int

    var initialCore: SdkController?
}
