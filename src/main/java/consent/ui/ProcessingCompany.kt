/*
 * Three required strings describing a company; toString overrides the data-class default with the
 * label PredefinedUIProcessingCompany.
 */
package consent.ui

data class ProcessingCompany(val address: String /*Required*/, val dataProtectionOfficer: String /*Required*/, val name: String /*Required*/) {
    override fun toString(): String {
        return "PredefinedUIProcessingCompany(address=$address, dataProtectionOfficer=$dataProtectionOfficer, name=$name)"
    }
}
