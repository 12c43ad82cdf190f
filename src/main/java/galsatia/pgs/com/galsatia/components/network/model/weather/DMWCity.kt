/*
 * Models a city record of a weather forecast, readable by Gson through the annotated fields and by
 * Java serialization. Values come in through the constructor's init block or through Gson writing
 * fields, and private setters keep other code from changing them. Population is mapped twice, at
 * top level and inside sys, and neither is derived from the other.
 */
package galsatia.pgs.com.galsatia.components.network.model.weather

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, which gives
 * an empty city with id and population 0 and null references.
 */
class DMWCity(id: Int = 0,
              name: String? = null,
              coord: Coord? = null,
              country: String? = null,
              population: Int = 0,
              sys: Sys? = null) : Serializable {
    /**
     * Being inner, each Coord keeps a reference to its enclosing city, which Java serialization
     * writes along with it; Sys behaves the same way.
     */
    inner class Coord
        : Serializable {
        @SerializedName("lon")
        var lon: Float = 0.toFloat()
            private set
        @SerializedName("lat")
        var lat: Float = 0.toFloat()
            private set

    }

    inner class Sys
        : Serializable {
        @SerializedName("population")
        var population: Int = 0
            private set
    }

    @SerializedName("id")
    var id: Int = 0
        private set
    @SerializedName("name")
    var name: String? = null
        private set
    @SerializedName("coord")
    var coord: Coord? = null
        private set
    @SerializedName("country")
    var country: String? = null
        private set
    @SerializedName("population")
    var population: Int = 0
        private set
    @SerializedName("sys")
    var sys: Sys? = null
        private set

    init {
        this.id = id
        this.name = name
        this.coord = coord
        this.country = country
        this.population = population
        this.sys = sys
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DMWCity) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (coord != other.coord) return false
        if (country != other.country) return false
        if (population != other.population) return false
        if (sys != other.sys) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (coord?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + population
        result = 31 * result + (sys?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DMWCity(id=$id, name=$name, coord=$coord, country=$country, " +
                "population=$population, sys=$sys)"
    }
}
