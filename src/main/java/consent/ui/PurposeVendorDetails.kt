/*
 * Title-value pair; value may be omitted and then defaults to empty.
 */
package consent.ui

data class PurposeVendorDetails(val title: String, val value: String = "")  {
    override fun toString(): String {
        return "PredefinedUIPurposeVendorDetails(title=$title, value=$value)"
    }
}
