/*
 * Builds audio ad requests, sends them, and turns the server's reply into playable audio ads with
 * companion banners. requestAd checks the settings first. getAdsResponse then calls getAd, which
 * builds the body through createAdRequest and posts it to a tracking or non-tracking endpoint. The
 * Resource result goes to handleAdRequestSuccess or handleAdRequestFailure. Success maps each Ad
 * to an InternalAudioAd and attaches a downloaded or fallback bitmap, while failure maps status
 * codes to an AdRequestResult. The advertising ID is shared state: the retrieval callback writes
 * it and each request reads it.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.evtavio.sdk.R
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.EvtavioCompanionBanner
import com.evtavio.sdk.data.models.BannerContent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.network.ImageDownloadService
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.CompanionBanner
import com.evtavio.sdk.data.requests.Creative
import com.evtavio.sdk.data.requests.Impression
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.PlatformName
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.Sdk
import com.evtavio.sdk.data.requests.Session
import com.evtavio.sdk.data.requests.Settings
import com.evtavio.sdk.data.requests.Size
import com.evtavio.sdk.data.responses.Ad
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.interfaces.managers.IAdRequestManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.ApiStatusCodes

import retrofit2.Response

internal class AdRequestManager(
    val amDebug: IAMDebug,
    private val deviceId: String?,
    private val sdkVersion: String,
    private val networkModule: NetworkModule,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val deviceUtility: IDeviceUtility,
    private val evtavioSettings: EvtavioSettings,
    private val regulatoryService: IRegulatoryService,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler,
) : IAdRequestManager, IAdvertisingIdClientCallback, ISafeCall {
    /**
     * One downloader instance serves every companion image this manager loads.
     */
    private val imageDownloadService = ImageDownloadService()
    /**
     * Written only by onAdvertisingIdRetrieve and read at the start of each getAd, so a newly
     * delivered ID affects only requests built after it arrives.
     */
    private var advertisingId: String = ""
    /**
     * CPM is priced per thousand impressions, so dividing by this gives a per-impression figure,
     * e.g. a CPM value of 2.5 becomes an estimatedRevenue of 0.0025.
     */
    private val revenueDivision = 1000f
    /**
     * Converts the session's millisecond skip threshold into the seconds unit used for the
     * creative duration.
     */
    private val milliToSeconds = 1000L

    /**
     * Takes advertisingId as a parameter instead of reading the field, so the body carries the
     * same ID that getAd used to choose the endpoint.
     */
    private suspend fun createAdRequest(
        context: Context,
        placement: Placement,
        bannerSize: InternalBannerSize,
        bundleId: String,
        advertisingId: String,
        deviceId: String?,
        isTestAds: Boolean,
        currentVolume: Float,
        sdkVersion: String,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null,
    ): EvtavioAdRequest {
        val sdkId = "ANDROID"
        val platform = PlatformName.ANDROID

        val advertisingIdData =
            advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId)
        // The app name comes from the host resources' app_name string, so a missing resource would
        // throw here and end up in getAdsResponse's catch.
        val appName = context.resources.getString(R.string.app_name)
        val app = App(bundleId, appName)
        // Mixes flags stored in evtavioSettings with the consent-string preference held by
        // regulatoryService.
        val settings = Settings(
            backgroundMode = evtavioSettings.backgroundModeEnabled,
            sendGeoLocation = evtavioSettings.sendGeoLocation,
            sendConsentStrings = regulatoryService.sendConsentStrings,
            trackingPreference = evtavioSettings.trackingPreference
        )
        val sdk = Sdk(
            sdk = sdkId,
            sdkVersion = sdkVersion,
            settings = settings
        )
        val device = deviceUtility.createDevice(
            context,
            Platform(platform, sdkVersion),
            advertisingIdData,
            deviceId,
            currentVolume,
            evtavioSettings.isDeviceIdAvailable
        )

        val bannerWidth: Int
        val bannerHeight: Int

        // Only two sizes have fixed dimensions, e.g. MEDIUM_RECTANGLE requests 300x250 and
        // MOBILE_LEADERBOARD 320x50, while every other size sends 0x0. Each branch assigns both
        // vals exactly once.
        when (bannerSize) {
            InternalBannerSize.MEDIUM_RECTANGLE -> {
                bannerWidth = 300
                bannerHeight = 250
            }

            InternalBannerSize.MOBILE_LEADERBOARD -> {
                bannerWidth = 320
                bannerHeight = 50
            }

            else -> {
                bannerWidth = 0
                bannerHeight = 0
            }
        }

        // Limits such as maxAds, the accepted audio and banner MIME types and allowMarkup are read
        // from the session repository when each request is built.
        val impression = Impression(
            isTestAds,
            sessionRepository.maxAds,
            isCached,
            regulatoryService.getContentRating(),
            adUnitId,
            placement,
            Creative(
                sessionRepository.audioMimeTypes,
                CompanionBanner(
                    size = Size(bannerWidth, bannerHeight),
                    mimeTypes = sessionRepository.bannerMimeTypes,
                    allowMarkup = sessionRepository.allowMarkup
                )
            ),
            getMomentsArray(moment)
        )

        val session = Session(id = sessionRepository.sessionId)
        // Regulatory flags come from the session, while the GPP, TC and US privacy strings are
        // fetched from regulatoryService at request time.
        val regs = Regs(
            sessionRepository.gdprApplies,
            sessionRepository.coppaApplies,
            regulatoryService.getGppString(),
            regulatoryService.getTcString(),
            regulatoryService.getUsPrivacyString()
        )

        return EvtavioAdRequest(
            session = session,
            app = app,
            device = device,
            impression = impression,
            sdk = sdk,
            regs = regs,
            null
        )
    }

    /**
     * showSkipBtn needs both a SKIPPABLE placement and a long enough clip, e.g. a threshold of
     * 15000 becomes 15, so a 15-second creative shows the button and a 14-second one does not.
     */
    private fun createAudioAd(ad: Ad, placement: Placement, bannerSize: InternalBannerSize) =
        InternalAudioAd(
            estimatedRevenue = ad.cpm.value / revenueDivision,
            cpm = ad.cpm,
            duration = ad.creative.duration,
            id = ad.id,
            audioClip = ad.creative.url,
            placement = placement,
            companionBanner = createCompanionBannerImage(ad, bannerSize),
            verification = ad.verification,
            audioTrackingEvents = ad.creative.trackingEvents,
            bannerTrackingEvents = ad.creative.companionBanner?.trackingEvents,
            showSkipBtn = placement == Placement.SKIPPABLE && ad.creative.duration >= (sessionRepository.minAdDurationForSkipButtonToAppear / milliToSeconds)
        )

    /**
     * HTML content is used only when the session allows markup and the ad has non-empty markup.
     * Otherwise image content is built from the banner URL, which may be null. backupBanner starts
     * true only when the ad has no companion banner. Callers here never pass a bitmap, so the
     * image is filled in later by handleAdRequestSuccess or loadImage.
     */
    private fun createCompanionBannerImage(
        ad: Ad,
        bannerSize: InternalBannerSize,
        bitmap: Bitmap? = null
    ): com.evtavio.sdk.data.models.CompanionBanner {
        val content = if (
            sessionRepository.allowMarkup && !ad.creative.companionBanner?.markup.isNullOrEmpty()
        ) {
            // The non-null assertion holds because the condition above has just checked that the
            // markup is not null or empty.
            BannerContent.HtmlContent(ad.creative.companionBanner?.markup!!)
        } else {
            BannerContent.ImageContent(ad.creative.companionBanner?.url)
        }

        return EvtavioCompanionBanner(
            bannerSize = bannerSize,
            content = content,
            image = bitmap,
            backupBanner = ad.creative.companionBanner == null,
            clickThroughUrl = ad.creative.companionBanner?.clickthroughUrl
        )
    }

    /**
     * The Response from the API call is returned through safeApiCall, and getAdsResponse switches
     * on the resulting Resource.
     */
    private suspend fun getAd(
        context: Context,
        placement: Placement,
        bannerSize: InternalBannerSize,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Resource<Response<EvtavioAds>> = safeApiCall {
        // One reading of advertisingId picks the base URL, the request's ID and the path, so an ID
        // that arrives meanwhile cannot mix tracking and non-tracking endpoints.
        val requestAdvertisingId = advertisingId
        // A fresh API object is built for every request, so changes to the base URLs or the
        // request timeout take effect on the next call.
        val evtavioAdApi = networkModule.provideAdsApi(
            RemoteDataSource(getAdRequestBaseURL(requestAdvertisingId)),
            sessionRepository.requestTimeout
        )
        // requestAd has already refused a null bundle ID or API key, so orEmpty here only
        // satisfies the non-null parameter types.
        val bundleId = evtavioSettings.bundleId.orEmpty()
        // Volume is sampled while the request is built and sent as part of the device data.
        val currentVolume = volumeService.getCurrentVolume()
        val bodyRequest = createAdRequest(
            context,
            placement,
            bannerSize,
            bundleId,
            requestAdvertisingId,
            deviceId,
            isTestAds,
            currentVolume,
            sdkVersion,
            isCached,
            adUnitId,
            moment
        )
        return@safeApiCall evtavioAdApi.getAd(
            url = getAdRequestPathURL(requestAdvertisingId),
            adRequest = bodyRequest,
            apiKey = evtavioSettings.apiKey.orEmpty(),
            headers = sessionRepository.headers
        )
    }


    /**
     * Tracking URLs are used only when the given advertisingId passes isAdvertisingIdValid.
     */
    private fun getAdRequestBaseURL(advertisingId: String) =
        if (evtavioSettings.isAdvertisingIdValid(advertisingId)) {
            sessionRepository.baseTrackingURL
        } else {
            sessionRepository.baseNonTrackingURL
        }


    /**
     * Uses the same validity check as getAdRequestBaseURL, so for a given ID the host and the path
     * always come from the same tracking or non-tracking pair.
     */
    private fun getAdRequestPathURL(advertisingId: String) =
        if (evtavioSettings.isAdvertisingIdValid(advertisingId)) {
            sessionRepository.pathTrackingURL
        } else {
            sessionRepository.pathNonTrackingURL
        }


    /**
     * Every outcome collapses into a pair, and only the FINISHED result carries a non-null list.
     * Failures and exceptions all return null ads.
     */
    private suspend fun getAdsResponse(
        context: Context,
        placement: Placement,
        bannerSize: InternalBannerSize,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        return try {
            when (val adRequest =
                getAd(
                    context, placement, bannerSize, isTestAds, isCached, adUnitId, moment
                )) {
                is Resource.Success -> {
                    handleAdRequestSuccess(
                        context,
                        adRequest.value,
                        placement,
                        bannerSize,
                        isCached
                    )
                }

                is Resource.Failed -> {
                    handleAdRequestFailure(
                        adRequest.errorType,
                        adRequest.message,
                        isCached
                    )
                }

                is Resource.Loading -> {
                    // A Loading result is reported as FAILED, with no log and no error record.
                    Pair(AdRequestResult.FAILED, null)
                }
            }
        } catch (e: Exception) {
            // A thrown exception carries no status code. The null code skips error recording and
            // falls into the generic failure branch.
            handleAdRequestFailure(
                null,
                e.message,
                isCached
            )
        }
    }

    /**
     * A moment is copied into a new Moment holding just its amid and customEventName, and no
     * moment gives an empty array, so the impression always carries an array.
     */
    private fun getMomentsArray(moment: Moment?) =
        if (moment != null) {
            arrayOf(Moment(moment.amid, moment.customEventName))
        } else {
            arrayOf()
        }


    /**
     * For 204 and 401 the message goes through logAdResult with isCached as the routing flag, so
     * cached requests use amDebug.log and others amDebug.print.
     */
    private fun handleAdRequestFailure(
        errorCode: Int?, errorMessage: String?, isCached: Boolean
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        val adStatus: AdRequestResult = when (errorCode) {
            204 -> {
                logAdResult(isCached, "Ad request ended: no ad available.")
                AdRequestResult.NO_AD_AVAILABLE
            }

            401 -> {
                logAdResult(
                    isCached,
                    "Ad request failed: authentication error, please check that you have added your asset to the dashboard and your API key is correct."
                )
                AdRequestResult.FAILED
            }

            else -> {
                // Passes true regardless of isCached, so every failure other than 204 and 401 is
                // routed to amDebug.log.
                logAdResult(true, "Ad request failed. Error: $errorMessage")
                AdRequestResult.FAILED
            }
        }

        if (errorCode != null) {
            // The range is inclusive, so 401 and 500 are recorded, while 204 and a null code from
            // an exception are not.
            if ((errorCode in 400..599)) {
                errorHandler.recordError(UnknownError(errorCode, errorMessage))
            }
        }
        return Pair(adStatus, null)
    }

    private suspend fun handleAdRequestSuccess(
        context: Context,
        response: Response<EvtavioAds>,
        placement: Placement,
        bannerSize: InternalBannerSize,
        isCached: Boolean
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {

        // The server's own status code is handed on, so a non-success code such as 401 reaches the
        // same mapping as a transport failure. An empty ad list keeps the success code and gets a
        // fixed message.
        if (response.code() != ApiStatusCodes.SUCCESS_CODE ||
            response.body()?.ads.isNullOrEmpty()
        ) {
            val errorCode = response.code()
            val errorMessage = if (response.code() != ApiStatusCodes.SUCCESS_CODE) {
                response.message()
            } else {
                "response.body()?.ads is null or empty"
            }
            return handleAdRequestFailure(
                errorCode,
                errorMessage,
                isCached
            )
        }

        val responseAudioAds = response.body()?.ads
        val audioAds = mutableListOf<InternalAudioAd>()

        // Ads are processed one after another, and each image download suspends before the next ad
        // starts, so the pair returns only after every banner is settled.
        responseAudioAds?.forEach { ad ->
            val companionBannerUrl = ad.creative.companionBanner?.url

            val audioAd = createAudioAd(ad, placement, bannerSize)

            // A download happens only when background mode is on and the banner has a URL. Every
            // other ad gets the bundled fallback bitmap.
            if (evtavioSettings.backgroundModeEnabled && companionBannerUrl != null
            ) {
                loadImage(
                    context,
                    companionBannerUrl,
                    audioAd
                )
            } else {
                // This path also sets the fallback bitmap on HTML content and leaves backupBanner
                // as createCompanionBannerImage set it, unlike the empty-download case in
                // loadImage.
                audioAd.companionBanner?.image =
                    ContextCompat.getDrawable(context, R.drawable.fallback_banner_rectangle)
                        ?.toBitmap()
            }

            audioAds.add(audioAd)
        }

        amDebug.log("Ad request completed.")
        return Pair(AdRequestResult.FINISHED, audioAds)
    }

    /**
     * Mutates the companion banner of an already built ad instead of returning a bitmap. Failures
     * are logged and swallowed so one bad image cannot drop the whole ad list.
     */
    private suspend fun loadImage(
        context: Context,
        imageUrl: String,
        audioAd: InternalAudioAd
    ) {
        try {
            val byteArray: ByteArray? = imageDownloadService.downloadImage(imageUrl)

            // A missing or empty download switches to the fallback image and also marks the banner
            // as a backup.
            if (byteArray == null || byteArray.isEmpty()) {
                audioAd.companionBanner?.image = ContextCompat.getDrawable(
                    context,
                    R.drawable.fallback_banner_rectangle
                )?.toBitmap()
                audioAd.companionBanner?.backupBanner = true
            } else {
                // BitmapFactory returns null for bytes it cannot decode, which leaves the image
                // null without setting backupBanner.
                audioAd.companionBanner?.image =
                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            }
            amDebug.print("Ad request completed.")
        } catch (e: Exception) {
            // On any exception the banner keeps whatever image it already had, which for ads from
            // createAudioAd is none.
            amDebug.log("Error while loading the image.")
        }
    }

    /**
     * Routes a message to amDebug.log when debugOnly is true, otherwise to amDebug.print.
     */
    private fun logAdResult(debugOnly: Boolean, message: String) {
        if (debugOnly) {
            amDebug.log(message)
        } else {
            amDebug.print(message)
        }
    }

    /**
     * Only stores the ID, so a request already in flight keeps the ID it read when it started.
     */
    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        this.advertisingId = advertisingId
    }

    override suspend fun requestAd(
        context: Context,
        bannerSize: InternalBannerSize,
        adFormat: Placement,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment?
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Both values must be present before any network work starts. Missing either one returns
        // FAILED immediately and prints the setup hint.
        if (evtavioSettings.apiKey == null ||
            evtavioSettings.bundleId == null
        ) {
            amDebug.print("Can't request and play ad: API key or bundle ID is missing. Please ensure the initialize function is called.")

            return Pair(AdRequestResult.FAILED, null)
        }
        amDebug.log("Ad request started.")

        // The adFormat argument becomes the placement used for the request, the skip-button rule
        // and each resulting ad.
        return getAdsResponse(
            context,
            adFormat,
            bannerSize,
            isTestAds,
            isCached,
            adUnitId,
            moment
        )
    }
}
