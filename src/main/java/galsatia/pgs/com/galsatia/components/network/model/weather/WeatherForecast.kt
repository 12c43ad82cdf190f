/*
 * Top of the forecast model: it wraps a DMWCity and a list of DMWItem together with the status
 * fields cod, message and cnt. Its equals and hashCode hand down to the city's and each item's own
 * methods.
 */
package galsatia.pgs.com.galsatia.components.network.model.weather

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Each property carries the name on its backing field, because
 * Gson reads and writes fields.
 */
class WeatherForecast
(
    @field:SerializedName("cod")
    var cod: Int?,
    @field:SerializedName("message")
    var message: Float?,
    @field:SerializedName("city")
    var city: DMWCity,
    @field:SerializedName("cnt")
    var cnt: Int?,
    @field:SerializedName("list")
    var list: ArrayList<DMWItem>) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is WeatherForecast) return false

        if (cod != other.cod) return false
        if (message != other.message) return false
        if (city != other.city) return false
        if (cnt != other.cnt) return false
        if (list != other.list) return false

        return true
    }

    // A null cod, message or cnt each adds 0, so with cod and message both null the result is 0
    // before the city's hash is folded in.
    override fun hashCode(): Int {
        var result = cod?.hashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + city.hashCode()
        result = 31 * result + (cnt?.hashCode() ?: 0)
        result = 31 * result + list.hashCode()
        return result
    }

    override fun toString(): String {
        return "WeatherForecast(cod=$cod, message=$message, city=$city, cnt=$cnt, list=$list)"
    }
}
