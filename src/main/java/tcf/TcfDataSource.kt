/*
 * Suspending fetches that return a Result, so callers read success or failure from the value;
 * declarations take a language.
 */
package tcf

import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

/** Where the TCF declarations and vendor list come from. */
internal interface TcfDataSource {
    suspend fun getDeclarations(language: String): Result<Declarations>

    suspend fun getVendorList(): Result<VendorList>
}
