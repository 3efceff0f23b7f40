package network

/**
 * Native HTTP for the JS core (JS object "HYPRNativeNetworkController"); scripts call the
 * implementation's request and abortRequest by name.
 */
interface NativeNetworkInterface
