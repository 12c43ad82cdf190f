/*
 * Persists per-screen label text for an itinerary and looks it up by itinerary and screen. Every
 * save first attaches the itinerary to the label. The blocking path uses create, and the
 * createAllAsync path uses createOrUpdate.
 */
package app.itinerary.data

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Observable
import io.reactivex.Single
import java.sql.SQLException
import app.resource.Resource
import app.resource.toResource
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.ScreenLabel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ScreenLabelDao(dao: Dao<ScreenLabel, Int>) : RuntimeExceptionDao<ScreenLabel, Int>(dao) {

    fun saveLabel(label: ScreenLabel, itinerary: Itinerary) {
        label.itinerary = itinerary
        create(label).also {
            LogUtils.logInfo(ScreenLabelDao::class.java, "create $label")
        }
    }

    /**
     * Nothing is saved until the Single is subscribed, and each subscription creates the labels
     * again. A failing create ends the stream, so labels saved before the failure stay saved.
     */
    fun createAll(itinerary: Itinerary, screenLabels: List<ScreenLabel>): Single<List<ScreenLabel>> {
        return Observable.fromIterable(screenLabels)
                .doOnNext { label ->
                    saveLabel(label, itinerary)
                }
                .toList()
    }

    @Throws(SQLException::class)
    fun findByItineraryAndScreen(itineraryId: Long, screen: Screen): Resource<String> {
        return queryBuilder().where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("screen", screen.value).queryForFirst()?.text.toResource()
    }

    /**
     * Because createOrUpdate is used, running this again updates the existing rows. The same list
     * is emitted on success.
     */
    fun createAllAsync(itinerary: Itinerary, screenLabels: List<ScreenLabel>): Single<List<ScreenLabel>> {
        return Single.create {
            try {
                screenLabels.forEach { label ->
                    label.itinerary = itinerary
                    createOrUpdate(label)
                }
                it.onSuccess(screenLabels)
            } catch (e: java.sql.SQLException) {
                LogUtils.logThrowable(e)
                it.onError(e)
            }
        }
    }

    fun createScreenLabels(itinerary: Itinerary, screenLabels: List<ScreenLabel>) = createAll(itinerary, screenLabels)

    fun updateScreenLabels(itinerary: Itinerary, screenLabels: List<ScreenLabel>) = createAllAsync(itinerary, screenLabels)
}
