/*
 * Asks the presenter's view to create the calendar event, if a view exists.
 */
package app.draratix.overlay

internal class CreateCalendarEventCoroutine(
    private val presenter: BrowserPresenter,
    private val event: String
) {
    suspend operator fun invoke() {
        presenter.view?.createCalendarEvent(event)
    }
}
