/*
 * Pairs examples with vendor details and extends BrowserCallbacks; toString uses the
 * PredefinedUI-prefixed name.
 */
package consent.ui

data class PurposeCardContent(val examples: PurposeExamples, val vendors: PurposeVendorDetails) : BrowserCallbacks() {
    override fun toString(): String {
        return "PredefinedUIPurposeCardContent(examples=$examples, vendors=$vendors)"
    }
}
