/*
 * Keeps a request counter that the ad-type models inherit and bump.
 */
package `in`.mellavo.admon.model.adTypeModel

open class AdModelBase {
    var requestCount = 0

    fun incrementRequestCount() {
        requestCount += 1
    }
}
