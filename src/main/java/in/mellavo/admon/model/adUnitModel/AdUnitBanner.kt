/*
 * AdUnit subclass with two scheduling flags that are false when created, and a public constructor
 * that forwards its eight arguments to AdUnit and then sets currentlyUsedAs.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitBanner : AdUnit {

    var showScheduled: Boolean = false
    var loadScheduled: Boolean = false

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
            mediationSource
    ) {

        // Runs after AdUnit's constructor, so 2 replaces whatever value that constructor set; the
        // private no-argument constructor skips this assignment.
        this.currentlyUsedAs = 2
    }

}
