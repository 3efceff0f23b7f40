/* Stand-in for the Usercentrics SDK's TCF service (tcfservice.TcfService as this app's files import it): the type with the members this app's files call; no implementation here (nothing in the app creates one), no network. */
package tcfservice

import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

interface TcfService {
    val declarations: Declarations?
    val vendorList: VendorList?

    suspend fun loadDeclarations(language: String)

    suspend fun loadVendorList()
}
