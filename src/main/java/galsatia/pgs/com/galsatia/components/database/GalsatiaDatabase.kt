/*
 * Declares a Room database of seven entity tables at schema version VERSION, with one converter
 * class. Room generates the bodies of the abstract getters. Properties re-expose them under other
 * names, and several of those properties share one getter.
 */
package galsatia.pgs.com.galsatia.components.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.data.EnumConverters
import app.entity.DbMessage
import app.entity.DbOperatorInfo
import app.entity.DbUserData
import app.entity.Notification
import app.itinerary.db.Feature
import app.itinerary.db.NestedItinerary
import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData
import app.itinerary.db.FeatureRepository
import app.itinerary.db.TripRepository
import app.itinerary.data.DirectoryStore
import app.itinerary.data.OperatorInfoDao
import galsatia.com.galsatia.components.database.dao.MessageDao
import galsatia.com.galsatia.components.database.dao.NotificationDao
import galsatia.com.galsatia.components.database.dao.UserDataDao

/**
 * Database used by this app ("Travel.db", Room). Its implementation is GalsatiaDatabase_Impl,
 * which Room.databaseBuilder finds by name.
 */
@Database(entities = [DoNotDisturbData::class, DbMessage::class, Notification::class, DbUserData::class,
    DbOperatorInfo::class, NestedItinerary::class, Feature::class], version = GalsatiaDatabase.VERSION)
/**
 * Converters declared here apply to every entity and DAO in this database.
 */
@TypeConverters(EnumConverters::class)
abstract class GalsatiaDatabase : RoomDatabase() {
    /**
     * Each getter yields the type it returns, whatever its name says; for example, getPhotoDao
     * yields TripRepository.
     */
    abstract fun getTripDao() : DirectoryStore
    abstract fun getDocumentDao() : FeatureRepository
    abstract fun getVoucherDao() : MessageDao
    abstract fun getPhotoDao() : TripRepository
    abstract fun getActivityDao() : NotificationDao
    abstract fun getMessageDao() : OperatorInfoDao
    abstract fun getDirectoryDao() : UserDataDao

    // Property names the callers read, each for the DAO of its getter above.
    @get:JvmName("tripDao") val tripDao: DirectoryStore get() = getTripDao()
    @get:JvmName("featureDao") val featureDao: FeatureRepository get() = getDocumentDao()
    /**
     * Without JvmName, this getter's JVM name would be getVoucherDao(), clashing with the abstract
     * function of the same signature.
     */
    @get:JvmName("voucherDao") val voucherDao: MessageDao get() = getVoucherDao()
    /**
     * Returns the same DAO as voucherDao.
     */
    @get:JvmName("messageDao") val messageDao: MessageDao get() = getVoucherDao()
    @get:JvmName("photoDao") val photoDao: TripRepository get() = getPhotoDao()
    @get:JvmName("activityDao") val activityDao: NotificationDao get() = getActivityDao()
    /**
     * Returns the same DAO as activityDao.
     */
    @get:JvmName("notificationDao") val notificationDao: NotificationDao get() = getActivityDao()
    @get:JvmName("operatorInfoDao") val operatorInfoDao: OperatorInfoDao get() = getMessageDao()
    @get:JvmName("directoryDao") val directoryDao: UserDataDao get() = getDirectoryDao()
    fun userDataDao(): UserDataDao = getDirectoryDao()
    /**
     * Its JVM getter is getUserDataDao, so it does not clash with the userDataDao() function
     * above.
     */
    val userDataDao: UserDataDao get() = getDirectoryDao()
    /**
     * Yields DirectoryStore, the same DAO as tripDao.
     */
    @get:JvmName("doNotDisturbDao") val doNotDisturbDao: DirectoryStore get() = getTripDao()

    companion object {
        // Must be a compile-time constant to be used in the @Database annotation.
        const val VERSION = 3
    }
}
