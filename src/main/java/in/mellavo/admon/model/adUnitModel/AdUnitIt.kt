/*
 * AdUnit subclass that adds a private per-instance counter of reload retry attempts, which can
 * only be read, raised or cleared through its three methods.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitIt : AdUnit {

    /**
     * Starts at 0 and has no upper bound, so repeated increments without a reset would eventually
     * overflow Int.
     */
    private var reloadBucketRetryAttempt: Int = 0

    private constructor() : super()

    constructor(sequence: Int,
                name: String,
                mediationAdType: Int,
                adUnitId: String,
                trackP: String,
                trackG: String,
                psAdType: Int,
                mediationSource: Int) : super(sequence,
            name,
            mediationAdType,
            adUnitId,
            trackP,
            trackG,
            psAdType,
            mediationSource)

    fun incReloadBucketRetryAttempt() {
        reloadBucketRetryAttempt++
    }

    fun getReloadBucketRetryAttempt(): Int {
        return reloadBucketRetryAttempt
    }

    /**
     * Sets the count back to 0, so the next run of retries counts from one again.
     */
    fun resetReloadBucketRetryAttempt() {
        reloadBucketRetryAttempt = 0
    }

}
