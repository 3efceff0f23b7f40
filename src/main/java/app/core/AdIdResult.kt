package app.core

/**
 * Outcome of reading the advertising ID: [AdIdSuccess] or [AdIdUnavailable].
 */
internal sealed class AdIdResult

/** Play services gave no advertising ID info. */
internal object AdIdUnavailable : AdIdResult()
