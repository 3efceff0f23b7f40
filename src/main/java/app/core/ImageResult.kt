/*
 * ImageSuccess holds an untyped, possibly null value that callers cast themselves.
 */
package app.core

/**
 * Outcome of an image job (or of parsing): [ImageSuccess] with the value, or [ImageFailure].
 */
sealed class ImageResult

class ImageSuccess(val value: Any?) : ImageResult()
