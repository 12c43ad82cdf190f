/*
 * Binds a list of Flight rows into RecyclerView items showing flight code, cities, dates and
 * times. For each row it derives timings with toFlightTimings. It uses an accent palette when
 * departure is under 48 hours away and a white palette otherwise. It then builds departure and
 * arrival time text from FlightTextFormatter models and recolors times whose prefix is the
 * estimated string. Taps go to the ElementListener. The owner replaces the public flights list and
 * must call notifyDataSetChanged itself.
 */
package app.flights3

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.flights.toFlightTimings
import com.appex.oliverstravels.R
import app.flights.FlightTextFormatter
import androidx.core.content.ContextCompat
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

class FlightsAdapter(var flights: List<Flight>, private val flightsAdapterElementListener: ElementListener) : RecyclerView.Adapter<FlightsAdapter.FlightViewHolder>() {

    /**
     * The suppression covers the flight number built by string concatenation.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FlightViewHolder, position: Int) {
        val context = holder.rootView.context
        val colorWhite = ContextCompat.getColor(context, android.R.color.white)
        val colorPrimary = ContextCompat.getColor(context, R.color.accent_color)
        val colorBlack = ContextCompat.getColor(context, android.R.color.black)
        val flight = flights[position]
        val flightTimings = flight.toFlightTimings()

        // Holders are recycled, so each branch sets every color, image and background that the
        // other branch sets. A view left out of one branch would keep the previous row's palette.
        if (flightTimings.isFlightDepartureInLessThan48h) {
            holder.rootView.setBackgroundColor(colorPrimary)
            holder.arrivalDateText.setTextColor(colorWhite)
            holder.departureDateText.setTextColor(colorWhite)
            holder.departureTimeText.setTextColor(colorWhite)
            holder.arrivalTimeText.setTextColor(colorWhite)
            holder.departureTimeText.setTextColor(colorWhite)
            holder.planeImage.setImageResource(R.drawable.ic_flights_plane_white)
            holder.flightNumberText.background = ContextCompat.getDrawable(holder.flightNumberText.context, R.drawable.shape_flight_item_code_background_white)
            holder.flightNumberText.setTextColor(colorBlack)
            holder.departureCityText.setTextColor(colorWhite)
            holder.arrivalCityText.setTextColor(colorWhite)
        } else {
            holder.rootView.setBackgroundColor(colorWhite)
            holder.arrivalDateText.setTextColor(colorBlack)
            holder.departureDateText.setTextColor(colorBlack)
            holder.planeImage.setImageResource(R.drawable.ic_flights_plane_black)
            holder.flightNumberText.background = ContextCompat.getDrawable(holder.flightNumberText.context, R.drawable.shape_flight_item_code_background_accent)
            holder.flightNumberText.setTextColor(colorWhite)
            holder.departureCityText.setTextColor(colorBlack)
            holder.arrivalCityText.setTextColor(colorBlack)
            holder.arrivalTimeText.setTextColor(colorBlack)
            holder.departureTimeText.setTextColor(colorBlack)
        }

        // Only the non-empty parts are joined, with single spaces. For example, a null prefix,
        // time "10:30" and suffix "X" give "10:30 X", and all three present give "prefix 10:30 X".
        val departureTimeTextModel = FlightTextFormatter.getDepartureTimeText(context, flight)
        if (departureTimeTextModel.prefix.isNullOrEmpty() && departureTimeTextModel.suffix.isNullOrEmpty()) {
            holder.departureTimeText.text = departureTimeTextModel.time
        } else if (departureTimeTextModel.prefix.isNullOrEmpty()) {
            val textToDisplay = "${departureTimeTextModel.time} ${departureTimeTextModel.suffix}"
            holder.departureTimeText.text = textToDisplay
        } else if (departureTimeTextModel.suffix.isNullOrEmpty()) {
            val textToDisplay = "${departureTimeTextModel.prefix} ${departureTimeTextModel.time}"
            holder.departureTimeText.text = textToDisplay
        } else {
            val textToDisplay = "${departureTimeTextModel.prefix} ${departureTimeTextModel.time} ${departureTimeTextModel.suffix}"
            holder.departureTimeText.text = textToDisplay
        }
        // The date always comes from the scheduled date-time, whatever the time text shows.
        holder.departureDateText.text = FlightTextFormatter.formatDate(flightTimings.departureScheduledDateTime)
        // This overrides the palette color set above, so it must run after it. An estimated time
        // turns black on the accent background and accent on the white one.
        if (departureTimeTextModel.prefix == context.getString(R.string.flights_estimated_text)) {
            if (flightTimings.isFlightDepartureInLessThan48h) {
                holder.departureTimeText.setTextColor(colorBlack)
            } else {
                holder.departureTimeText.setTextColor(colorPrimary)
            }
        }

        // Arrival text follows the same four cases as departure.
        val arrivalTimeTextModel = FlightTextFormatter.getArrivalTimeText(context, flight)
        if (arrivalTimeTextModel.prefix.isNullOrEmpty() && arrivalTimeTextModel.suffix.isNullOrEmpty()) {
            holder.arrivalTimeText.text = arrivalTimeTextModel.time
        } else if (arrivalTimeTextModel.prefix.isNullOrEmpty()) {
            val textToDisplay = "${arrivalTimeTextModel.time} ${arrivalTimeTextModel.suffix}"
            holder.arrivalTimeText.text = textToDisplay
        } else if (arrivalTimeTextModel.suffix.isNullOrEmpty()) {
            val textToDisplay = "${arrivalTimeTextModel.prefix} ${arrivalTimeTextModel.time}"
            holder.arrivalTimeText.text = textToDisplay
        } else {
            val textToDisplay = "${arrivalTimeTextModel.prefix} ${arrivalTimeTextModel.time} ${arrivalTimeTextModel.suffix}"
            holder.arrivalTimeText.text = textToDisplay
        }
        holder.arrivalDateText.text = FlightTextFormatter.formatDate(flightTimings.arrivalScheduledDateTime)
        // This is keyed on the departure 48-hour flag, like the row background, so the chosen
        // color always contrasts with that background.
        if (arrivalTimeTextModel.prefix == context.getString(R.string.flights_estimated_text)) {
            if (flightTimings.isFlightDepartureInLessThan48h) {
                holder.arrivalTimeText.setTextColor(colorBlack)
            } else {
                holder.arrivalTimeText.setTextColor(colorPrimary)
            }
        }

        // Airline code and number are joined with no separator, for example "AB" and 123 give
        // "AB123".
        holder.flightNumberText.text = "${flight.airlineCode}${flight.flightNumber}"
        holder.arrivalCityText.text = flight.arrivalCityName
        holder.departureCityText.text = flight.departureCityName

        // The listener is set again on each bind and captures this row's flight, so a recycled
        // view reports the item it currently shows.
        holder.rootView.setOnClickListener { flightsAdapterElementListener.onFlightSelected(flight) }
    }

    /**
     * There is one layout for every view type. With attachToRoot set to false, RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): FlightViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_flights_list_element, parent, false)
        return FlightViewHolder(view)
    }

    override fun getItemCount() = flights.size

    /**
     * Views are looked up once per holder rather than on every bind.
     */
    class FlightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView = itemView.findViewById<View>(R.id.flights_list_element_root_view)
        val planeImage = itemView.findViewById<ImageView>(R.id.flights_plane_image_view)
        val flightNumberText = itemView.findViewById<TextView>(R.id.flights_flight_number_text_view)
        val arrivalTimeText = itemView.findViewById<TextView>(R.id.flights_arrival_time_text_view)
        val arrivalDateText = itemView.findViewById<TextView>(R.id.flights_arrival_date_text_view)
        val arrivalCityText = itemView.findViewById<TextView>(R.id.flights_arrival_city_name_text_view)
        val departureTimeText = itemView.findViewById<TextView>(R.id.flights_departure_time_text_view)
        val departureDateText = itemView.findViewById<TextView>(R.id.flights_departure_date_text_view)
        val departureCityText = itemView.findViewById<TextView>(R.id.flights_departure_city_name_text_view)
    }

    /**
     * FlightsFragment implements this and forwards selections to its host.
     */
    interface ElementListener {

        fun onFlightSelected(flight: Flight)

    }

}
