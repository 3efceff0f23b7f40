/*
 * The calls a header presenter makes on its view. Each element is shown by one call that carries
 * its text, colours and sizes, and hidden by a separate call. The page count takes its total in
 * one call and the current index in another.
 */
package seltanex.header

/** The header of a web-traffic ad: title, page count, countdown, spinner, close/next/finish buttons. */
interface SeltaNexHeaderView {
    fun setPresenter(presenter: SeltaNexHeaderContract)
    fun setBackgroundColor(color: Int)
    fun setMinHeight(minHeight: Int)
    fun setTitleText(text: String)
    fun setPageCount(pageCount: Int, color: Int)
    fun setPageCountState(pageIndex: Int, color: Int)
    fun hidePageCount()
    fun showCountDown(text: String)
    fun hideCountDown()
    fun showCloseButton(color: Int)
    fun hideCloseButton()
    fun showNextButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int)
    fun hideNextButton()
    fun showFinishButton(text: String, color: Int, textColor: Int, minWidth: Int, minHeight: Int)
    fun hideFinishButton()
    fun showProgressSpinner(color: Int)
    fun showProgressSpinner()
    fun hideProgressSpinner()
}
