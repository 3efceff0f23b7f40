/*
 * Singleton action that does nothing when invoked.
 */
package app.dispatch

object NoOpAction: () -> Unit by {}
