/*
 * Tracks skippable audio ad units by name and by ad unit id, creates them on request, and holds
 * back their first load until their mediation source reports it is initialized. initAdUnit
 * registers a unit under initializationLock. It then either requests the unit at once or starts
 * the source's initialization and blocks on a timed wait job. When that wait ends, by timeout or
 * by cancellation from onSdkInitialized, the unit is either requested or queued in
 * pendingLoadAdUnits. onSdkInitialized later drains that queue for the matching source on a
 * background coroutine, at most once per source.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioInfra
import `in`.mellavo.admon.model.adUnitModel.AdUnitAudio
import `in`.mellavo.admon.util.MediationUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AudioAdSkippableModel {
    /**
     * The one outstanding wait started by initAdUnit; onSdkInitialized cancels it early when its
     * source reports in.
     */
    @Volatile
    private var initWaitJob: Job? = null

    /**
     * Source the current wait job belongs to, with -1 meaning none; only one source is tracked at
     * a time.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1

    /**
     * Serializes initAdUnit bodies; because the wait is joined inside the lock, a second
     * initAdUnit call waits until the first unit's wait has finished.
     */
    val initializationLock = Mutex()
    /**
     * Reverse index from ad unit id to name, written only by updateNameToAdUnitMap together with
     * _nameToAdUnitMap.
     */
    private val _adUnitIdToNameMap: HashMap<String?, String> = HashMap()
    private val _nameToAdUnitMap: HashMap<String?, AdUnitAudio> = HashMap()
    /**
     * Names whose source was still not ready when their wait ended; the list is synchronized
     * because the wait coroutine adds to it and the drain coroutine removes from it.
     */
    private val pendingLoadAdUnits: MutableList<String> = java.util.Collections.synchronizedList(ArrayList<String>())
    /**
     * Sources whose queue has already been drained; a repeated onSdkInitialized call for the same
     * source returns early.
     */
    private val mediationInitReceived = mutableListOf<Int>()

    fun initialize() {
        println("mediation log: adsSdk: audioads: Audio Ad Skippable Model is initialized")
    }

    fun onSdkInitialized(mediationSource: Int) {
        println("mediation log: adsSdk: audioads: AudioAdSkippableModel: onsdkInitialized mediationSource = " + mediationSource)
        
        // Cancelling the wait job makes its finally block run, which requests or queues the unit
        // depending on whether the source now reports ready.
        runBlocking {
            if (mediationSource == waitingForMediationInit) {
                initWaitJob?.cancel()
                initWaitJob = null
                waitingForMediationInit = -1
            }
            
            // Runs for every source, not only the awaited one, so units queued by earlier
            // timed-out waits are also picked up.
            checkAndLoadPendingAdUnits(mediationSource)
        }
    }

    private fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits")
            
            if (mediationInitReceived.contains(mediationSource)) {
                println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits mediationInitReceived.contains(mediationSource)")
                return
            }

            // The source is marked before the queue is checked, so an empty queue still counts as
            // handled for this source.
            mediationInitReceived.add(mediationSource)

            if (pendingLoadAdUnits.isEmpty()) {
                println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits.isEmpty()")
                return
            }

            println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits = " + pendingLoadAdUnits)

            // Runs in a fresh scope not tied to the caller, so onSdkInitialized returns without
            // waiting for the requests to be sent.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    // Iterates over a copy because matching names are removed from the shared list
                    // inside the loop.
                    for (adUnitName in pendingLoadAdUnits.toMutableList()) {
                        println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnitName = " + adUnitName)
                        
                        // Names the decision maker cannot resolve are skipped and stay queued.
                        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName) ?: continue
                        
                        println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit = " + adUnit)
                        println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit.getMediationSource() = " + adUnit.mediationSource)
                        
                        // Only units of the source that just initialized are retried. For example,
                        // with queue [A on source 1, B on source 2], onSdkInitialized(1) sends A
                        // as "retry_request" and leaves B queued.
                        if (adUnit.mediationSource == mediationSource) {
                            AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(adUnitName, "retry_request")
                            pendingLoadAdUnits.remove(adUnitName)
                        }
                    }
                } catch(e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Returns true on every path, including when the name is already known, lacks "SK", has an
     * empty id or has no source.
     */
    fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
        println("mediation log: adsSdk: audioads: AudioAdSkippableModel: initializing skippable AdUnit = $adUnitName")
        
        runBlocking {
            initializationLock.withLock {
                println("mediation log: adsSdk: audioads: AudioAdSkippableModel: initializing skippable AdUnit 1 = $adUnitName")

                // A duplicate name returns without creating or requesting a second unit.
                if (_nameToAdUnitMap.containsKey(adUnitName)) {
                    println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: nameToAdUnitMap contains adUnitName")
                    return@withLock
                }

                if (!adUnitName.contains("SK")) {
                    println("mediation log: adsSdk: audioads: AudioAdSkippableModel: adunitName does not contains SK")
                    return@withLock
                }

                val adUnitId = AudioInfra.getAdUnitIdForAdUnitName(adUnitName)
                if (adUnitId.isEmpty()) {
                    println("mediation log: adsSdk: audioads: AudioAdSkippableModel: adUnitID is empty")
                    return@withLock
                }
                
                println("mediation log: adsSdk: audioads: AudioAdSkippableModel: adUnitId = " + adUnitId)

                val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
                println("mediation log: adsSdk: audioads: AudioAdSkippableModel:  mediationSource = " + mediationSource)

                // -1 means no source was resolved for this name, so the unit is not registered.
                if (mediationSource == -1) return@withLock

                val adUnit = AdUnitAudio(5, adUnitName, 8, adUnitId, "audioAds", "", 8, mediationSource)

                // The unit is registered before the readiness check, so lookups by name or id
                // succeed while its load is still pending.
                updateNameToAdUnitMap(adUnitName, adUnit)

                val isMediationReady = AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource)
                
                if (isMediationReady) {
                    AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(adUnitName, "initial_request")
                } else {
                    AdmonMediation.instance.decisionMakerInstance!!.initMediation(mediationSource)
                    // Set before the wait starts, so an onSdkInitialized call arriving during the
                    // wait can match and cancel it.
                    waitingForMediationInit = mediationSource

                    // The cancelled older job still runs its finally block, so its unit is
                    // requested or queued rather than lost.
                    initWaitJob?.cancel()
                    // This is a new scope rather than a child of runBlocking, so the later join is
                    // what makes initAdUnit block for up to timeToInitialize seconds while still
                    // holding the lock.
                    initWaitJob = CoroutineScope(Dispatchers.Default).launch {
                        try {
                            // timeToInitialize is in seconds; for example, 5 gives 5000 ms, and
                            // zero or a negative value returns at once.
                            delay(timeToInitialize * 1000L)
                            println("mediation log: adsSdk: audioads: AudioAdSkippableModel: wait timeout reached")
                        } catch (e: CancellationException) {
                            println("mediation log: adsSdk: audioads: AudioAdSkippableModel: wait cancelled - SDK initialized early")
                        } finally {
                            try {
                                // Readiness is checked again rather than inferred from how the
                                // wait ended. A timeout with the source already ready still sends
                                // the request, and a cancellation while the source is still not
                                // ready queues the unit.
                                if (!AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource)) {
                                    pendingLoadAdUnits.add(adUnitName)
                                } else {
                                    AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(adUnitName, "initial_request")
                                }
                            } catch (e: Exception) {
                                AdmonMediation.instance.admonConfig.logException(e)
                            }
                        }
                    }
                    
                    // Wait for the coroutine to complete before returning
                    initWaitJob?.join()
                }
            }
        }
        return true
    }

    /**
     * Resolves the id to a name, then the name to a unit; returns null when either map misses or a
     * lookup throws.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAudio? {
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return null
    }

    /**
     * The keys are nullable, so a null name is looked up like any other key.
     */
    fun getAdUnitForName(adUnitName: String?): AdUnitAudio? {
        return if (_nameToAdUnitMap.containsKey(adUnitName)) {
            _nameToAdUnitMap.get(adUnitName)
        } else null
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (_adUnitIdToNameMap.containsKey(adUnitId)) {
            _adUnitIdToNameMap.get(adUnitId)
        } else null
    }

    /**
     * Returns a fresh copy keyed by non-null names, so changes the caller makes do not reach the
     * model's maps.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitAudio> {
        val hashMap = HashMap<String, AdUnitAudio>()
        for (adUnitName in _nameToAdUnitMap.keys) {
            val adUnit = _nameToAdUnitMap[adUnitName]
            if (adUnit != null) {
                hashMap[adUnitName!!] = adUnit
            }
        }
        return hashMap
    }

    /**
     * Writes both directions so getAdUnitForAdUnitId can resolve an id the ad SDK reports back to
     * the registered unit.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAudio) {
        println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: adunit unit map updated adUnitName = " + adUnitName)
        _nameToAdUnitMap[adUnitName] = adUnit
        _adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
        println("mediation log: adsSdk: audioads:  AudioAdSkippableModel: adunit unit map updated _nameToAdUnitMap = " + _nameToAdUnitMap)
    }
}
