package error

/**
 * Internal to the module. Callers elsewhere can still catch it as IllegalStateException.
 */
internal class SdkStateException : IllegalStateException {

    /**
     * Creates an [SdkStateException] with a detail message and an underlying cause.
     *
     * @param message the detail message.
     * @param cause the underlying [Throwable].
     */
    constructor(message: String, cause: Throwable?) : super(message, cause)

    /**
     * Creates an [SdkStateException] with a detail message.
     *
     * @param message the detail message.
     */
    constructor(message: String) : this(message, null)
}
