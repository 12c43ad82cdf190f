/*
 * Models one entry of a forecast list as Gson maps it from JSON: a dt timestamp and its text form,
 * plus the nested groups main, weather, clouds, wind, rain and sys. The groups are inner classes,
 * so each instance keeps a reference to its enclosing item. All of them are Serializable, so a
 * whole item can pass through Java serialization. Private setters leave Gson and the class as the
 * only writers.
 */
package galsatia.pgs.com.galsatia.components.network.model.weather

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class DMWItem
/**
 * No args constructor for use in serialization
 *
 */
    : Serializable {
    inner class MainInfo
        : Serializable {
        @SerializedName("temp")
        var temp: Float = 0.toFloat()
            private set
        @SerializedName("temp_min")
        var temp_min: Float = 0.toFloat()
            private set
        @SerializedName("temp_max")
        var temp_max: Float = 0.toFloat()
            private set
        @SerializedName("pressure")
        var pressure: Float = 0.toFloat()
            private set
        @SerializedName("sea_level")
        var sea_level: Float = 0.toFloat()
            private set
        @SerializedName("grnd_level")
        var grnd_level: Float = 0.toFloat()
            private set
        @SerializedName("humidity")
        var humidity: Int = 0
            private set
        @SerializedName("temp_kf")
        var temp_kf: Float = 0.toFloat()
            private set

    }

    inner class WeatherCond
        : Serializable {
        @SerializedName("id")
        var id: Int = 0
            private set
        @SerializedName("main")
        var main: String? = null
            private set
        @SerializedName("description")
        var description: String? = null
            private set
        @SerializedName("icon")
        var icon: String? = null
            private set

    }

    inner class Clouds
        : Serializable {
        @SerializedName("all")
        var all: Int = 0
            private set
    }

    inner class Wind
        : Serializable {
        @SerializedName("speed")
        var speed: Float = 0.toFloat()
            private set
        @SerializedName("deg")
        var deg: Float = 0.toFloat()
            private set
    }

    inner class Rain
        : Serializable {
        // Kotlin names cannot begin with a digit, so the JSON key 3h is bound to the property h
        // through the annotation alone.
        @SerializedName("3h")
        var h: Float = 0.toFloat()
            private set
    }

    inner class ItemSys
        : Serializable {
        @SerializedName("pod")
        var pod: String? = null
            private set

    }

    @SerializedName("dt")
    var dt: Long = 0
        private set
    // The lateinit groups main, clouds, wind, rain and sys, and dt_txt, stay uninitialised when
    // their key is missing. Because equals, hashCode and toString read all of them, those methods
    // then throw UninitializedPropertyAccessException.
    @SerializedName("main")
    lateinit var main: MainInfo
        private set
    @SerializedName("weather")
    var weather: ArrayList<WeatherCond>? = null
        private set
    @SerializedName("clouds")
    lateinit var clouds: Clouds
        private set
    @SerializedName("wind")
    lateinit var wind: Wind
        private set
    @SerializedName("rain")
    lateinit var rain: Rain
        private set
    @SerializedName("sys")
    lateinit var sys: ItemSys
        private set
    @SerializedName("dt_txt")
    lateinit var dt_txt: String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DMWItem) return false

        if (dt != other.dt) return false
        if (main != other.main) return false
        // ArrayList equality is positional: both lists must have the same size and equal elements
        // at each index.
        if (weather != other.weather) return false
        if (clouds != other.clouds) return false
        if (wind != other.wind) return false
        if (rain != other.rain) return false
        if (sys != other.sys) return false
        if (dt_txt != other.dt_txt) return false

        return true
    }

    override fun hashCode(): Int {
        // dt is a Long, so its hash XORs the upper and lower 32 bits before the other fields are
        // folded in with factor 31.
        var result = dt.hashCode()
        result = 31 * result + main.hashCode()
        result = 31 * result + (weather?.hashCode() ?: 0)
        result = 31 * result + clouds.hashCode()
        result = 31 * result + wind.hashCode()
        result = 31 * result + rain.hashCode()
        result = 31 * result + sys.hashCode()
        result = 31 * result + dt_txt.hashCode()
        return result
    }

    override fun toString(): String {
        return "DMWItem(dt=$dt, main=$main, weather=$weather, clouds=$clouds, " +
                "wind=$wind, rain=$rain, sys=$sys, dt_txt=$dt_txt)"
    }
}
