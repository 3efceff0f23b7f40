/*
 * Tracks interstitial ad units by name and by ad unit id, and answers questions about loaded
 * inventory. The decisionMaker decides whether multiple interstitials are cached, which changes
 * the first unit name and blocks storing the plain INTERSTITIAL unit. When post-bid ads are
 * enabled for the user, initPostBidAdUnits registers one fixed post-bid unit in both maps. The
 * loaded-unit count and highest loaded CPM share one filter, whose source check is relaxed by the
 * flag set through setOtherSourcesBucketChangeEligible.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt

import java.util.Locale
import kotlin.math.max

class InterstitialAdModel(private val decisionMaker: DecisionMakerInterFace) : AdModelBase() {
    private val _nameToAdUnitMap = HashMap<String, AdUnitIt>()
    private val _adUnitIdToNameMap = HashMap<String, String>()
    /**
     * While false, only units with mediationSource 1 count toward the loaded count and highest
     * CPM; true admits every source.
     */
    private var otherSourcesBucketChangeEligible: Boolean = false

    fun setOtherSourcesBucketChangeEligible(isEligible: Boolean) {
        otherSourcesBucketChangeEligible = isEligible
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) null else _adUnitIdToNameMap[adUnitId]
    }

    fun getAdUnitForName(name: String?): AdUnitIt? {
        return if (!_nameToAdUnitMap.containsKey(name)) null else _nameToAdUnitMap[name]
    }

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitIt? {
        return try {
            getNameForAdUnitId(adUnitId)?.let { getAdUnitForName(it) }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            null
        }
    }

    fun updateAdUnitIdToNameMap(adUnitId: String?, name: String?) {
        if (adUnitId != null && name != null) {
            _adUnitIdToNameMap[adUnitId] = name
            println("mediation log: max: multiple interstitials: updateAdUnitIdToNameMap: $_adUnitIdToNameMap")
        }
    }

    fun initPostBidAdUnits() {
        try {
            if (AdmonMediation.instance.posBidAds.isItEnabledForUser()) {
                val itAdUnit: AdUnitIt
                itAdUnit = AdUnitIt(
                    6, "INTERSTITIAL_PB", 1, "pb_it_adUnit", "interstitial", "postBid_vi",
                    1, 3
                )
                // Writes both maps directly, so a repeat call replaces the same entries rather
                // than adding a second post-bid unit.
                _nameToAdUnitMap["INTERSTITIAL_PB"] = itAdUnit
                _adUnitIdToNameMap["pb_it_adUnit"] = "INTERSTITIAL_PB"
            }
        } catch (e: Exception) {
            // A failure while checking eligibility or building the unit is logged and not
            // rethrown.
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitIt?) {
        // The single "INTERSTITIAL" unit is not tracked while multiple interstitials are cached
        if (name == "INTERSTITIAL" && decisionMaker.isCachingMultipleItEnabledForUser) {
            return
        }
        if (adUnit != null) {
            _nameToAdUnitMap[name] = adUnit
        }
        _nameToAdUnitMap[name]?.let {
            println("mediation log: max: multiple interstitials: updateNameToAdUnitMap: ${it.getJSONObject()}")
        }
    }

    fun removeAdUnitData(adUnitName: String) {
        // Only the name entry goes; the id entry stays and then resolves to null.
        _nameToAdUnitMap.remove(adUnitName)
    }

    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitIt> {
        val nameToAdUnitMap: HashMap<String, AdUnitIt> = HashMap<String, AdUnitIt>()
        for (name in _nameToAdUnitMap.keys) {
            val adUnit: AdUnitIt? = _nameToAdUnitMap[name]
            if (adUnit != null && adUnit.mediationSource == mediationSource) {
                nameToAdUnitMap[name] = adUnit
            }
        }
        return nameToAdUnitMap
    }

    val nameToAdUnitMap: HashMap<String, AdUnitIt>
        get() = _nameToAdUnitMap

    val defaultInterstitialAdUnitNames: String
        get() {
            val adNames = ArrayList<String>()
            // Names join with ':' in HashMap iteration order, skipping psAdType 3; units a and b
            // give a:b or b:a, and no qualifying unit gives an empty string.
            for ((key, value) in nameToAdUnitMap) {
                if (value.psAdType == 3) {
                    continue
                }
                adNames.add(key)
            }
            return adNames.joinToString(":")
        }

    val firstInterstitialName: String
        get() {
            // Produces interstitial_0 when multiple caching is on, else INTERSTITIAL.
            return if (decisionMaker.isCachingMultipleItEnabledForUser) {
                "${"INTERSTITIAL".lowercase(Locale.ROOT)}_0"
            } else {
                "INTERSTITIAL"
            }
        }

    fun getNumberOfLoadedAdUnits(): Int {
        var loadedUnits = 0
        for ((_, adUnit) in nameToAdUnitMap) {
            // Example: with the flag false, a loaded source-1 unit counts, a loaded source-2 unit
            // does not, and no psAdType 3 unit counts either way.
            if (adUnit.loaded && (otherSourcesBucketChangeEligible || adUnit.mediationSource == 1) && adUnit.psAdType != 3) {
                loadedUnits += 1
            }
        }
        return loadedUnits
    }

    fun getMaxLoadedCpmForInterstitial(): Double {
        // Starts at 0.0, so 0.0 comes back when no unit qualifies; loaded CPMs 1.2 and 0.8 give
        // 1.2.
        var highestLoadedCpmForInterstitial = 0.0
        for ((_, adUnit) in nameToAdUnitMap) {
            if (adUnit.loaded &&
                (otherSourcesBucketChangeEligible || adUnit.mediationSource == 1) &&
                adUnit.psAdType != 3
            ) {
                highestLoadedCpmForInterstitial = max(highestLoadedCpmForInterstitial, adUnit.cpm)
            }
        }
        return highestLoadedCpmForInterstitial
    }
}
