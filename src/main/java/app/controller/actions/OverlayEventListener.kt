/*
 * Declares the overlay callbacks a listener can receive. Only setBackButtonEnabled and
 * setForwardButtonEnabled must be implemented. Every other method has an empty default body, so an
 * implementer overrides just the events it handles and the rest are ignored. Each method carries
 * the RetainMethodSignature annotation.
 */
package app.controller.actions

import com.draratix.android.sdk.annotation.RetainMethodSignature

internal interface OverlayEventListener {
    @RetainMethodSignature
    fun setBackButtonEnabled(enabled: Boolean)

    @RetainMethodSignature
    fun loadThankYouPage(url: String) {}

    @RetainMethodSignature
    fun setForwardButtonEnabled(enabled: Boolean)

    @RetainMethodSignature
    fun loadSeltaNexPage(url: String, expiresTimeInMsec: Int, container: String?) {}

    @RetainMethodSignature
    fun showSeltaNexHeader(timerVisibleTime: Int) {}

    @RetainMethodSignature
    fun startCountDownTimer(countDownTime: Int) {}

    @RetainMethodSignature
    fun pauseCountDownTimer() {}

    @RetainMethodSignature
    fun resumeCountDownTimer() {}

    @RetainMethodSignature
    fun showFinishButton() {}

    @RetainMethodSignature
    fun showNextButton() {}

    @RetainMethodSignature
    fun skipThankYouPage(skip: Boolean) {}
}
