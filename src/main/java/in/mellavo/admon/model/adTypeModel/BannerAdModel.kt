/*
 * Tracks banner ad units by name and by ad unit id, and keeps banner timing state: a hide counter
 * plus the moments of the last hide and the last game-view request. The setters stamp
 * MediationUtil.currentTimestamp, and the matching getters report the time elapsed since then, or
 * 0 if the setter was never called. Units enter through the two update methods and leave through
 * deInitAdUnit or removeAdUnitData.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.MediationUtil

class BannerAdModel : AdModelBase(
) {
    private val _nameToAdUnitMap = HashMap<String, AdUnitBanner>()
    private val _adUnitIdToNameMap = HashMap<String, String>()
    /**
     * Only grows, through incrementBannerHiddenCount; nothing here resets it.
     */
    var bannerHiddenCount: Int = 0
        private set
    /**
     * A value of 0 means never stamped; both elapsed-time getters test for it.
     */
    private var lastGameViewRequestTime: Long = 0
    private var lastGameHideRequestTime: Long = 0

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) null else _adUnitIdToNameMap[adUnitId]
    }

    fun getAdUnitForName(name: String?): AdUnitBanner? {
        return if (!_nameToAdUnitMap.containsKey(name)) null else _nameToAdUnitMap[name]
    }

    val nameToAdUnitMap: HashMap<String, AdUnitBanner>
        get() = _nameToAdUnitMap

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitBanner? {
        return try {
            // Resolves id to name, then name to unit; null if either step misses, and an exception
            // is logged and turned into null.
            getNameForAdUnitId(adUnitId)?.let { getAdUnitForName(it) }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            null
        }
    }

    fun updateAdUnitIdToNameMap(adUnitId: String?, name: String?) {
        if (adUnitId != null && name != null) {
            _adUnitIdToNameMap[adUnitId] = name
            println("mediation log: max: multiple banners: updateAdUnitIdToNameMap: $_adUnitIdToNameMap")
        }
    }

    fun updateNameToAdUnitMap(name: String?, adUnit: AdUnitBanner?) {
        if (adUnit != null && name != null) {
            _nameToAdUnitMap[name] = adUnit
        }
        _nameToAdUnitMap[name]?.let {
            println("mediation log: max: multiple banners: updateNameToAdUnitMap: ${it.getJSONObject()}")
        }
    }

    fun removeAdUnitData(adUnitName: String) {
        // Leaves the id entry in place, so that id then resolves to null through
        // getAdUnitForAdUnitId.
        _nameToAdUnitMap.remove(adUnitName)
    }

    fun deInitAdUnit(adUnit: AdUnit) {
        val adUnitId: String? = adUnit.adUnitId
        // Clears both maps, unlike removeAdUnitData; it removes by the unit's current id and name,
        // so entries registered under other keys stay.
        _adUnitIdToNameMap.remove(adUnitId)
        val name = adUnit.name
        _nameToAdUnitMap.remove(name)
    }

    fun incrementBannerHiddenCount() {
        bannerHiddenCount += 1
    }

    val timeFromLastBannerHide: Long
        get() {
            if (lastGameHideRequestTime == 0L) {
                return 0
            }
            // Example: hidden at 1000 and now 4000 gives 3000, in the units of
            // MediationUtil.currentTimestamp.
            return MediationUtil.currentTimestamp - lastGameHideRequestTime
        }

    fun setLastBannerHiddenTime() {
        lastGameHideRequestTime = MediationUtil.currentTimestamp
    }

    val lastBannerLoadTime: Long
        get() {
            // Returns the largest timeFromLastLoad among the units, the longest gap since a unit
            // loaded; 0 with no units or when none exceeds 0. Units reporting 5 and 12 give 12.
            var timeFromLastLoad: Long = 0
            for (name in _nameToAdUnitMap.keys) {
                val adUnit: AdUnitBanner? = _nameToAdUnitMap[name]
                if (adUnit != null && adUnit.timeFromLastLoad > timeFromLastLoad) {
                    timeFromLastLoad = adUnit.timeFromLastLoad
                }
            }
            return timeFromLastLoad
        }

    val timeFromLastGameViewRequest: Long
        get() {
            if (lastGameViewRequestTime == 0L) {
                return 0
            }
            return MediationUtil.currentTimestamp - lastGameViewRequestTime
        }

    fun setGameViewRequestTime() {
        lastGameViewRequestTime = MediationUtil.currentTimestamp
    }

    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitBanner> {
        val nameToAdUnitMap: HashMap<String, AdUnitBanner> = HashMap<String, AdUnitBanner>()
        for (name in _nameToAdUnitMap.keys) {
            val adUnit: AdUnitBanner? = _nameToAdUnitMap[name]
            if (adUnit != null && adUnit.mediationSource == mediationSource) {
                nameToAdUnitMap[name] = adUnit
            }
        }
        return nameToAdUnitMap
    }
}
