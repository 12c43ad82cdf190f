/*
 * Keeps the trip database's tables in step with the model classes listed in TABLES. Both onCreate
 * and onUpgrade run the same loop over that list. Each table is created only when it is absent, so
 * running the loop on an existing database leaves present tables and their rows alone and adds
 * only the missing ones. Around an upgrade the helper signals the application before and after the
 * work, and the end signal is sent even when table creation throws. A new model class therefore
 * needs an entry in TABLES and a higher DATABASE_VERSION to reach databases that already exist.
 */
package galsatia.pgs.com.galsatia.helpers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.core.GalsatiaApplication
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.DailyDocument
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.ReferenceHistory
import galsatia.pgs.com.galsatia.model.ScreenLabel
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.model.activities.DailyActivity
import galsatia.pgs.com.galsatia.model.activities.DailyActivityFileAsset
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button
import galsatia.pgs.com.galsatia.model.common.ButtonFileAsset
import galsatia.pgs.com.galsatia.model.directory.Directory
import galsatia.pgs.com.galsatia.model.directory.DirectoryFileAsset
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow
import galsatia.pgs.com.galsatia.model.journal.Journal
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.model.location.PoiItinerary
import galsatia.pgs.com.galsatia.model.location.PointOfInterests
import galsatia.pgs.com.galsatia.model.vouchers.Voucher
import galsatia.pgs.com.galsatia.model.vouchers.VoucherFileAsset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.sql.SQLException

/**
 * ORMLite open helper of the trip database (AppDatabase gets it from OpenHelperManager). onCreate
 * creates a table per model; onUpgrade adds the tables a newer version brings and tells the app
 * (GalsatiaApplication.onDatabaseUpgrade → "dbUpgradeStartIntent" / "dbUpgradeEndIntent") so the
 * start screen waits while it runs. Stored rows are kept.
 */
class ItineraryHelper(context: Context) : OrmLiteSqliteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Null when the context's application is not a GalsatiaApplication; upgrades then run without
     * the start and end signals.
     */
    private val application = context.applicationContext as? GalsatiaApplication

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        try {
            for (table in TABLES) {
                // createTableIfNotExists skips a table that already exists, so columns added later
                // to an existing model class are not added by this loop.
                TableUtils.createTableIfNotExists(connectionSource, table)
            }
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            // Rethrown unchecked, so opening the database fails instead of going on without its
            // tables.
            throw IllegalStateException("Can't create the database tables", e)
        }
    }

    /**
     * Called by the SQLite open helper when the stored version is below DATABASE_VERSION.
     * oldVersion and newVersion are only logged, because one create-if-absent pass serves every
     * version step.
     */
    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        LogUtils.logInfo(ItineraryHelper::class.java, "Upgrading database from $oldVersion to $newVersion")
        application?.onDatabaseUpgrade(true)
        try {
            onCreate(database, connectionSource)
        } finally {
            // Placed in finally so the end signal always follows the start signal, even when
            // onCreate throws.
            application?.onDatabaseUpgrade(false)
        }
    }

    companion object {
        const val DATABASE_NAME = "itineraries.db"
        /**
         * Raising this number makes existing installs run onUpgrade the next time they open the
         * database; fresh installs run only onCreate.
         */
        const val DATABASE_VERSION = 1

        /** Parents before the rows that point to them. */
        val TABLES: List<Class<*>> = listOf(
                Inspiration::class.java, Itinerary::class.java, PointOfInterests::class.java, Asset::class.java,
                Location::class.java, Weather::class.java, Daily::class.java, DailyDocument::class.java,
                MenuButton::class.java, Client::class.java, Document::class.java, Journal::class.java,
                Flight::class.java, ScreenLabel::class.java, ReferenceHistory::class.java, OverlayRow::class.java,
                OverlayImageDb::class.java, PoiItinerary::class.java, FileAsset::class.java, Button::class.java,
                ButtonFileAsset::class.java, Directory::class.java, DirectoryFileAsset::class.java,
                Voucher::class.java, VoucherFileAsset::class.java, DailyActivity::class.java,
                DailyActivityFileAsset::class.java
        )
    }
}
