/*
 * Tracks app-open ad units in two maps, ad unit id to name and name to unit, so a unit is found
 * from its id by going through its name. Callers fill each map separately with the two update
 * methods before getAdUnitForAdUnitId can resolve an id. The no-argument getter hands out the live
 * name map, while the per-source getter builds a new filtered map.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo

class AppOpenAdModel : AdModelBase() {
    val _nameToAdUnitMap = HashMap<String, AdUnitAo>()
    val _adUnitIdToNameMap = HashMap<String, String>()

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) null else _adUnitIdToNameMap[adUnitId]
    }

    fun getAdUnitForName(name: String?): AdUnitAo? {
        return if (!_nameToAdUnitMap.containsKey(name)) null else _nameToAdUnitMap[name]
    }

    fun getNameToAdUnitMap(): HashMap<String, AdUnitAo> {
        return _nameToAdUnitMap
    }

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAo? {
        return try {
            // The return inside let exits the method with the unit; an unmapped id skips let and
            // yields null.
            getNameForAdUnitId(adUnitId)?.let { return getAdUnitForName(it) }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            null
        }
    }

    fun updateAdUnitIdToNameMap(adUnitId: String?, name: String?) {
        if (adUnitId != null && name != null) {
            _adUnitIdToNameMap[adUnitId] = name
        }
    }

    fun updateNameToAdUnitMap(name: String?, adUnit: AdUnitAo?) {
        if (adUnit != null && name != null) {
            _nameToAdUnitMap[name] = adUnit
        }
        // Logs whatever entry the name now holds, which may be an earlier one when adUnit was
        // null.
        _nameToAdUnitMap[name]?.let {
            println("mediation log: max: rewarded: updateNameToAdUnitMap: ${it.getJSONObject()}")
        }
    }

    fun removeAdUnitData(adUnitName: String) {
        // Only the name entry goes; the id entry stays, so that id then resolves to null.
        _nameToAdUnitMap.remove(adUnitName)
    }

    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitAo> {
        val nameToAdUnitMap: HashMap<String, AdUnitAo> = HashMap<String, AdUnitAo>()
        for (name in _nameToAdUnitMap.keys) {
            val adUnit: AdUnitAo? = _nameToAdUnitMap[name]
            if (adUnit != null && adUnit.mediationSource == mediationSource) {
                nameToAdUnitMap[name] = adUnit
            }
        }
        return nameToAdUnitMap
    }
}
