package summary

/**
 * States and events SummaryViewModel posts to SummaryActivity.
 */
sealed class SummaryState {

    sealed class DaysState : SummaryState() {
        /** flag: the itinerary hides day numbers (passed on to the rows and the daily screen). */
        data class DaysLoaded(val days: List<SummaryDay>, val flag: Boolean) : DaysState()
        data class DaysError(val error: Throwable) : DaysState()
    }

    sealed class TitleState : SummaryState() {
        data class TitleLoaded(val title: String) : TitleState()
        data class TitleError(val error: Throwable) : TitleState()
    }

    sealed class NavigationEvent : SummaryState() {
        data class OpenDay(val day: SummaryDay, val flag: Boolean) : NavigationEvent()
    }
}
