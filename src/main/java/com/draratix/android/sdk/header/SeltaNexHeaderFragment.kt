/*
 * Builds a horizontal header bar in code that a presenter drives through SeltaNexHeaderView. Each
 * show call fills in one child view and reveals it, and each hide call sets that view to GONE. The
 * close, next and finish buttons forward taps to navigation, which stays null until a caller
 * assigns it, so earlier taps do nothing. Sizes arrive in dp and are scaled by the screen density.
 * The page counter needs setPageCount to store the total before setPageCountState renders a
 * position.
 */
package com.draratix.android.sdk.header

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import seltanex.header.NavigationPresenter
import seltanex.header.SeltaNexHeaderContract
import seltanex.header.SeltaNexHeaderView

/** The header bar of a web-traffic ad, built in code; its buttons report to [navigation]. */
class SeltaNexHeaderFragment(context: Context) : LinearLayout(context), SeltaNexHeaderView {
    /**
     * Assigned only through setPresenter; the private setter keeps other code from replacing it.
     */
    var headerPresenter: SeltaNexHeaderContract? = null
        private set
    var navigation: NavigationPresenter? = null
    val titleView = TextView(context)
    val pageCountView = TextView(context)
    val countDownView = TextView(context)
    val spinner = ProgressBar(context)
    val closeButton = Button(context).apply { text = "X"; setOnClickListener { navigation?.didTapClose() } }
    val nextButton = Button(context).apply { setOnClickListener { navigation?.didTapNext() } }
    val finishButton = Button(context).apply { setOnClickListener { navigation?.didTapFinish() } }
    /**
     * Total stored by setPageCount; it starts at 0, so a position shown before that reads as n/0.
     */
    private var pageCount = 0

    init {
        orientation = HORIZONTAL
        // Every child starts hidden and is added in this left-to-right order, so only the views
        // the presenter shows take up space.
        for (view in listOf(closeButton, titleView, pageCountView, countDownView, spinner, nextButton, finishButton)) {
            view.visibility = View.GONE
            addView(view)
        }
        // The title is the only view visible before any presenter call.
        titleView.visibility = View.VISIBLE
    }

    override fun setPresenter(presenter: SeltaNexHeaderContract) {
        headerPresenter = presenter
    }

    override fun setMinHeight(minHeight: Int) {
        // minHeight is in dp; for example, 48 at density 2.0 gives 96 pixels, with toInt
        // truncating any fraction.
        minimumHeight = (minHeight * resources.displayMetrics.density).toInt()
    }

    override fun setTitleText(text: String) {
        // The text is parsed as HTML, so markup in the title is rendered and entities are decoded.
        titleView.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    }

    override fun setPageCount(pageCount: Int, color: Int) {
        this.pageCount = pageCount
        pageCountView.setTextColor(color)
    }

    override fun setPageCountState(pageIndex: Int, color: Int) {
        // pageIndex is zero-based: index 2 of 5 pages reads 3/5.
        pageCountView.text = "${pageIndex + 1}/$pageCount"
        pageCountView.setTextColor(color)
        pageCountView.visibility = View.VISIBLE
    }

    override fun hidePageCount() {
        pageCountView.visibility = View.GONE
    }

    override fun showCountDown(text: String) {
        countDownView.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        countDownView.visibility = View.VISIBLE
    }

    override fun hideCountDown() {
        countDownView.visibility = View.GONE
    }

    override fun showCloseButton(color: Int) {
        closeButton.setTextColor(color)
        closeButton.visibility = View.VISIBLE
    }

    override fun hideCloseButton() {
        closeButton.visibility = View.GONE
    }

    override fun showNextButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int) {
        // This method receives height before width but passes them on in the helper's
        // width-then-height order.
        showButton(nextButton, text, color, chevronColor, minWidth, minHeight)
    }

    override fun hideNextButton() {
        nextButton.visibility = View.GONE
    }

    override fun showFinishButton(text: String, color: Int, textColor: Int, minWidth: Int, minHeight: Int) {
        showButton(finishButton, text, color, textColor, minWidth, minHeight)
    }

    override fun hideFinishButton() {
        finishButton.visibility = View.GONE
    }

    override fun showProgressSpinner(color: Int) {
        // The tint applies only when the spinner has an indeterminate drawable; the spinner is
        // shown either way.
        spinner.indeterminateDrawable?.setTint(color)
        showProgressSpinner()
    }

    override fun showProgressSpinner() {
        spinner.visibility = View.VISIBLE
    }

    override fun hideProgressSpinner() {
        spinner.visibility = View.GONE
    }

    private fun showButton(button: Button, text: String, color: Int, textColor: Int, minWidth: Int, minHeight: Int) {
        val density = resources.displayMetrics.density
        button.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        button.setBackgroundColor(color)
        // A text color of 0 falls back to white, so 0 cannot select transparent text.
        button.setTextColor(if (textColor == 0) Color.WHITE else textColor)
        button.minWidth = (minWidth * density).toInt()
        button.minHeight = (minHeight * density).toInt()
        button.visibility = View.VISIBLE
    }
}
