package calendar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import org.json.JSONObject

/**
 * Opens the device's calendar with a new event from the JS core's event data (summary,
 * description, location, start and end in ms since the epoch).
 */
class CalendarEventController {
    fun createEvent(context: Context, calendarEventData: String): Boolean {
        return try {
            val event = JSONObject(calendarEventData)
            val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.optString("summary"))
                .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("description"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.optLong("start"))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.optLong("end"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: JSONException) {
            DraraTixLog.e("Invalid calendar event: ${e.message}")
            false
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.e("No calendar to add the event to")
            false
        }
    }
}
