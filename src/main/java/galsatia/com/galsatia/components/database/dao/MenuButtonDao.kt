/*
 * Stores and queries bottom-menu button rows through ORMLite, keyed either to a daily or to an
 * itinerary by the daily_id and itinerary_id columns. Daily buttons are built from network
 * responses and written straight away. Itinerary buttons go through RxJava wrappers whose work
 * runs only when they are subscribed. Replacing a set deletes the owner's existing rows before
 * creating the new ones, and the alias methods at the end only forward to these.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.sql.SQLException

class MenuButtonDao(dao: Dao<MenuButton, Int>) : RuntimeExceptionDao<MenuButton, Int>(dao) {

    fun deleteByDaily(dailyId: Long) {
        val deleteBuilder = deleteBuilder()
        deleteBuilder.where().eq("daily_id", dailyId)
        deleteBuilder.delete()
    }

    fun deleteByItinerary(itineraryId: Long) {
        val deleteBuilder = deleteBuilder()
        deleteBuilder.where().eq("itinerary_id", itineraryId)
        deleteBuilder.delete()
    }

    fun observeButtonsByItinerary(itineraryId: Long): Single<List<MenuButton>> {
        return Single.fromCallable {
            queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .query()
        }

    }

    /**
     * Yields the first MESSAGING button of the itinerary; when none exists, queryForFirst returns
     * null, which Single.fromCallable reports as an error instead of a value.
     */
    fun observeMessagingButton(itineraryId: Long): Single<MenuButton> {
        return Single.fromCallable {
            queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("segue", ButtonType.MESSAGING.segue)
                .queryForFirst()
        }
    }

    /**
     * Nothing happens until subscription; andThen subscribes to the save only after the delete
     * completes, so the fresh buttons are never caught by the delete, and a failed delete ends the
     * chain without saving.
     */
    fun replaceForItinerary(itinerary: Itinerary, menuButtons: List<MenuButton>): Single<List<MenuButton>> {
        // Remove the itinerary's old buttons first, then store the new ones
        return Completable.create { emitter ->
            try {
                deleteByItinerary(itinerary.id)
                emitter.onComplete()
            } catch (throwable: SQLException) {
                LogUtils.logThrowable(throwable)
                emitter.onError(throwable)
            }
        }.andThen(saveAllForItinerary(itinerary, menuButtons))


    }

    /**
     * Each button is stored as it passes doOnNext, and toList emits the same button objects once
     * all are created; an empty list stores nothing and emits an empty list.
     */
    fun saveAllForItinerary(itinerary: Itinerary, menuButtons: List<MenuButton>): Single<List<MenuButton>> = Observable.fromIterable(menuButtons)
        .doOnNext { addToItinerary(it, itinerary) }
        .toList()

    fun addToItinerary(menuButton: MenuButton, itinerary: Itinerary) {
        // Set before create so the stored row carries the itinerary link that deleteByItinerary
        // and the itinerary queries match on.
        menuButton.itinerary = itinerary
        create(menuButton)
        LogUtils.logInfo(MenuButtonDao::class.java, "create $menuButton")
    }

    fun createFromResponses(menu: List<MenuButtonResponse>, daily: Daily) {
        for (menuButtonResponse in menu) {

            val menuButton = MenuButton(
                daily,
                menuButtonResponse.title,
                menuButtonResponse.segue,
                menuButtonResponse.url,
                menuButtonResponse.position,
                menuButtonResponse.icon,
                menuButtonResponse.backgroundColor,
                menuButtonResponse.textColor,
                menuButtonResponse.borderColor,
                menuButtonResponse.type
            )
            // The document id is not a constructor argument, so it must be set before create
            // writes the row.
            menuButton.documentId = menuButtonResponse.documentId

            create(menuButton)
        }
    }

    fun replaceForDaily(menu: MutableList<MenuButtonResponse>, daily: Daily) {
        deleteByDaily(daily.id)
        this.createFromResponses(menu, daily)
    }

    fun createForDaily(menu: List<MenuButtonResponse>, daily: Daily) = createFromResponses(menu, daily)

    fun updateForDaily(menu: MutableList<MenuButtonResponse>, daily: Daily) = replaceForDaily(menu, daily)

    fun deleteForDaily(dailyId: Long) = deleteByDaily(dailyId)

    fun createMenuButtons(itinerary: Itinerary, menuButtons: List<MenuButton>) = saveAllForItinerary(itinerary, menuButtons)

    fun updateMenuButtons(itinerary: Itinerary, menuButtons: List<MenuButton>) = replaceForItinerary(itinerary, menuButtons)
}
