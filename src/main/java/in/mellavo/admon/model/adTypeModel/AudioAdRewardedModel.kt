/*
 * Keeps a registry of rewarded audio ad units, indexed by name and by ad unit id, and builds
 * entries on demand through initAdUnit. initAdUnit runs under initializationLock. It skips names
 * already registered, names without "RA", and names whose id or mediation source cannot be
 * resolved. Otherwise it registers the unit and either sends the initial request at once or starts
 * mediation and blocks on a timed wait job, which onSdkInitialized can cancel early. Units whose
 * source is still uninitialized after the wait are queued, and checkAndLoadPendingAdUnits flushes
 * the queue once per source.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioInfra
import `in`.mellavo.admon.model.adUnitModel.AdUnitAudio
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AudioAdRewardedModel {

    /**
     * Primary store keyed by ad unit name; only updateNameToAdUnitMap writes to it, and that same
     * call keeps _adUnitIdToNameMap in step.
     */
    private val _nameToAdUnitMap = HashMap<String, AdUnitAudio>()
    private val _adUnitIdToNameMap = HashMap<String, String>()

    /**
     * Public mutex that serialises initAdUnit calls; the lookups and onSdkInitialized do not take
     * it.
     */
    val initializationLock = Mutex()

    /**
     * Resolves id to name, then name to unit; returns null for an unknown id, or logs and returns
     * null when a lookup throws.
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
         * Returns null for a null or unregistered name; stored values are non-null, so this
         * matches a plain get.
         */
        fun getAdUnitForName(name: String?): AdUnitAudio? {
            if (!_nameToAdUnitMap.containsKey(name)) {
                return null
            }
            return _nameToAdUnitMap[name]
        }

        fun getNameForAdUnitId(adUnitId: String?): String? {
            if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
                return null
            }
            return _adUnitIdToNameMap[adUnitId]
        }

        /**
         * Returns a fresh HashMap holding the same AdUnitAudio references, so callers can add or
         * remove entries without touching the registry, though the unit objects themselves are
         * shared.
         */
        fun getNameToAdUnitMap(): HashMap<String, AdUnitAudio> {
            val nameToAdUnitMap = HashMap<String, AdUnitAudio>()
            for (adUnitName in _nameToAdUnitMap.keys) {
                _nameToAdUnitMap[adUnitName]?.let {
                        adUnit -> nameToAdUnitMap[adUnitName] = adUnit
                }
            }

            return nameToAdUnitMap
        }

        //Audio ads holds request until mediation is initialized
        @Volatile
        private var initWaitJob: Job? = null
        /**
         * Source id the current wait job is for; -1 means no wait is in progress, and
         * onSdkInitialized compares against it before cancelling.
         */
        @Volatile
        private var waitingForMediationInit: Int = -1

        /**
         * Returns true on every path, including skipped names, so the result does not show whether
         * a unit was registered; runBlocking blocks the calling thread until the locked body,
         * including any wait, finishes.
         */
        fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
            runBlocking {
                initializationLock.withLock {
                    println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitName = "+adUnitName)
                    if (_nameToAdUnitMap.containsKey(adUnitName)) {
                        println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit already initialized returning")
                        return@withLock
                    }

                    // Names lacking the substring "RA" are left unregistered.
                    if(!adUnitName.contains("RA")) {
                        println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit doesn't contains RA returning")
                        return@withLock
                    }

                    val adUnitId = AudioInfra.getAdUnitIdForAdUnitName(adUnitName)
                    println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitId = "+adUnitId)

                    if (adUnitId.isEmpty()) {
                        println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitId is Empty so returning")
                        return@withLock
                    }
                    val mediationSource: Int = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
                    if (mediationSource == -1) {
                        println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediationSource is -1 so returning")
                        return@withLock
                    }
                    val adUnit: AdUnitAudio = AdUnitAudio(
                        4,
                        adUnitName,
                        7,
                        adUnitId,
                        "audioAds",
                        "",
                        7,
                        mediationSource
                    )

                    println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitMap updated adUnitName = "+adUnitName+" adUnit = "+adUnit)
                    // Registration comes before the mediation check, so the unit can be found by
                    // name and id even while its first request is still waiting.
                    updateNameToAdUnitMap(adUnitName, adUnit)

                    //check whether the mediation source is already initialized
                    if (AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource)) {
                        println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediation Already Init so sending request for adunit")
                        AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(
                            adUnitName,
                            "initial_request"
                        )
                    } else {
                        println("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediation not init already")
                        // Mediation start is not awaited here; the code below waits for either the
                        // timeout or onSdkInitialized instead.
                        AdmonMediation.instance.decisionMakerInstance!!.initMediation(mediationSource)

                        //Wait till timeToInitialize sec for SDK init callback

                        waitingForMediationInit = mediationSource

                        //Cancel any previous job if exists
                        initWaitJob?.cancel()

                        // With timeToInitialize = 5 the job sleeps 5000 ms, and a cancel from
                        // onSdkInitialized ends the delay with CancellationException. Either way
                        // the finally block re-checks the source's init status, so a source that
                        // has initialized gets its request sent now and one that has not gets the
                        // name queued. The join below holds initializationLock until this job
                        // ends, so other initAdUnit calls wait as well.
                        initWaitJob = CoroutineScope(Dispatchers.Default).launch {
                            try {
                                //wait maximum of timeToInitialize seconds
                                delay(timeToInitialize * 1000L)
                                println("mediation log: adsSdk: audioads: rewardedModel: wait timeout reached")
                            } catch (e: CancellationException) {
                                println("mediation log: adsSdk: audioads: rewardedModel: wait cancelled - SDK initialized early")
                            } finally {
                                //queue the request if mediation is still not initialized, else send it now
                                try {
                                    // Exceptions are logged here rather than escaping the job.
                                    if (!AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource)) {
                                        pendingLoadAdUnits.add(adUnitName)
                                    }
                                    else {
                                        AdmonMediation.instance.decisionMakerInstance!!
                                            .sendRequestForAdUnit(adUnitName, "initial_request")
                                    }
                                } catch (e: Exception) {
                                    AdmonMediation.instance.admonConfig.logException(e)
                                }
                            }
                        }
                        //If you don't want to pause the calling coroutine, you can drop this join.
                        initWaitJob?.join()
                    }
                }
            }
            return true
        }

        //Requests held until their mediation source is initialized
        private val pendingLoadAdUnits: MutableList<String> = java.util.Collections.synchronizedList(ArrayList<String>())
        private val mediationInitReceived = ArrayList<Int>()

        private fun checkAndLoadPendingAdUnits(mediationSource: Int) {
            try {
                // Only the first callback for a source flushes the queue; later callbacks for that
                // source return here.
                if(mediationInitReceived.contains(mediationSource)) return
                mediationInitReceived.add(mediationSource)
                if (pendingLoadAdUnits.isEmpty()) return

                //Launching loading in background
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        //To avoid consurrent modification exceptions
                        for (pendingAdUnit in pendingLoadAdUnits.toMutableList()) {
                            // Matches on the source the decision maker reports for the name; a
                            // name it does not know yields null and stays queued. For example,
                            // with A on source 2 and B on source 3 queued, a callback for 2 sends
                            // A and leaves B.
                            val pendingAdUnitBelongTorequestedSource =
                                AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(
                                    pendingAdUnit
                                )?.mediationSource == mediationSource

                            if (pendingAdUnitBelongTorequestedSource) {
                                // The loop walks a snapshot copy, so removing from the
                                // synchronized list during iteration does not disturb it; removal
                                // happens before the send.
                                pendingLoadAdUnits.remove(pendingAdUnit)
                                AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(
                                    pendingAdUnit,
                                    "initial_request"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                }
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        fun initialize() {
            println("mediation log: adsSdk: audioads: Audio Ad Rewarded Model is initialized")
        }

        /**
         * Cancels the matching wait so a blocked initAdUnit resumes early, then flushes units
         * queued for this source. With waitingForMediationInit = 3, a callback for 3 cancels the
         * job, while a callback for 2 only runs the flush.
         */
        fun onSdkInitialized(mediationSource: Int) {
            runBlocking {
                if (mediationSource == waitingForMediationInit) {
                    initWaitJob?.cancel()
                    initWaitJob = null
                    waitingForMediationInit = -1
                }

                checkAndLoadPendingAdUnits(mediationSource)
            }
        }

        /**
         * Writes both indexes together; re-registering a name under a new id leaves the old id
         * still pointing at that name.
         */
        fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAudio) {
            _nameToAdUnitMap[adUnitName] = adUnit
            _adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
        }
}
