/*
 * Stores buttons through ORMLite and links them to file assets in the button_to_fileasset table.
 * Buttons are found either directly by parentId and type, or across a whole itinerary by joining
 * the parent table chosen from the type. Raw SQL rows are turned back into Button objects by
 * column position.
 */
package app.itinerary.data

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.common.Button

class ButtonDao(dao: Dao<Button, Long>) : RuntimeExceptionDao<Button, Long>(dao) {

    fun linkFileAsset(buttonId: Long, fileAssetId: Long) {
        executeRaw("INSERT INTO button_to_fileasset (buttonId, fileAssetId) " +
                "VALUES ('$buttonId', '$fileAssetId');")
    }

    /**
     * Assets are deleted first because their subquery finds them through the link rows. If the
     * links were deleted first, those assets would never be reached and would remain.
     */
    fun deleteButton(id: Long) {
        executeRaw(" DELETE FROM file_assets WHERE id IN ( SELECT fa.id" +
                " FROM file_assets AS fa INNER JOIN button_to_fileasset AS bfa" +
                " ON bfa.fileAssetId = fa.id WHERE bfa.buttonId = $id );")
        executeRaw(" DELETE FROM button_to_fileasset WHERE buttonId = $id;")
        executeRaw(" DELETE FROM buttons WHERE id = $id;")
    }
    @Throws(SQLException::class)
    fun deleteButtonsByType(itineraryId: Long, type: String) {
        // Each match goes through deleteButton, so its assets and links are deleted as well. With
        // no matches, nothing runs.
        findByItineraryAndType(itineraryId,type).forEach { deleteButton(it.id) }
    }
    @Throws(SQLException::class)
    fun findByItineraryAndType(itineraryId: Long, type: String): List<Button> {
        // Table that holds the parents of buttons of the given type
        val parentTable = when (type) {
            "activity" -> "daily_activities"
            "directory" -> "directories"
            "voucher" -> "vouchers"
            else -> "ERROR"
        }
        // For example, type "voucher" joins vouchers and returns every voucher button whose parent
        // voucher has this itineraryId. The type is bound as a parameter.
        val visibleButtons = queryRaw("SELECT btn.* FROM $parentTable AS tbl" +
                " INNER JOIN buttons AS btn ON btn.parentId = tbl.id " +
                "WHERE tbl.itineraryId = '$itineraryId' AND btn.type = ?;", type)
        return visibleButtons.results.map {
            // The columns are read by position, so this depends on the column order of the buttons
            // table. Indexes 0, 4 and 7 must parse as Long.
            Button(it[0].toLong(), it[1], it[2], it[3], it[4].toLong(), it[5], it[6], it[7].toLong(), it[8])
        }
    }

    fun findByParentAndType(parentId: Long, type: String): List<Button> {
        return queryBuilder()
                .where()
                .eq("parentId", parentId)
                .and()
                .eq("type", type)
                .query()
    }

    fun buttonsLinkedTo(parentId: Long, type: String) = findByParentAndType(parentId, type)
    fun getButtonsForOwner(parentId: Long, type: String) = findByParentAndType(parentId, type)
    fun linkedButtons(itineraryId: Long, type: String) = findByItineraryAndType(itineraryId, type)
    fun getButtonsByOwner(itineraryId: Long, type: String) = findByItineraryAndType(itineraryId, type)
    fun linkAttachment(buttonId: Long, fileAssetId: Long) = linkFileAsset(buttonId, fileAssetId)
}
