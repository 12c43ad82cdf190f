/*
 * One day's forecast entry (timestamp, icon and whole-number temperature), with JSON keys set for
 * Gson.
 */
package galsatia.pgs.com.galsatia.features.weather.model.forecast

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DayForecast (
        @SerializedName("timestamp")
        val timestamp: Long = 0,
        @SerializedName("icon")
        val icon: String? = null,
        @SerializedName("tempkqa")
        val temp: Int = 0
) : Serializable
