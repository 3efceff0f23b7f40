/*
 * Four required button labels; not a data class, so equality is by identity.
 */
package consent.ui

class ButtonLabels(val acceptAll: String, val denyAll: String, val more: String, val save: String)
