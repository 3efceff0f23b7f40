/*
 * Wraps the Evtavio plugin singleton for one skippable banner placement. Availability, playing
 * state and stopping are read straight from the plugin. Showing inflates a full-screen banner
 * layout on the UI thread, passes its timer, skip label and ad container to the plugin inside a
 * skippable configuration, and plays the ad. Loading creates nothing and reports success.
 * bannerView keeps the last inserted layout so the next show can remove it first.
 */
package `in`.mellavo.admon.audio.evtaVioAds.skippableAds

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import android.view.ViewGroup

import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition
import `in`.mellavo.admon.model.adUnitModel.AdUnit

class EvtaVioSkippableModel(
    private val evtaVioSkippableController: EvtaVioSkippableController,
    evtaVio: EvtaVioAds,
    private val adUnitName: String
) {

    /**
     * Holds the last inflated banner layout; it is null until the first show.
     */
    private var bannerView: View? = null


    fun forceCloseAd() {
        // The plugin call takes no placement or unit, so it is not scoped to this model.
        EvtavioPlugin.getInstance().stopAd()
    }

    fun isAudioAdAvailable(): Boolean {
        // Checks the same placement string that showAudioAd plays, so the two strings must stay
        // equal.
        return EvtavioPlugin.getInstance()
            .isAdAvailable("skippable_320x50")
    }

    fun isAudioPlaying(): Boolean {
        return EvtavioPlugin.getInstance().adStatus == AdStatus.PLAYING
    }

    fun loadAudioAd(adUnit: AdUnit) : Boolean{
        // Always returns true; the adUnit is only logged.
        println("mediation log: adsSdk: audioads:  EvtaVioSkippableModel" + ".andoroid: no need to create adunit so returning true " + adUnit.name)
        return true
    }

    fun showAudioAd(uiVariant: Int): Boolean {
        // Throws if no Activity has been stored, before any UI work is posted, and the caller's
        // catch handles it.
        val context: Activity = AndroidData.context!!
        val pb = ProgressBar(context)
        val bannerSize = BannerSize.MOBILE_LEADERBOARD
        // This block runs later on the UI thread, so the true returned below means only that the
        // work was posted, not that the ad played. Errors inside the block are logged, not
        // returned.
        context.runOnUiThread {
            try {

                // Applied before EvtaVioGamePosition's layout and ids are read below.
                AdmonMediation.instance.admonConfig.setEvtaVioUiConfig(uiVariant)

                val evtaVioGamePosition = EvtaVioGamePosition
                val bannerUi = context.getLayoutInflater().inflate(evtaVioGamePosition.evtaVioBannerUi, null)
                (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
                bannerView = bannerUi
                context.addContentView(
                    bannerUi,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // These ids are looked up in the layout above, so they must resolve within it.
                val mSkippable: TextView = bannerUi.findViewById<TextView>(evtaVioGamePosition.adSkip)!!
                // A missing id throws here and lands in the catch after the layout has already
                // been added to the screen.
                val timer: TextView = bannerUi.findViewById<TextView>(evtaVioGamePosition.adTimerRectangle)!!
                val adContainer: ViewGroup = bannerUi.findViewById<ViewGroup>(evtaVioGamePosition.adRectangle)!!
                val adThumbnail: ImageView = ImageView(context)
                val reportButton: Button = Button(context)
                val configuration = SkippableBannerAdConfiguration(
                    BannerConfiguration(bannerSize, adContainer),
                    CountdownConfiguration(timer, pb),
                    ReportAdConfiguration(adThumbnail , reportButton),
                    mSkippable
                )
                EvtavioPlugin.getInstance().playAd(configuration
                    , "skippable_320x50"
                    , Moment("0-1-0", null))
            }catch (e: Exception){
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }
        return true
    }

}
