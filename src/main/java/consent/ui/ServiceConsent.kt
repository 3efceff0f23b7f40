/*
 * Pairs a consent status flag with its history entries; both fields are required.
 */
package consent.ui

data class ServiceConsent(val history: List<HistoryEntry>   /*Required*/, val status: Boolean  /*Required*/) {
    override fun toString(): String {
        return "PredefinedUIServiceConsent(history=$history, status=$status)"
    }
}
