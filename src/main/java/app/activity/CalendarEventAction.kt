/*
 * Passes the event data string to the view controller's presenter, unparsed, to create a calendar
 * event.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController

class CalendarEventAction(
    private val viewController: DraraTixBaseViewController,
    private val eventData: String
) {
    operator fun invoke() {
        viewController.presenter.createCalendarEvent(eventData)
    }
}
