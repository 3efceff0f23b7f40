package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.evtavio.sdk.R
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.EvtavioCompanionBanner
import com.evtavio.sdk.data.models.BannerContent
import com.evtavio.sdk.data.models.CompanionBanner
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.RewardedBannerAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.data.responses.AudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IPlaybackTrackerCallback
import com.evtavio.sdk.interfaces.managers.IUiManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.URLUtils

/**
 * Manages the user interface elements associated with ad playback. Handles initialization, display,
 * and manipulation of ad-related views such as buttons, progress bars, and banners.
 */
internal class UiManager(
    val context: Context,
    private val playbackManager: PlaybackManager,
    private val amDebug: IAMDebug,
    private val clickthroughManager: ClickthroughManager,
    private val adPauseManager: IAdPauseManager,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler,
    private val imageLoader: ImageLoader = ImageLoader(context,errorHandler)
) : IUiManager, IPlaybackTrackerCallback {


    override var onBannerDisplayed: MutableList<(CompanionBanner?, View?, InternalAudioAd?, View?, TextView?, ProgressBar?, Button?, ImageView?) -> Unit> = mutableListOf()
    /**
     * Also used to convert seconds to milliseconds in playAd.
     */
    private val milliToSeconds: Long = 1000
    /**
     * Progress bars count in units of 60 ms.
     */
    private val milliSecondsDivisor: Int = 60
    private val rectangleFallbackDrawable: Int = R.drawable.fallback_banner_rectangle
    private val leaderboardFallbackDrawable: Int = R.drawable.fallback_banner_leaderboard


    private var bannerLeaderBoard: ViewGroup? = null
    private var bannerRectangle: ViewGroup? = null

    private var bannerSize: InternalBannerSize = InternalBannerSize.NO_BANNER
    private var raiseVolumeButton: View? = null
    private var skipButton: View? = null
    private var stopButton: View? = null
    private var countdownText: TextView? = null
    private var adProgressBar: ProgressBar? = null

    private var adPlayingNotice: View? = null
    private var unmutePrompt: View? = null
    private var audioAd: InternalAudioAd? = null
    private var adUnitId: String? = null
    private val adIdPrefix = "{{AD_ID}}";
    private var infoIcon: ImageView? = null
    private var reportButton: Button? = null
    private var skippable: Boolean = false

    /**
     * Added before dividing by 1000, so 3800 ms left shows 4 rather than 3. The displayed second
     * only drops once less than 100 ms of it remains.
     */
    private val timeBuffer: Long = 900


    private var timerTotalDuration: Long = 0
    private var timerStartingPoint: Long = 0
    private var adCompleted: Boolean = false

    private var onPauseReasonAdded: Function1<PauseAdEnum, Unit> = {
        updateUnmutePrompt()
    }
    private var onPauseReasonRemoved: Function1<PauseAdEnum, Unit> = {
        updateUnmutePrompt()
    }
    /**
     * Sets bannerSize before playback starts, and onAdPlaybackStarted reads it to choose the
     * banner container.
     */
    private var onAdReadyToPlay: Function1<InternalAudioAd, Unit> = {
        updateUnmutePrompt()
        bannerSize = it.companionBanner?.bannerSize ?: InternalBannerSize.NO_BANNER
        if (it.showSkipBtn) setSkippableAdCountdownProgressAndText()
        else setRewardedAdCountdownProgressAndText(it)
    }
    var onAdPlaybackStarted: Function1<InternalAudioAd, Unit> = { audioAd ->
        stopButton?.visibility = View.GONE
        skipButton?.visibility = View.GONE

        when (bannerSize) {
            // Sizes other than these three get neither a banner nor a countdown.
            InternalBannerSize.NO_BANNER -> handleNoBanner()
            InternalBannerSize.MEDIUM_RECTANGLE -> handleBanner(audioAd,bannerRectangle,rectangleFallbackDrawable)
            InternalBannerSize.MOBILE_LEADERBOARD -> handleBanner(audioAd,bannerLeaderBoard,leaderboardFallbackDrawable)
            else -> {}
        }
    }

    private var onAdResume: () -> Unit = {
        hideUnmutePrompt()
    }

    init {
        playbackManager.onAdResume.add(onAdResume)
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        adPauseManager.onPauseReasonAdded.add(onPauseReasonAdded)
        adPauseManager.onPauseReasonRemoved.add(onPauseReasonRemoved)
        playbackManager.onAdReadyToPlay.add(onAdReadyToPlay)
    }

    /**
     * Clears the view references when no ad is set.
     */
    private fun clearAllViewElements() {
        // Only clears when no ad is stored. Report views and banner containers are not touched
        // here.
        if (audioAd==null) {
            skipButton = null
            adPlayingNotice = null
            raiseVolumeButton = null
            stopButton = null
            unmutePrompt = null
            countdownText = null
            adProgressBar = null
        }
    }

    /**
     * Calculates the countdown timer's remaining time based on current position and ad type.
     * @param currentPosition The current position of the ad playback.
     * @param contentDuration The total duration of the ad content.
     * @return Remaining time in the countdown.
     */
    private fun countDownTimerLong(currentPosition: Long?, contentDuration: Long): Long {
        // A null position yields zero remaining time.
        if (currentPosition == null) return 0
        // For rewarded ads this reduces to timerStartingPoint - currentPosition, floored at zero.
        // With a starting point of 20000 and a position of 5000 it gives 15000 ms. Skippable ads
        // count down to the end of the content instead.
        return if (skippable) contentDuration - currentPosition
        else ((timerTotalDuration - ((timerTotalDuration - timerStartingPoint) + currentPosition)).coerceAtLeast(
            0
        ))
    }

    /**
     * Handles the display and interaction of a banner based on its type (image or HTML).
     * @param audioAd The audio ad containing the banner.
     * @param bannerView The ViewGroup where the banner is displayed.
     * @param fallbackDrawable Resource ID for the fallback image.
     */
    private fun handleBanner(audioAd: InternalAudioAd, bannerView: ViewGroup?, fallbackDrawable: Int) {
        // The companion banner is expected to be present here; the cast fails otherwise
        val companionBanner = (audioAd.companionBanner as EvtavioCompanionBanner)
        // A banner already marked as backup skips loading and shows the fallback drawable.
        if (companionBanner.backupBanner == true) {
            showFallbackBanner(bannerView, fallbackDrawable)
        } else {
            loadBannerContent(
                companionBanner.content,
                bannerView,
                fallbackDrawable
            ) {
                notifyBannerDisplayed(
                    audioAd.companionBanner,
                    bannerView,
                    audioAd
                )
                handleReportAdButtonsVisibility()
            }
        }
        // The countdown is shown right away, whether or not the banner loads.
        showCountdownTimer()
    }

    /**
     * Creates a new ImageView with predefined settings.
     * @param fallbackDrawable Optional resource ID for the fallback image.
     * @return Configured ImageView instance.
     */
    private fun createImageView(fallbackDrawable: Int = 0) = ImageView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scaleType = ImageView.ScaleType.FIT_XY
        // Zero means no drawable is set here. For image banners the loader fills the view later.
        if (fallbackDrawable != 0) setImageResource(fallbackDrawable)
        // Not clickable, so taps fall through to the container's clickthrough listener.
        isClickable = false
    }

    /**
     * Creates and initializes a new WebView with predefined settings and security configurations.
     * @return Configured WebView instance.
     */
    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    private fun createWebView() = WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        settings.apply {

            javaScriptEnabled = true
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            useWideViewPort = true
            loadWithOverviewMode = true
            // textZoom and an initial scale of 100 keep the creative at its authored size
            // regardless of the system font setting. The wide viewport with overview mode fits the
            // page to the container width.
            textZoom = 100
            // Loading content and file URLs is disabled for the creative.
            allowContentAccess = false
            allowFileAccess = false
            domStorageEnabled = false
            setInitialScale(100)
        }

        webViewClient = CustomWebViewClient(clickthroughManager, context, adUnitId)
        // Returning true for ACTION_MOVE consumes drags, so the creative cannot be scrolled. Taps
        // are not consumed and still reach the page.
        setOnTouchListener { _, event -> event?.action == MotionEvent.ACTION_MOVE }
    }

    /**
     * Simple WebViewClient that handles ad clickthrough. The style property set in onPageFinished
     * is not a content security policy and restricts nothing.
     */
    private class CustomWebViewClient(
        val clickthroughManager: ClickthroughManager,
        val context: Context,
        val adUnitId: String?
    ) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            view?.loadUrl(
                """javascript:document.body.style.setProperty('content-security-policy', "default-src 'self' 'unsafe-inline'");"""
            )
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.url?.let { url ->
                clickthroughManager.clickThrough(
                    context,
                    url.toString(),
                    adUnitId
                )
            }

            // Always returning true keeps the WebView from navigating. Every link in the HTML
            // creative is routed to clickthroughManager, and a request without a URL is simply
            // dropped.
            return true
        }
    }

    /**
     * Handles visibility of report ad buttons.
     */
    private fun handleReportAdButtonsVisibility() {
        infoIcon?.let { toggleVisibility(it, true) }
        reportButton?.let { toggleVisibility(it, false) }
    }

    /**
     * Hides the unmute prompt and stop button.
     */
    private fun hideUnmutePrompt() {
        unmutePrompt?.visibility = View.GONE
        stopButton?.visibility = View.GONE
    }

    private fun handleNoBanner(){
        showAdPlayingNotice()
        showCountdownTimer()
    }

    /**
     * Initializes banner ad views based on their size.
     * @param bannerSize The size of the banner to initialize.
     * @param imageView The ViewGroup to be used for the banner.
     */
    private fun initializeBanners(bannerSize: InternalBannerSize, imageView: ViewGroup?) {
        // Only one of the two fields is set per call. Any size other than MOBILE_LEADERBOARD,
        // NO_BANNER included, goes to the rectangle. initializeUiElements nulls both first, so the
        // other stays null.
        if (bannerSize == InternalBannerSize.MOBILE_LEADERBOARD) {
            bannerLeaderBoard = imageView
        } else {
            bannerRectangle = imageView
        }
        bannerLeaderBoard?.isClickable = true
        bannerLeaderBoard?.visibility = View.GONE
        bannerRectangle?.isClickable = true
        // INVISIBLE keeps the rectangle's layout space while hidden, whereas the leaderboard
        // collapses with GONE.
        bannerRectangle?.visibility = View.INVISIBLE
    }

    private fun initializeReportAd(reportAdConfiguration: ReportAdConfiguration){

        infoIcon = reportAdConfiguration.infoIcon
        reportButton = reportAdConfiguration.reportAdButton
        // The toggle between info icon and report button is wired only when both views are
        // supplied.
        reportButton?.let {
            infoIcon?.let { infoIcon ->
                setupComponentInteractions(it, infoIcon)
            }
        }
    }

    /**
     * Initializes UI elements specific to rewarded banner ad configurations.
     * @param configuration Rewarded banner ad configuration.
     */
    private fun initializeRewardedBannerUiElements(configuration: RewardedBannerAdConfiguration) {
        countdownText = configuration.countdownConfiguration.countdownText
        initializeBanners(
            configuration.bannerConfiguration.bannerSize.toInternal(),
            configuration.bannerConfiguration.bannerContainer
        )
        adProgressBar = configuration.countdownConfiguration.timerFill
        unmutePrompt = configuration.unmutePrompt.unmutePrompt
        raiseVolumeButton = configuration.unmutePrompt.raiseVolumeButton
        stopButton = configuration.unmutePrompt.stopAdButton
        unmutePrompt?.visibility = View.GONE
        stopButton?.visibility = View.GONE
    }

    /**
     * Initializes UI elements specific to skippable banner ad configurations.
     * @param configuration Skippable banner ad configuration.
     */
    private fun initializeSkippableBannerUiElements(
        configuration: SkippableBannerAdConfiguration
    ) {
        countdownText = configuration.countdownConfiguration.countdownText
        initializeBanners(
            configuration.bannerConfiguration.bannerSize.toInternal(),
            configuration.bannerConfiguration.bannerContainer
        )
        adProgressBar = configuration.countdownConfiguration.timerFill
        skipButton = configuration.skipButton
        unmutePrompt?.visibility = View.GONE
        skipButton?.visibility = View.GONE
    }

    /**
     * Loads and displays banner content based on its type (image or HTML).
     */
    private fun loadBannerContent(
        content: BannerContent,
        container: ViewGroup?,
        fallbackDrawable: Int,
        onBannerShowSuccess: () -> Unit
    ) {
        // Once onAdPlaybackCompleted has run, nothing is added to the containers until
        // prepareForAd resets the flag.
        if (adCompleted) return
        // Clears the previous banner so views do not stack when content is loaded again.
        container?.removeAllViews()

        when (content) {
            is BannerContent.ImageContent -> loadImageBanner(
                content.imageUrl,
                container,
                fallbackDrawable,
                onBannerShowSuccess
            )

            is BannerContent.HtmlContent -> loadHtmlBanner(
                content.htmlString,
                container,
                onBannerShowSuccess
            )
        }
    }

    private fun loadHtmlBanner(htmlString: String, container: ViewGroup?, onBannerShowSuccess: () -> Unit) {
        val webView = createWebView().apply {
            loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null)
        }
        container?.apply {
            addView(webView)
            visibility = View.VISIBLE
        }
        // Unlike the image path, success is reported as soon as the WebView is attached, before
        // the page has loaded.
        onBannerShowSuccess()
    }

    private fun loadImageBanner(
        imageUrl: String?,
        container: ViewGroup?,
        fallbackDrawable: Int,
        onBannerShowSuccess: () -> Unit
    ) {
        val imageView = createImageView()

        container?.apply {
            addView(imageView)
            visibility = View.VISIBLE
        }

        imageLoader.downloadImage(
            url = imageUrl,
            imageView = imageView,
            fallbackDrawable = fallbackDrawable,
            {
                ((audioAd?.companionBanner) as? EvtavioCompanionBanner)?.apply {
                    // Marks the banner of the ad stored by playAd as a backup. A later
                    // handleBanner for that ad then goes straight to the fallback drawable.
                    backupBanner = true
                }
                showFallbackBanner(container, fallbackDrawable)
            },
            onBannerShowSuccess
        )
    }


    /**
     * Notifies all registered callbacks that a banner has been displayed.
     */
    private fun notifyBannerDisplayed(companionBanner: CompanionBanner?, view: View?, ad: InternalAudioAd?) {
        // Listeners receive the control views held at call time, any of which may be null.
        onBannerDisplayed.forEach {
            it.invoke(
                companionBanner,
                view,
                ad,
                skipButton,
                countdownText,
                adProgressBar,
                reportButton,
                infoIcon
            )
        }
    }

    /**
     * Initiates the ad reporting process by constructing a reporting URL and opening it.
     */
    private fun reportAd(){
        val adId = audioAd?.id
        // The report page opens only while both an ad id and an ad unit id are known.
        // String.replace substitutes every occurrence of the placeholder.
        if (adId != null && adUnitId != null) {
            val url = sessionRepository.adReportURL
            val finalUrl = url.replace(adIdPrefix,adId)
            URLUtils.openURL(context, finalUrl)
        }
    }

    /**
     * Sets click listeners for banner images to handle ad clickthrough.
     */
    private fun setBannerImageClickListener(clickThroughUrl: String?) {
        bannerLeaderBoard?.setOnClickListener {
            clickthroughManager.clickThrough(
                context,
                clickThroughUrl,
                adUnitId
            )
        }
        bannerRectangle?.setOnClickListener {
            clickthroughManager.clickThrough(
                context,
                clickThroughUrl,
                adUnitId
            )
        }
    }

    /**
     * Updates progress bar and countdown text based on current playback position.
     */
    @SuppressLint("SetTextI18n")
    private fun setProgressBar(currentPosition: Long, contentDuration: Long) {
        try {
            val timeUntilSkipAppears = sessionRepository.timeUntilSkipAppears
            val countDownTime = countDownTimerLong(currentPosition, contentDuration)

            if (skippable) {
                // This reduces to timeUntilSkipAppears - currentPosition + timeBuffer. With 5000
                // ms until skip and position 1200, that is 4700, which is shown as "4".
                val countdownValue =
                    countDownTime - (contentDuration - timeUntilSkipAppears) + timeBuffer
                countdownText?.text = (countdownValue / milliToSeconds).toString()
                // The bar counts in 60 ms units. With 5000 ms until skip, max is 83, and at
                // position 1200 progress is 83 - 20 = 63. Each term is truncated before
                // subtracting.
                adProgressBar?.max = (timeUntilSkipAppears / milliSecondsDivisor).toInt()
                adProgressBar?.progress =
                    ((timeUntilSkipAppears / milliSecondsDivisor) - (currentPosition / milliSecondsDivisor)).toInt()
            } else {
                // With 15000 ms left, this shows (15000 + 900) / 1000 = 15.
                val countdownValue = (countDownTime + timeBuffer) / milliToSeconds
                countdownText?.text = countdownValue.toInt().toString()
                // A 30 s total with a 20 s starting point is stored as 30000 and 20000 ms. That
                // gives max 500, and at position 5000 progress is 333 - 83 = 250.
                adProgressBar?.max = (timerTotalDuration / milliSecondsDivisor).toInt()
                adProgressBar?.progress =
                    ((timerStartingPoint / milliSecondsDivisor) - (currentPosition / milliSecondsDivisor)).toInt()
            }
        } catch (error: Exception) {
            // Failures are recorded and logged here rather than thrown, so later timer ticks still
            // reach this method.
            val finalError = UnknownError(message = "UiManager: Failed to update progress bar: ${error.message}")
            errorHandler.recordError(finalError, audioAd?.id)
            amDebug.log("Failed to update progressbar: ${error.message}")
        }
    }

    /**
     * Configures countdown text for rewarded ads.
     */
    @SuppressLint("SetTextI18n")
    private fun setRewardedAdCountdownProgressAndText(audioAd: AudioAd) {
        // Any fractional part of the duration is dropped.
        countdownText?.text = audioAd.duration.toInt().toString()
    }

    /**
     * Sets up the click listener for the skip button.
     */
    private fun setSkipButtonClickListener() {
        skipButton?.setOnClickListener {
            playbackManager.skipAd()
        }
    }

    /**
     * Configures countdown text and progress bar for skippable ads.
     */
    @SuppressLint("SetTextI18n")
    private fun setSkippableAdCountdownProgressAndText() {
        val timeUntilSkipAppears = sessionRepository.timeUntilSkipAppears
        // Starts with a full bar and truncated whole seconds. For example, 5000 ms shows "5" with
        // max and progress both 83.
        countdownText?.text = (timeUntilSkipAppears / milliToSeconds).toString()
        adProgressBar?.max = (timeUntilSkipAppears / milliSecondsDivisor).toInt()
        adProgressBar?.progress = (timeUntilSkipAppears / milliSecondsDivisor).toInt()
    }

    /**
     * Sets up the click listener for the stop ad button.
     */
    private fun setStopButtonClickListener() {
        stopButton?.setOnClickListener {
            playbackManager.cancelAd()
        }
    }

    /**
     * Sets up the click listener for the raise volume button.
     */
    private fun setTurnUpVolumeClickListener() {
        raiseVolumeButton?.setOnClickListener {
            volumeService.setMinVolume()
        }
    }

    /**
     * Configures interaction between info icon and report button.
     */
    private fun setupComponentInteractions(reportButton: Button, infoIcon: ImageView) {
        infoIcon.setOnClickListener {
            toggleVisibility(infoIcon, false)
            toggleVisibility(reportButton, true)
        }

        reportButton.setOnClickListener {
            reportAd()
            toggleVisibility(reportButton, false)
            toggleVisibility(infoIcon, true)
        }
    }

    /**
     * Makes the ad playing notice visible.
     */
    private fun showAdPlayingNotice() {
        adPlayingNotice?.visibility = View.VISIBLE
    }

    /**
     * Shows countdown timer elements.
     */
    private fun showCountdownTimer() {
        countdownText?.visibility = View.VISIBLE
        adProgressBar?.visibility = View.VISIBLE
    }

    /**
     * Displays fallback banner image when main content fails to load.
     */
    private fun showFallbackBanner(container: ViewGroup?, fallbackDrawable: Int) {
        // This is also reached from the image loader's failure callback, which can arrive after
        // completion. The flag keeps the fallback from reappearing.
        if (adCompleted) return
        container?.apply {
            removeAllViews()
            addView(createImageView(fallbackDrawable))
            visibility = View.VISIBLE
            // Clears the clickability that setOnClickListener turned on, so taps on the fallback
            // banner do not trigger the clickthrough.
            isClickable = false
            handleReportAdButtonsVisibility()
        }
        // Listeners are notified even when the container is null.
        notifyBannerDisplayed(audioAd?.companionBanner,container,audioAd)
    }

    /**
     * Makes the unmute prompt visible, and the stop button when an ad is set.
     */
    private fun showUnmutePrompt() {
        unmutePrompt?.visibility = View.VISIBLE
        // The stop button appears with the prompt only while this class holds an ad to stop.
        if (audioAd != null) {
            stopButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Toggles the visibility of a view to either visible or gone.
     */
    private fun toggleVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Updates various UI elements based on the current playback position.
     * Handles visibility and updates for banner, progress indicators, and skip button.
     */
    private fun updateBannerUiViews(currentPosition: Long?, contentDuration: Long) {
        // Timer ticks without a position change nothing.
        if (currentPosition != null) {
            val countDown = countDownTimerLong(currentPosition, contentDuration)

            // Skippable ads wait "timeUntilSkipAppears" before allowing the user to skip the ad.
            if (skippable) {
                // For skippable ads this is equivalent to currentPosition < timeUntilSkipAppears.
                if (countDown - (contentDuration - sessionRepository.timeUntilSkipAppears) > 0) {
                    setProgressBar(currentPosition, contentDuration)
                } else {
                    // The GONE check makes this switch happen once. Later ticks past the skip
                    // point change nothing.
                    if (skipButton?.visibility == View.GONE) {
                        skipButton?.visibility = View.VISIBLE
                        unmutePrompt?.visibility = View.GONE
                        adProgressBar?.visibility = View.GONE
                        countdownText?.visibility = View.GONE
                    }
                }
            } else {
                setProgressBar(currentPosition, contentDuration)
            }

        }
    }

    /**
     * Updates the unmute prompt's visibility based on current playback state.
     */
    private fun updateUnmutePrompt() {
        // Order matters: with no ad or a skippable placement, the prompt stays hidden even when
        // volume was lowered. This reads the playback manager's ad, not the one stored by playAd.
        if (playbackManager.audioAd == null) {
            hideUnmutePrompt()
        } else if (playbackManager.audioAd?.placement == Placement.SKIPPABLE) {
            hideUnmutePrompt()
        } else if (adPauseManager.hasPauseReason(PauseAdEnum.PhoneVolumeLowered)) {
            showUnmutePrompt()
        } else {
            hideUnmutePrompt()
        }
    }

    /**
     * Initializes UI elements based on the provided ad configuration.
     */
    override fun initializeUiElements(
        context: Context,
        configuration: AdConfiguration?
    ) {
        bannerLeaderBoard = null
        bannerRectangle = null

        // Clear previous views
        clearAllViewElements()

        // Initialize views based on the config type
        when (configuration) {
            is SkippableBannerAdConfiguration -> initializeSkippableBannerUiElements(configuration)
            is RewardedBannerAdConfiguration -> initializeRewardedBannerUiElements(configuration)
            else -> throw IllegalArgumentException("Unsupported ad configuration type: $configuration")
        }
        // This cannot fail, because a null configuration reaches the else branch above and throws
        // first.
        initializeReportAd(configuration!!.reportAdConfiguration)
    }


    /**
     * Handles cleanup after ad playback completes, hiding all ad UI elements.
     */
    fun onAdPlaybackCompleted(){

        // The flag is set and pending image work cancelled before anything is hidden, so late
        // loader callbacks cannot show a banner again.
        adCompleted = true

        imageLoader.cancelPendingOperations()

        // Clearing the ad lets clearAllViewElements drop stale views on the next prepareForAd. It
        // also keeps showUnmutePrompt from showing the stop button and makes reportAd do nothing.
        audioAd = null
        adUnitId = null

        unmutePrompt?.visibility = View.GONE
        // INVISIBLE keeps the notice's layout space, unlike the other elements.
        adPlayingNotice?.visibility = View.INVISIBLE
        countdownText?.visibility = View.GONE
        adProgressBar?.visibility = View.GONE
        skipButton?.visibility = View.GONE
        bannerLeaderBoard?.visibility = View.GONE
        bannerRectangle?.visibility = View.GONE
        stopButton?.visibility = View.GONE
        reportButton?.visibility = View.GONE
        infoIcon?.visibility = View.GONE
    }

    override fun onPostPlaybackTimer(currentPosition: Long?, contentDuration: Long) {
        updateBannerUiViews(currentPosition, contentDuration)
    }

    /**
     * Stores the ad and its timer values and sets up the banner click listeners.
     */
    fun playAd(audioAd: InternalAudioAd?, timerTotalDuration: Long, timerStartingPoint: Long) {
        this.audioAd = audioAd
        val clickThroughUrl = audioAd?.companionBanner?.clickThroughUrl
        setBannerImageClickListener(clickThroughUrl)

        bannerSize = audioAd?.companionBanner?.bannerSize ?: InternalBannerSize.NO_BANNER

        skippable = audioAd?.showSkipBtn ?: false
        // Timer values arrive in seconds and are stored in milliseconds to match currentPosition,
        // so 30 becomes 30000.
        this.timerTotalDuration = timerTotalDuration * milliToSeconds
        this.timerStartingPoint = timerStartingPoint * milliToSeconds
    }

    /**
     * Prepares the UI for ad playback by initializing views and setting up interactions.
     */
    fun prepareForAd(configuration: AdConfiguration?, adUnitId: String){
        // Any exception, including an unsupported configuration, is recorded with code 600. The
        // click listeners and adUnitId are then left unset for this ad.
        try {
            // Reset before the views are set up, so banner loading for the new ad is not blocked
            // by the previous ad's completion.
            adCompleted = false
            initializeUiElements(
                context,
                configuration
            )
            setTurnUpVolumeClickListener()
            setSkipButtonClickListener()
            setStopButtonClickListener()
            this.adUnitId = adUnitId
        } catch (e: Exception) {
            amDebug.log("Failed to setup UI elements due to an invalid configuration.")
            val error = UnknownError(600, "Failed to setup UI elements: ${e.message}")
            errorHandler.recordError(error, audioAd?.id)
        }
    }

    /**
     * Removes all registered callbacks.
     */
    fun unsubscribeCallbacks() {
        // Removal matches the lambda instances registered in init. These fields must stay
        // unchanged for unsubscribing to take effect.
        playbackManager.onAdResume.remove(onAdResume)
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        adPauseManager.onPauseReasonAdded.remove(onPauseReasonAdded)
        adPauseManager.onPauseReasonRemoved.remove(onPauseReasonRemoved)
        playbackManager.onAdReadyToPlay.remove(onAdReadyToPlay)
    }
}
