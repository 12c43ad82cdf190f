/*
 * Exposes only inherited ORMLite CRUD for OverlayImageDb rows keyed by Int, with SQLException
 * rethrown unchecked.
 */
package app.itinerary.data

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb

class OverlayImageDao(dao: Dao<OverlayImageDb, Int>) : RuntimeExceptionDao<OverlayImageDb, Int>(dao)
