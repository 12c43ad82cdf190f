/*
 * Keeps one process-wide database object that lazily builds and caches ORMLite-backed DAO wrappers
 * over a single ItineraryHelper obtained through OpenHelperManager. Each getter gets the helper on
 * first use, asks it for the raw Dao of one entity class, wraps it and stores it in a nullable
 * field. An SQLException during that build is only logged, and checkInitialized then turns the
 * still-null field into an IllegalStateException. The Kotlin properties forward to the same
 * getters. deleteItinerary walks many of these DAOs in a fixed order so that child rows are found
 * through their parents before the parents are removed.
 */
package galsatia.pgs.com.galsatia.components.database

import android.annotation.SuppressLint
import android.content.Context
import app.itinerary.data.ButtonDao
import app.itinerary.data.DailyActivityDao
import app.itinerary.data.DirectoryDao
import app.itinerary.data.FlightDao
import app.itinerary.data.OverlayImageDao
import app.itinerary.data.PoiItineraryDao
import app.itinerary.data.PointOfInterestsDao
import app.itinerary.data.ScreenLabelDao
import app.itinerary.data.VoucherDao
import app.itinerary3.ThreadLogger
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.com.galsatia.components.database.dao.AssetDao
import galsatia.com.galsatia.components.database.dao.ClientDao
import galsatia.com.galsatia.components.database.dao.DailyDao
import galsatia.com.galsatia.components.database.dao.DailyDocumentDao
import galsatia.com.galsatia.components.database.dao.DocumentDao
import galsatia.com.galsatia.components.database.dao.FileAssetDao
import galsatia.com.galsatia.components.database.dao.InspirationDao
import galsatia.com.galsatia.components.database.dao.ItineraryDao
import galsatia.com.galsatia.components.database.dao.JournalDao
import galsatia.com.galsatia.components.database.dao.LocationDao
import galsatia.com.galsatia.components.database.dao.MenuButtonDao
import galsatia.com.galsatia.components.database.dao.OverlayDao
import galsatia.com.galsatia.components.database.dao.ReferenceHistoryDao
import galsatia.com.galsatia.components.database.dao.WeatherDao
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.helpers.ItineraryHelper
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.DailyDocument
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.ReferenceHistory
import galsatia.pgs.com.galsatia.model.ScreenLabel
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.model.activities.DailyActivity
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button
import galsatia.pgs.com.galsatia.model.directory.Directory
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow
import galsatia.pgs.com.galsatia.model.journal.Journal
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.model.location.PoiItinerary
import galsatia.pgs.com.galsatia.model.location.PointOfInterests
import galsatia.pgs.com.galsatia.model.vouchers.Voucher
import galsatia.pgs.com.galsatia.rx.observables.deleteAsset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * The constructor is private, so instances come from the companion's getOrCreate, which always
 * passes the application context rather than the caller's context.
 */
class AppDatabase private constructor(val context: Context) {
    /**
     * Cached itinerary DAO; it stays null until getItineraryDao first builds it.
     */
    private var itineraryDaoRef: ItineraryDao? = null
    /**
     * The single helper that every DAO getter asks for raw DAOs; getHelper sets it once and reuses
     * it from then on.
     */
    private var helper: ItineraryHelper? = null


    /**
     * Each DAO cache below stays null until its getter first succeeds; if a build fails the field
     * stays null, so the next call tries again.
     */
    private var menuButtonDaoRef: MenuButtonDao? = null
    private var weatherDaoRef: WeatherDao? = null
    private var flightDaoRef: FlightDao? = null
    private var locationDaoRef: LocationDao? = null
    private var assetDaoRef: AssetDao? = null
    private var pointOfInterestsDaoRef: PointOfInterestsDao? = null
    private var poiItineraryDaoRef: PoiItineraryDao? = null
    private var documentDaoRef: DocumentDao? = null
    private var dailyDaoRef: DailyDao? = null
    private var dailyDocumentDaoRef: DailyDocumentDao? = null
    private var clientDaoRef: ClientDao? = null
    private var journalDaoRef: JournalDao? = null
    private var inspirationDaoRef: InspirationDao? = null
    private var overlayRowDaoRef: OverlayDao? = null
    private var overlayImageDaoRef: OverlayImageDao? = null
    private var referenceHistoryDaoRef: ReferenceHistoryDao? = null
    private var screenLabelDaoRef: ScreenLabelDao? = null
    private var directoryDaoRef: DirectoryDao? = null
    private var buttonDaoRef: ButtonDao? = null
    private var fileAssetDaoRef: FileAssetDao? = null
    private var voucherDaoRef: VoucherDao? = null
    private var dailyActivityDaoRef: DailyActivityDao? = null

    // Property access for Kotlin callers (db.assetDao); Java keeps the getXDao() functions.
    @get:JvmName("itineraryDao") val itineraryDao: ItineraryDao get() = getItineraryDao()
    @get:JvmName("menuButtonDao") val menuButtonDao: MenuButtonDao get() = getMenuButtonDao()
    @get:JvmName("weatherDao") val weatherDao: WeatherDao get() = getWeatherDao()
    @get:JvmName("flightDao") val flightDao: FlightDao get() = getFlightDao()
    @get:JvmName("locationDao") val locationDao: LocationDao get() = getLocationDao()
    @get:JvmName("assetDao") val assetDao: AssetDao get() = getAssetDao()
    @get:JvmName("pointOfInterestsDao") val pointOfInterestsDao: PointOfInterestsDao get() = getPointOfInterestsDao()
    @get:JvmName("poiItineraryDao") val poiItineraryDao: PoiItineraryDao get() = getPoiItineraryDao()
    @get:JvmName("documentDao") val documentDao: DocumentDao get() = getDocumentDao()
    @get:JvmName("dailyDao") val dailyDao: DailyDao get() = getDailyDao()
    @get:JvmName("dailyDocumentDao") val dailyDocumentDao: DailyDocumentDao get() = getDailyDocumentDao()
    @get:JvmName("clientDao") val clientDao: ClientDao get() = getClientDao()
    @get:JvmName("journalDao") val journalDao: JournalDao get() = getJournalDao()
    @get:JvmName("inspirationDao") val inspirationDao: InspirationDao get() = getInspirationDao()
    @get:JvmName("overlayRowDao") val overlayRowDao: OverlayDao get() = getOverlayRowDao()
    @get:JvmName("overlayImageDao") val overlayImageDao: OverlayImageDao get() = getOverlayImageDao()
    @get:JvmName("referenceHistoryDao") val referenceHistoryDao: ReferenceHistoryDao get() = getReferenceHistoryDao()
    @get:JvmName("screenLabelDao") val screenLabelDao: ScreenLabelDao get() = getScreenLabelDao()
    @get:JvmName("directoryDao") val directoryDao: DirectoryDao get() = getDirectoryDao()
    @get:JvmName("buttonDao") val buttonDao: ButtonDao get() = getButtonDao()
    @get:JvmName("fileAssetDao") val fileAssetDao: FileAssetDao get() = getFileAssetDao()
    @get:JvmName("voucherDao") val voucherDao: VoucherDao get() = getVoucherDao()
    @get:JvmName("dailyActivityDao") val dailyActivityDao: DailyActivityDao get() = getDailyActivityDao()
    val menuButtonsDao: MenuButtonDao get() = getMenuButtonDao()
    val screenLabelsDao: ScreenLabelDao get() = getScreenLabelDao()
    val overlayDao: OverlayDao get() = getOverlayRowDao()

    /**
     * Builds the wrapper on first call from the helper's raw Dao. The cast to Dao<ScreenLabel,
     * Int> is unchecked because of erasure, so the id type here must agree with the entity's id
     * for queryForId and deleteById to work.
     */
    fun getScreenLabelDao(): ScreenLabelDao {
        if (screenLabelDaoRef == null) {
            try {
                screenLabelDaoRef = ScreenLabelDao(getHelper().getDao(ScreenLabel::class.java) as Dao<ScreenLabel, Int>)
            } catch (e: SQLException) {
                // The exception is swallowed here; the field stays null, so checkInitialized below
                // throws instead of returning a half-built DAO.
                LogUtils.logThrowable(e)
            }

        }
        // After this check the !! on the next line cannot fail.
        checkInitialized(screenLabelDaoRef)
        return screenLabelDaoRef!!
    }

    /**
     * Voucher rows are keyed by Long, unlike ScreenLabel and Weather, which use Int.
     */
    fun getVoucherDao(): VoucherDao {
        if (voucherDaoRef == null) {
            try {
                voucherDaoRef = VoucherDao(getHelper().getDao(Voucher::class.java) as Dao<Voucher, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(voucherDaoRef)
        return voucherDaoRef!!
    }

    /**
     * Same lazy build, log-on-failure and check sequence as the other getters.
     */
    fun getWeatherDao(): WeatherDao {
        if (weatherDaoRef == null) {
            try {
                weatherDaoRef = WeatherDao(getHelper().getDao(Weather::class.java) as Dao<Weather, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(weatherDaoRef)
        return weatherDaoRef!!
    }

    /**
     * Accepts any RuntimeExceptionDao, so every wrapper passed in from the getters must extend it.
     * A null argument means the build in the caller failed.
     */
    fun checkInitialized(dao: RuntimeExceptionDao<*, *>?) {
        if (dao == null) {
            throw IllegalStateException("Dao was not initialized")
        }
    }

    /**
     * Removes an itinerary and the rows that hang off it. If no itinerary row has this id it
     * returns before touching anything. Each step runs as its own statements in this method, so an
     * exception midway leaves the earlier deletions applied.
     */
    fun deleteItinerary(itineraryId: Long) {
        getItineraryDao().queryForId(itineraryId) ?: return

        // Menu buttons and daily documents are keyed by daily id, so they are removed while the
        // dailies can still be listed. The dailies themselves go in the final deleteByLongColumn.
        for (daily in getDailyDao().getByItinerary(itineraryId)) {
            getMenuButtonDao().deleteByDaily(daily.id)
            getDailyDocumentDao().deleteByDaily(daily.id)
        }

        // Weather rows are reached only through location_id. Locations are listed now because the
        // locations themselves are deleted at the end.
        for (location in getLocationDao().findByItinerary(itineraryId)) {
            deleteByIntColumn(location.id, "location_id", getWeatherDao())
        }

        // PoiItinerary rows link a point of interest to an itinerary, so one point of interest can
        // appear in several itineraries.
        for (poiItinerary in getPoiItineraryDao().getByItineraryId(itineraryId)) {
            val pointOfInterest = poiItinerary.poi
            val pointOfInterestId = pointOfInterest.id
            // Evaluated while this link row still exists. Only when it reports true are the point
            // of interest and its asset removed after the link is deleted.
            val isLastReference = getPoiItineraryDao().isLastReference(pointOfInterestId)
            getPoiItineraryDao().delete(poiItinerary)
            if (isLastReference) {
                getPointOfInterestsDao().deleteById(pointOfInterestId)
                val assetDao = getAssetDao()
                // A point of interest with no asset skips straight to the next link; the asset
                // step is the last one in the loop body.
                val asset = assetDao.getByPoiId(pointOfInterestId) ?: continue
                assetDao.deleteAsset(asset)
            }
        }

        // Each button type is deleted together with the table it belongs to: directory, then
        // voucher, then activity.
        getButtonDao().deleteButtonsByType(itineraryId, "directory")
        getDirectoryDao().deleteByItinerary(itineraryId)

        getButtonDao().deleteButtonsByType(itineraryId, "voucher")
        getVoucherDao().deleteVouchersByItinerary(itineraryId)

        getButtonDao().deleteButtonsByType(itineraryId, "activity")
        getDailyActivityDao().deleteByItinerary(itineraryId)

        // The itinerary row goes first, then every table filtered by itinerary_id. Each DAO listed
        // below must map a column with exactly that name for the where clause to match.
        getItineraryDao().deleteById(itineraryId)
        deleteByLongColumn(
            itineraryId, "itinerary_id",
            getDocumentDao(), getLocationDao(), getMenuButtonDao(), getDailyDao(), getClientDao(), getAssetDao(), getJournalDao(), getFlightDao(), getScreenLabelDao()
        )
    }

    /**
     * For each DAO, issues DELETE with WHERE columnName = value and discards the deleted-row
     * count. With no DAOs passed it does nothing. For example, value 5 with "location_id" and the
     * weather DAO removes all weather rows whose location_id is 5.
     */
    fun deleteByIntColumn(value: Int, columnName: String, vararg daos: RuntimeExceptionDao<*, *>) {
        for (dao in daos) {
            val builder = dao.deleteBuilder()
            builder.where().eq(columnName, value).prepare()
            builder.delete()
        }
    }

    /**
     * Same as deleteByIntColumn but for Long keys such as itinerary ids; the separate overload
     * keeps the value's type as passed.
     */
    fun deleteByLongColumn(value: Long, columnName: String, vararg daos: RuntimeExceptionDao<*, *>) {
        for (dao in daos) {
            val builder = dao.deleteBuilder()
            builder.where().eq(columnName, value).prepare()
            builder.delete()
        }
    }

    /**
     * Asset rows use Int ids; deleteItinerary uses this DAO both for per-POI assets and for rows
     * matching itinerary_id.
     */
    fun getAssetDao() : AssetDao {
        if (assetDaoRef == null) {
            try {
                assetDaoRef = AssetDao(getHelper().getDao(Asset::class.java) as Dao<Asset, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(assetDaoRef)
        return assetDaoRef!!
    }

    /**
     * Button rows are keyed by Long; deleteItinerary deletes them by itinerary and type string.
     */
    fun getButtonDao(): ButtonDao {
        if (buttonDaoRef == null) {
            try {
                buttonDaoRef = ButtonDao(getHelper().getDao(Button::class.java) as Dao<Button, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(buttonDaoRef)
        return buttonDaoRef!!
    }

    fun getClientDao(): ClientDao {
        if (clientDaoRef == null) {
            try {
                clientDaoRef = ClientDao(getHelper().getDao(Client::class.java) as Dao<Client, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(clientDaoRef)
        return clientDaoRef!!
    }

    /**
     * Daily activities are removed per itinerary after their "activity" buttons.
     */
    fun getDailyActivityDao(): DailyActivityDao {
        if (dailyActivityDaoRef == null) {
            try {
                dailyActivityDaoRef = DailyActivityDao(getHelper().getDao(DailyActivity::class.java) as Dao<DailyActivity, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(dailyActivityDaoRef)
        return dailyActivityDaoRef!!
    }

    /**
     * deleteItinerary lists dailies through this DAO before deleting them by itinerary_id.
     */
    fun getDailyDao(): DailyDao {
        if (dailyDaoRef == null) {
            try {
                dailyDaoRef = DailyDao(getHelper().getDao(Daily::class.java) as Dao<Daily, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(dailyDaoRef)
        return dailyDaoRef!!
    }

    fun getDailyDocumentDao(): DailyDocumentDao {
        if (dailyDocumentDaoRef == null) {
            try {
                dailyDocumentDaoRef = DailyDocumentDao(getHelper().getDao(DailyDocument::class.java) as Dao<DailyDocument, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(dailyDocumentDaoRef)
        return dailyDocumentDaoRef!!
    }

    /**
     * OpenHelperManager.getHelper is called only while the field is null; after that the cached
     * helper is returned. The debug log records whether that first open ran on the main thread.
     */
    fun getHelper(): ItineraryHelper {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, ItineraryHelper::class.java)
            LogUtils.logDebug(AppDatabase::class.java, "initialized databaseHelper on mainThread=${ThreadLogger.isOnMainThread()}")
        }
        return helper!!
    }

    fun getDirectoryDao(): DirectoryDao {
        if (directoryDaoRef == null) {
            try {
                directoryDaoRef = DirectoryDao(getHelper().getDao(Directory::class.java) as Dao<Directory, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(directoryDaoRef)
        return directoryDaoRef!!
    }

    fun getDocumentDao(): DocumentDao {
        if (documentDaoRef == null) {
            try {
                documentDaoRef = DocumentDao(getHelper().getDao(Document::class.java) as Dao<Document, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(documentDaoRef)
        return documentDaoRef!!
    }

    /**
     * File assets use Long ids. deleteItinerary does not use this DAO.
     */
    fun getFileAssetDao(): FileAssetDao {
        if (fileAssetDaoRef == null) {
            try {
                fileAssetDaoRef = FileAssetDao(getHelper().getDao(FileAsset::class.java) as Dao<FileAsset, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(fileAssetDaoRef)
        return fileAssetDaoRef!!
    }

    /**
     * Flight rows use Int ids and are included in the itinerary_id sweep.
     */
    fun getFlightDao(): FlightDao {
        if (flightDaoRef == null) {
            try {
                flightDaoRef = FlightDao(getHelper().getDao(Flight::class.java) as Dao<Flight, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(flightDaoRef)
        return flightDaoRef!!
    }

    fun getInspirationDao(): InspirationDao {
        if (inspirationDaoRef == null) {
            try {
                inspirationDaoRef = InspirationDao(getHelper().getDao(Inspiration::class.java) as Dao<Inspiration, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(inspirationDaoRef)
        return inspirationDaoRef!!
    }

    /**
     * deleteItinerary calls this first to confirm the itinerary exists, and again to delete it.
     */
    fun getItineraryDao(): ItineraryDao {
        if (itineraryDaoRef == null) {
            try {
                itineraryDaoRef = ItineraryDao(getHelper().getDao(Itinerary::class.java) as Dao<Itinerary, Long>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(itineraryDaoRef)
        return itineraryDaoRef!!
    }

    fun getJournalDao(): JournalDao {
        if (journalDaoRef == null) {
            try {
                // Journal rows are keyed by String, the only non-numeric id among these DAOs.
                journalDaoRef = JournalDao(getHelper().getDao(Journal::class.java) as Dao<Journal, String>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(journalDaoRef)
        return journalDaoRef!!
    }

    /**
     * Locations are listed first to clear weather rows, and later deleted by itinerary_id.
     */
    fun getLocationDao(): LocationDao {
        if (locationDaoRef == null) {
            try {
                locationDaoRef = LocationDao(getHelper().getDao(Location::class.java) as Dao<Location, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(locationDaoRef)
        return locationDaoRef!!
    }

    fun getMenuButtonDao(): MenuButtonDao {
        if (menuButtonDaoRef == null) {
            try {
                menuButtonDaoRef = MenuButtonDao(getHelper().getDao(MenuButton::class.java) as Dao<MenuButton, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(menuButtonDaoRef)
        return menuButtonDaoRef!!
    }


    fun getOverlayImageDao(): OverlayImageDao {
        if (overlayImageDaoRef == null) {
            try {
                // The wrapper is built over OverlayImageDb, not over a class named after the DAO.
                overlayImageDaoRef = OverlayImageDao(getHelper().getDao(OverlayImageDb::class.java) as Dao<OverlayImageDb, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(overlayImageDaoRef)
        return overlayImageDaoRef!!
    }

    fun getOverlayRowDao(): OverlayDao {
        if (overlayRowDaoRef == null) {
            try {
                overlayRowDaoRef = OverlayDao(getHelper().getDao(OverlayRow::class.java) as Dao<OverlayRow, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(overlayRowDaoRef)
        return overlayRowDaoRef!!
    }

    /**
     * Link table between itineraries and points of interest, keyed by Int.
     */
    fun getPoiItineraryDao(): PoiItineraryDao {
        if (poiItineraryDaoRef == null) {
            try {
                poiItineraryDaoRef = PoiItineraryDao(getHelper().getDao(PoiItinerary::class.java) as Dao<PoiItinerary, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(poiItineraryDaoRef)
        return poiItineraryDaoRef!!
    }

    fun getPointOfInterestsDao(): PointOfInterestsDao {
        if (pointOfInterestsDaoRef == null) {
            try {
                pointOfInterestsDaoRef = PointOfInterestsDao(getHelper().getDao(PointOfInterests::class.java) as Dao<PointOfInterests, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        checkInitialized(pointOfInterestsDaoRef)
        return pointOfInterestsDaoRef!!
    }

    /**
     * Unlike the other getters, this one skips checkInitialized, so a failed build ends in a
     * NullPointerException from !! rather than an IllegalStateException.
     */
    fun getReferenceHistoryDao(): ReferenceHistoryDao {
        if (referenceHistoryDaoRef == null) {
            try {
                referenceHistoryDaoRef = ReferenceHistoryDao(getHelper().getDao(ReferenceHistory::class.java) as Dao<ReferenceHistory, Int>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

        }
        return referenceHistoryDaoRef!!
    }

    companion object {
        /**
         * The instance holds a Context; the lint suppression relies on getOrCreate storing only
         * the application context, which lives as long as the process.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: AppDatabase? = null

        /**
         * Returns null until getOrCreate or setInstance has stored an instance.
         */
        fun getInstance(): AppDatabase? {
            return instance
        }

        /**
         * Same as getOrCreate; creates the instance on first call.
         */
        fun getInstance(context: Context): AppDatabase = getOrCreate(context)

        /**
         * Check-then-create without a lock. Only the first call's context is used, and later
         * contexts are ignored.
         */
        fun getOrCreate(context: Context): AppDatabase {
            if (getInstance() == null) {
                setInstance(AppDatabase(context.applicationContext)).also { LogUtils.logDebug(Companion::class.java, "Created DB instance on mainThread=${ThreadLogger.isOnMainThread()}") }
            }
            return getInstance()!!
        }

        /**
         * Passing null clears the singleton, so the next getOrCreate builds a new instance whose
         * DAO caches and helper start out null.
         */
        fun setInstance(instance: AppDatabase?) {
            AppDatabase.instance = instance
        }
    }
}
