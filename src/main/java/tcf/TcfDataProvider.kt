/*
 * Adapts TcfService to TcfDataSource by turning its load-then-read calls into Result values. Each
 * method first asks the service to load, then reads the loaded property from the service; any
 * exception becomes a failure wrapping a TcfException with the cause.
 */
package tcf

import exceptions.TcfException

import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

import tcfservice.TcfService

internal class TcfDataProvider(private val service: TcfService) : TcfDataSource {

    override suspend fun getDeclarations(language: String): Result<Declarations> {
        return try {
            service.loadDeclarations(language)
            // A null value after loading throws here and is reported as a failure.
            val declarations = service.declarations!!
            Result.success(declarations)
        } catch (e: Exception) {
            Result.failure(TcfException(
                "Something went wrong while fetching the TCF data.",
                e
            ))
        }
    }

    override suspend fun getVendorList(): Result<VendorList> {
        return try {
            service.loadVendorList()
            val vendorList = service.vendorList!!
            Result.success(vendorList)
        } catch (e: Exception) {
            Result.failure(TcfException(
                "Something went wrong while fetching the TCF data.",
                e
            ))
        }
    }
}
