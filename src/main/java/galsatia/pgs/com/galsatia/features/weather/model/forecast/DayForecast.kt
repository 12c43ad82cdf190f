package galsatia.pgs.com.galsatia.features.weather.model.forecast

import g8.c_2

import java.io.Serializable

/**
 * All parameters have defaults, so a no-argument constructor exists alongside the Serializable
 * form.
 */
data class DayForecast (
        @c_2("timestamp")
        val timestamp: Long = 0,
        @c_2("icon")
        val icon: String? = null,
        @c_2("tempkqa")
        val temp: Int = 0
) : Serializable
