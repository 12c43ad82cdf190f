/*
 * Reads the overlays of an inspiration from ORMLite and turns each stored row, with its image
 * rows, into Overlay and OverlayInner view objects ordered by position. observeOverlays does the
 * query and the conversion when it is called, not at subscription. It returns either the finished
 * list or the SQLException as an Observable error.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Observable
import galsatia.pgs.com.galsatia.features.inspirations.model.Overlay
import galsatia.pgs.com.galsatia.features.inspirations.model.OverlayInner
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.sql.SQLException
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class OverlayDao(dao: Dao<OverlayRow, Int>) : RuntimeExceptionDao<OverlayRow, Int>(dao) {

    fun observeOverlays(inspirationId: Long): Observable<List<Overlay>> {
        var overlayInners : ArrayList<Overlay>? = null
        try {
            val overlayRows = queryOverlayRows(inspirationId)
            Collections.sort(overlayRows, OverlayRowComparator())
            overlayInners = ArrayList<Overlay>(overlayRows.size)
            for (overlayRow in overlayRows) {
                val overlay = Overlay()
                overlay.title = overlayRow.title
                overlay.position = overlayRow.position
                // toOverlayInners sorts the row's image list in place before converting it.
                overlay.overlayImageDbs = toOverlayInners(overlayRow.overlayImageDbs)
                overlayInners.add(overlay)
            }
        } catch (throwable: SQLException) {
            LogUtils.logThrowable(throwable)
            return Observable.error(throwable)
        }


        return Observable.just(overlayInners)
    }

    fun toOverlayInners(imageRows: List<OverlayImageDb>): List<OverlayInner> {
        // Collections.sort reorders the caller's list itself, so the row's overlayImageDbs stays
        // sorted by position after this call.
        Collections.sort(imageRows, OverlayImageComparator())
        val overlayInners = ArrayList<OverlayInner>(imageRows.size)
        for (overlayImageRow in imageRows) {
            val overlayInner = OverlayInner()
            overlayInner.description = overlayImageRow.description
            overlayInner.imagePath = overlayImageRow.image.path
            overlayInner.position = overlayImageRow.position
            overlayInners.add(overlayInner)
        }
        return overlayInners
    }

    fun queryOverlayRows(inspirationId: Long): List<OverlayRow> {
        // Position is ascending, so the smallest position comes first; no match gives an empty
        // list and so an empty overlay list.
        return queryBuilder()
            .orderBy("position", true)
            .where()
            .eq("inspiration_id", inspirationId)
            .query()
    }

    /**
     * Orders by position ascending, e.g. positions 3, 1, 2 sort to 1, 2, 3.
     */
    class OverlayImageComparator : Comparator<OverlayImageDb> {
        override fun compare(o1: OverlayImageDb, o2: OverlayImageDb): Int {
            return o1.position.compareTo(o2.position)
        }
    }

    class OverlayRowComparator : Comparator<OverlayRow> {
        override fun compare(o1: OverlayRow, o2: OverlayRow): Int {
            return o1.position.compareTo(o2.position)
        }
    }
}
