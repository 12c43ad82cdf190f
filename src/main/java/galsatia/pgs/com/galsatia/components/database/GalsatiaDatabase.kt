package galsatia.pgs.com.galsatia.components.database

import androidx.room.RoomDatabase
import app.itinerary.db.FeatureRepository
import app.itinerary.db.TripRepository
import app.itinerary.data.DirectoryStore
import app.itinerary.data.OperatorInfoDao
import galsatia.com.galsatia.components.database.dao.MessageDao
import galsatia.com.galsatia.components.database.dao.NotificationDao
import galsatia.com.galsatia.components.database.dao.UserDataDao

/**
 * Database used by this app.
 */
abstract class GalsatiaDatabase : RoomDatabase() {
    /**
     * Room supplies each abstract getter; the return type, not the getter name, decides which DAO
     * a caller receives.
     */
    abstract fun getTripDao() : DirectoryStore
    abstract fun getDocumentDao() : FeatureRepository
    abstract fun getVoucherDao() : MessageDao
    abstract fun getPhotoDao() : TripRepository
    abstract fun getActivityDao() : NotificationDao
    abstract fun getMessageDao() : OperatorInfoDao
    abstract fun getDirectoryDao() : UserDataDao
}
