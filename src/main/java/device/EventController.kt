package device

/**
 * The SDK's event reporting to its server.
 */
interface EventController
