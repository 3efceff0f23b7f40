/*
 * Each logging level takes one string; messages gives back everything logged as one string.
 */
package app.core

/**
 * The "console" object the JS core logs through; [messages] returns what was logged so far.
 */
interface ConsoleBridge {
    fun debug(message: String)

    fun error(message: String)

    fun log(message: String)

    fun messages(): String

    fun warn(message: String)
}
