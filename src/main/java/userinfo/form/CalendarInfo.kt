/*
 * Holds a calendar's key, version, source and its day and month count arrays.
 */
package userinfo.form

class CalendarInfo(
    val key: String?,
    val version: Short,
    val source: String?,
    val daysInWeek: ShortArray,
    val daysInMonth: ShortArray,
    val daysInYear: ShortArray,
    weeksInMonth: ShortArray,
    val monthsInYear: ShortArray
)
