package com.draratix.android.sdk.activity

import android.view.View
import app.activity.CountdownTimerStarter
import app.core.ViewUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import seltanex.header.NavigationPresenter
import seltanex.header.SeltaNexHeaderPresenter

/**
 * The controller of a web-traffic ad: pages shown one after another under a header with a page
 * count, a countdown and close/next/finish buttons, and a footer.
 */
abstract class DraraTixSeltaNexViewController : DraraTixBaseViewController() {
    abstract val seltaNexHeaderPresenter: SeltaNexHeaderPresenter
    /** The back and forward controls. */
    abstract val navigationPresenter: NavigationPresenter
    abstract val viewConfig: ViewConfig
    abstract val footerPresenter: FooterPresenter

    /** Seconds left on the countdown. */
    var countdownRemaining = 0
    var countdownJob: Job? = null
    var seltaNexMinTimeComplete = false
    /** Set once the web view is in place and may load pages. */
    var ready = false

    /** Shows the seconds left in the header's countdown. */
    fun updateTimerView() {
        seltaNexHeaderPresenter.view.showCountDown(String.format(seltaNexHeaderPresenter.uiModel.countDownText, countdownRemaining))
    }

    /** Runs the countdown for [seconds] more seconds. */
    fun resumeCountdown(seconds: Int) {
        countdownJob = null
        CountdownTimerStarter(seconds, this).run(scope)
    }

    /** Whether the header's close button shows. */
    fun setCloseButtonVisible(showClose: Boolean) {
        if (showClose) {
            seltaNexHeaderPresenter.view.showCloseButton(ViewUtils.parseHexColor(seltaNexHeaderPresenter.uiModel.closeButtonColor))
        } else {
            seltaNexHeaderPresenter.view.hideCloseButton()
        }
    }

    abstract suspend fun loadPage(url: String)

    class ViewConfig(val footerSettings: FooterSettings)

    class FooterSettings(val showFooter: Boolean)

    class FooterPresenter(val footerView: FooterView)

    class FooterView(val view: View) {
        fun setVisible(visible: Boolean) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /** Waits until [host]'s web view may load pages. */
        suspend fun waitUntilReady(host: DraraTixSeltaNexViewController) {
            while (!host.ready) {
                delay(50)
            }
        }
    }
}
