/*
 * Holds one history line as a value type, with custom text output.
 */
package consent.ui

/**
 * One line of a service's consent history: whether consent was given, the decision as shown to
 * the user and its date.
 */
data class HistoryEntry(val status: Boolean, val decisionText: String, val date: String) {
    /**
     * Prints the name PredefinedUIHistoryEntry rather than the class's own name.
     */
    override fun toString(): String {
        return "PredefinedUIHistoryEntry(status=$status, decisionText=$decisionText, date=$date)"
    }
}
