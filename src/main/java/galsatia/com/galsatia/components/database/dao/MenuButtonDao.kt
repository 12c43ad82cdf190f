package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import r9.a_2
import r9.m_2
import r9.t_2
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.sql.SQLException

/**
 * Every query and delete here matches on the itinerary_id, daily_id or segue column names, so
 * renaming a column in MenuButton has to be mirrored in these strings.
 */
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

    fun observeButtonsByItinerary(itineraryId: Long): t_2<List<MenuButton>> {
        return t_2.p {
            queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .query()
        }

    }

    /**
     * Returns the first row whose segue equals the messaging segue; if the itinerary has several,
     * which one comes first is not fixed, because no order is set.
     */
    fun observeMessagingButton(itineraryId: Long): t_2<MenuButton> {
        return t_2.p {
            queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("segue", ButtonType.MESSAGING.segue)
                .queryForFirst()
        }
    }

    /**
     * Old rows are deleted first so the new list replaces the stored buttons instead of being
     * added to them. A failed delete is logged and passed on as an error, and the save step is
     * never reached.
     */
    fun replaceForItinerary(itinerary: Itinerary, menuButtons: List<MenuButton>): t_2<List<MenuButton>> {
        // Remove the itinerary's old buttons first, then store the new ones
        return a_2.g { emitter ->
            try {
                deleteByItinerary(itinerary.id)
                emitter.onComplete()
            } catch (throwable: SQLException) {
                LogUtils.logThrowable(throwable)
                emitter.onError(throwable)
            }
        }.e(saveAllForItinerary(itinerary, menuButtons))


    }

    fun saveAllForItinerary(itinerary: Itinerary, menuButtons: List<MenuButton>): t_2<List<MenuButton>> = m_2.fromIterable(menuButtons)
        .doOnNext { addToItinerary(it, itinerary) }
        .toList()

    /**
     * Mutates the passed button by pointing it at the itinerary before it is stored.
     */
    fun addToItinerary(menuButton: MenuButton, itinerary: Itinerary) {
        menuButton.itinerary = itinerary
        create(menuButton)
        LogUtils.logInfo(MenuButtonDao::class.java, "create $menuButton")
    }

    /**
     * Every response creates a new row, so duplicate responses give duplicate buttons and an empty
     * list stores nothing.
     */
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

            create(menuButton)
        }
    }

    /**
     * Deleting first keeps the daily from holding both the old and the new buttons.
     */
    fun replaceForDaily(menu: MutableList<MenuButtonResponse>, daily: Daily) {
        deleteByDaily(daily.id)
        this.createFromResponses(menu, daily)
    }


}
