package summary

/**
 * One row of the summary screen: a trip day. date is the day's date text in the same format as
 * DailyViewModel.dateText, so the daily screen can find the day by it.
 */
data class SummaryDay(
    val dayNumber: Int?,
    val date: String,
    val headline: String?
)
