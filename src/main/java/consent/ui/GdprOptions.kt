/*
 * reshowCmpInMonths defaults to 0 but may be null; toString labels the value GDPROptions.
 */
package consent.ui

data class GdprOptions(val displayCmpOnlyToEUUsers: Boolean  /*Required*/, val reshowCmpInMonths: Int? = 0) {
    override fun toString(): String {
        return "GDPROptions(displayCmpOnlyToEUUsers=$displayCmpOnlyToEUUsers, reshowCmpInMonths=$reshowCmpInMonths)"
    }
}
