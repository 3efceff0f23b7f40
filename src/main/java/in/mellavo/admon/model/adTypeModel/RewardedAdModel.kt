/*
 * Tracks rewarded ad units by name and by ad unit id, resolving an id through its name to the
 * unit. Units come in through the two update methods or, for the post-bid unit, through
 * initPostBidAdUnits, and go out through deInitAdUnit, which clears both maps. A lookup that
 * throws yields null, with the exception logged.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv

class RewardedAdModel: AdModelBase() {

    private val _nameToAdUnitMap = HashMap<String, AdUnitRv>()
    private val _adUnitIdToNameMap = HashMap<String, String>()
    
    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) null else _adUnitIdToNameMap[adUnitId]
    }

    fun getAdUnitForName(name: String?): AdUnitRv? {
        return if (!_nameToAdUnitMap.containsKey(name)) null else _nameToAdUnitMap[name]
    }

    val nameToAdUnitMap: HashMap<String, AdUnitRv>
        get() = _nameToAdUnitMap

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitRv? {
        return try {
            // The return inside let exits the method; an unmapped id skips let and falls through
            // to null.
            getNameForAdUnitId(adUnitId)?.let { return getAdUnitForName(it) }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            null
        }
    }

    fun updateAdUnitIdToNameMap(adUnitId: String?, name: String?) {
        if ((adUnitId != null) && (name != null)) {
            _adUnitIdToNameMap[adUnitId] = name
        }
        
        // Logs the map even when a null argument meant nothing was stored.
        println("mediation log: max: rewarded: updateAdUnitIdToNameMap: $_adUnitIdToNameMap")
    }

    fun updateNameToAdUnitMap(name: String?, adUnit: AdUnitRv?) {
        if (name != null && adUnit != null) {
            _nameToAdUnitMap[name] = adUnit
        }
        
        // Logs the entry now under the name, which may be an earlier one if adUnit was null.
        _nameToAdUnitMap[name]?.let {
            println("mediation log: max: rewarded: updateNameToAdUnitMap: ${it.getJSONObject()}")
        }
    }

    fun initPostBidAdUnits() {
        try {
            // When isRvEnabledForUser is true, one fixed unit is registered in both maps and a
            // repeat call replaces it; exceptions are logged, not rethrown.
            if (AdmonMediation.instance.posBidAds.isRvEnabledForUser()) {
                val rvAdUnit: AdUnitRv = AdUnitRv(
                    7, "REWARDED_PB", 3, "pb_rv_adUnit", "w2e", "postBid_rv",
                    3, 3
                )
                _nameToAdUnitMap["REWARDED_PB"] = rvAdUnit
                _adUnitIdToNameMap["pb_rv_adUnit"] = "REWARDED_PB"
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun deInitAdUnit(adUnit: AdUnit) {
        val adUnitId = adUnit.adUnitId
        _adUnitIdToNameMap.remove(adUnitId)
        val name = adUnit.name
        _nameToAdUnitMap.remove(name)
    }

    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitRv> {
        // Builds a new map each call, so changes to it do not touch the model, though the unit
        // objects are shared.
        val nameToAdUnitMap: HashMap<String, AdUnitRv> = HashMap<String, AdUnitRv>()
        for (name in _nameToAdUnitMap.keys) {
            val adUnit: AdUnitRv? = _nameToAdUnitMap[name]
            if (adUnit != null && adUnit.mediationSource == mediationSource) {
                nameToAdUnitMap[name] = adUnit
            }
        }
        return nameToAdUnitMap
    }
}
