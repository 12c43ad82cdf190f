/*
 * Exposes only inherited ORMLite CRUD for PointOfInterests rows keyed by Int.
 */
package app.itinerary.data

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.location.PointOfInterests

class PointOfInterestsDao(dao: Dao<PointOfInterests, Int>) : RuntimeExceptionDao<PointOfInterests, Int>(dao)
