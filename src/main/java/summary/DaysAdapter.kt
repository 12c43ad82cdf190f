/*
 * Shows the summary screen's trip days as rows and passes a tap on a row to the view model's
 * openDay, together with the hide flag. showDays replaces both the list and the flag and redraws
 * every row. Each bind reads both, so the rows and their tap targets match the last call.
 */
package summary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import galsatia.pgs.com.galsatia.features.summary.SummaryViewModel

/**
 * List of trip days on the summary screen; a tap opens the day through the view model.
 */
class DaysAdapter(private val viewModel: SummaryViewModel) : RecyclerView.Adapter<DaysAdapter.DayHolder>() {

    private var days: List<SummaryDay> = emptyList()
    private var hideDays: Boolean = false

    fun showDays(days: List<SummaryDay>, hideDays: Boolean) {
        this.days = days
        this.hideDays = hideDays
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder =
        DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_summary_day, parent, false))

    override fun getItemCount(): Int = days.size

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val day = days[position]
        val dayNumber = day.dayNumber
        // The number is hidden when the itinerary hides day numbers or the day has none. A null
        // number is still formatted as 0 on the next line, so the view always has text even while
        // it is gone.
        holder.day.visibility = if (hideDays || dayNumber == null) View.GONE else View.VISIBLE
        holder.day.text = holder.itemView.context.getString(R.string.summary_day_number, dayNumber ?: 0)
        holder.date.text = day.date
        holder.headline.text = day.headline.orEmpty()
        holder.itemView.setOnClickListener { viewModel.openDay(day, hideDays) }
    }

    class DayHolder(view: View) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.summaryDayNumber)
        val date: TextView = view.findViewById(R.id.summaryDayDate)
        val headline: TextView = view.findViewById(R.id.summaryDayHeadline)
    }
}
