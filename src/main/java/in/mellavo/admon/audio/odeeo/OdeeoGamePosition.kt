/*
 * Computes where and how large the audio ad icon appears for an ad unit of the network's SDK. The
 * inputs are the game id, the UI variant, the tablet flag and, on phones, the display cutout.
 * updateLogoPosition writes its result into the object's shared fields, and setLogoPosition
 * applies them right after, so the two must run in that order. The fields keep their last values
 * between calls.
 */
package `in`.mellavo.admon.audio.odeeo

import android.content.res.Resources
import android.os.Build

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData

import io.odeeo.sdk.AdPosition.IconPosition
import io.odeeo.sdk.AdUnit

import kotlin.math.roundToInt

object OdeeoGamePosition {

    /**
     * Null only before the first update. Every branch of updateLogoPosition assigns it, so the !!
     * in setLogoPosition holds once that has run.
     */
    private var position : IconPosition? = null
    private var xOffset = 0
    private var yOffset = 0
    private var size = 0

    private fun updateLogoPosition(gameId:Int, uiVariant:Int){
        val admonMediation = AdmonMediation.instance
        var isTabletDevice = admonMediation.admonConfig.getIsTablet()
        var deviceScreenHeight = admonMediation.admonConfig.deviceHeight
        var deviceScreenWidth = admonMediation.admonConfig.deviceWidth

        // Game 11 picks a layout by UI variant. Variant 2 centers left, 10 goes bottom right, and
        // any other variant, including the default 0, centers right. Other games get top left with
        // zero offsets.
        if(gameId==11) {
            xOffset = 0

            when(uiVariant){
                2 -> {
                    position = IconPosition.CenterLeft
                    // The offset is -60 on tablets and -20 on phones.
                    yOffset = if (isTabletDevice) -60 else -20
                }

                10 -> {
                    // bottom right, lifted above the display cutout's bottom inset on phones
                    position = IconPosition.BottomRight
                    if (isTabletDevice) {
                        yOffset = 10
                    } else {


                        // Stays 0 below Android Q, when there is no cutout, or if the lookup
                        // throws.
                        var iconYOffset = 0
                        try{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val cutout = AndroidData.context!!.windowManager.defaultDisplay.cutout
                                val displayMetrics = Resources.getSystem().displayMetrics
                                if (cutout != null) {
                                    // Converts the bottom safe inset from pixels to dp with the
                                    // system density: 80 px at density 2.0 gives 40.
                                    iconYOffset = (cutout.safeInsetBottom / displayMetrics.density).roundToInt()
                                }
                            }

                        }catch (e: Exception) {
                            println("mediation log: adsSdk: audioads:  error while setting position for audio ads")
                        }
                        yOffset = 10 + iconYOffset
                        // Keeps the larger of 15 and the computed value. With no cutout the value
                        // is 10, which is raised to 15; a 40 dp inset gives 50, which is kept.
                        yOffset = 15.coerceAtLeast(yOffset)


                    }
                }

                else -> {
                    position = IconPosition.CenterRight
                    yOffset = if (isTabletDevice) -60 else -20
                }

            }


        }else{
            position = IconPosition.TopLeft
            xOffset = 0
            yOffset = 0
        }

        // The size is 70 on phones and 90 on tablets, for every game and variant.
        size = 70
        if(isTabletDevice){
            size = 90
        }

    }

    fun setLogoPosition(adUnit: AdUnit, gameId:Int, uiVariant: Int){
        updateLogoPosition(gameId,uiVariant)

        adUnit.setIconPosition(position!!, xOffset, yOffset)
        adUnit.iconSize = size

    }

}
