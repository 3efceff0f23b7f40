/*
 * Subclass of AdUnit with no state of its own: the public constructor hands all eight values to
 * AdUnit unchanged, and the no-argument constructor is private.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitRv : AdUnit {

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

}
