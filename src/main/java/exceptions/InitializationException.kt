package exceptions

/** The SDK core could not be initialized. */
class InitializationException : Exception()
