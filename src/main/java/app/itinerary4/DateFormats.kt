/*
 * Named Joda-Time patterns for printing file-name timestamps, weekday headings, 12- and 24-hour
 * times, and dates.
 */
package app.itinerary4

// Every access builds a new formatter.
object DateFormats {

  val fileTimestampFormat get() = dateTimeFormatter("yyyyMMdd_HHmmss")

  val weekdayDayMonthFormat get() = dateTimeFormatter("EEE dd MMMM")

  val weekdayFullDateFormat get() = dateTimeFormatter("EEE dd MMMM yyyy")

  /**
   * h:mm has no AM/PM marker, so it is paired with amPmFormat; 14:05 prints as 2:05 plus the
   * halfday text.
   */
  val time12hFormat get() = dateTimeFormatter("h:mm")

  val amPmFormat get() = dateTimeFormatter("a")

  val time24hFormat get() = dateTimeFormatter("HH:mm")

  val shortDateFormat get() = dateTimeFormatter("dd-MM-yyyy")

  val longDateFormat get() = dateTimeFormatter("dd MMMM yyyy")

  val isoDateFormat get() = dateTimeFormatter("yyyy-MM-dd")

}
