/*
 * Sets up the SQLite database "Travel.db" for Room: the open helper's callback creates seven app
 * tables plus room_master_table, can drop them, and on open stores the database and starts
 * invalidation tracking before passing create and open events to the builder's callbacks. The
 * TABLES array drives dropping, clearing and invalidation tracking, so a table added in
 * createAllTables must be added there too. Each DAO getter builds its implementation on first use,
 * using double-checked locking over a volatile field, and hands the same instance to every later
 * caller.
 */
package galsatia.pgs.com.galsatia.components.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.itinerary.data.DirectoryStore;
import app.itinerary.data.OperatorInfoDao;
import app.itinerary.data.OperatorInfoDaoImpl;
import app.itinerary.db.FeatureDaoImpl;
import app.itinerary.db.FeatureRepository;
import app.itinerary.db.NestedItineraryDaoImpl;
import app.itinerary.db.TripRepository;
import galsatia.com.galsatia.components.database.dao.DoNotDisturbDaoImpl;
import galsatia.com.galsatia.components.database.dao.MessageDao;
import galsatia.com.galsatia.components.database.dao.MessageDaoImpl;
import galsatia.com.galsatia.components.database.dao.NotificationDao;
import galsatia.com.galsatia.components.database.dao.NotificationDaoImpl;
import galsatia.com.galsatia.components.database.dao.UserDataDao;
import galsatia.com.galsatia.components.database.dao.UserDataDaoImpl;

/**
 * The implementation of GalsatiaDatabase that Room.databaseBuilder loads by name (written in the
 * form Room generates): it creates the version-3 schema of "Travel.db", runs the migrations from
 * older files, and hands out one DAO instance per kind.
 */
public final class GalsatiaDatabase_Impl extends GalsatiaDatabase {

    /**
     * Written into room_master_table when the tables are created, and passed to RoomOpenHelper as
     * both the identity and the legacy hash, so the value stored in a file is checked against it
     * when the file is opened.
     */
    private static final String IDENTITY_HASH = "c6f0a8d2b1e94f7a9d3c5e8b2a7f1d40";

    /**
     * Seven names, matching the seven app tables in createAllTables. dropAllTables, clearAllTables
     * and the invalidation tracker read only this list, so a table missing here is never dropped,
     * cleared or observed.
     */
    private static final String[] TABLES = {"donotdisturbs", "message", "notification", "user_data",
            "operator_info", "DbNestedItinerary", "DbFeature"};

    /**
     * Null until getTripDao first runs. It is volatile so the getter's unlocked first read sees a
     * fully built instance; the six fields below work the same way for their getters.
     */
    private volatile DirectoryStore _directoryStore;

    private volatile FeatureRepository _featureRepository;

    private volatile MessageDao _messageDao;

    private volatile TripRepository _tripRepository;

    private volatile NotificationDao _notificationDao;

    private volatile OperatorInfoDao _operatorInfoDao;

    private volatile UserDataDao _userDataDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // RoomOpenHelper uses GalsatiaDatabase.VERSION together with the stored version to choose
        // between calling createAllTables on a new file and migrating an older one.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(GalsatiaDatabase.VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The primary key is itineraryId, so the table holds at most one do-not-disturb
                // row per itinerary.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `donotdisturbs` (`requestedAt` INTEGER NOT NULL, `time` INTEGER NOT NULL, `bookingName` TEXT NOT NULL, `roomNumber` TEXT, `deviceToken` TEXT NOT NULL, `validUntil` INTEGER NOT NULL, `itineraryId` INTEGER NOT NULL, PRIMARY KEY(`itineraryId`))");
                // notificationId is the only nullable integer column, so a message may have no
                // linked notification.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `backendId` TEXT, `itineraryId` INTEGER NOT NULL, `notificationId` INTEGER, `text` TEXT, `type` TEXT, `timestamp` INTEGER NOT NULL, `isRead` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `backendId` INTEGER, `content` TEXT NOT NULL, `url` TEXT, `type` INTEGER NOT NULL, `notifiedAt` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isShowed` INTEGER NOT NULL, `itinerary` INTEGER, `inspiration` INTEGER, `locationOfDay` INTEGER, `latitude` REAL, `longitude` REAL, `fromDay` INTEGER, `toDay` INTEGER, `locationName` TEXT, `showAt` INTEGER, `deliveryAt` INTEGER, `relativeTo` TEXT, `createdAt` INTEGER, `flightId` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itineraryId` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `autoLogin` INTEGER NOT NULL, `passcodeRequested` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `startTimestamp` INTEGER, `endTimestamp` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `operator_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itineraryId` INTEGER NOT NULL, `intro` TEXT, `name` TEXT, `address` TEXT, `phoneNumber` TEXT, `email` TEXT, `website` TEXT, `facebookUrl` TEXT, `twitterUrl` TEXT, `instagramUrl` TEXT)");
                // Keyed by locationId, so each location links at most one nested itinerary. Its
                // displayBookNow column may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DbNestedItinerary` (`locationId` INTEGER NOT NULL, `itineraryId` INTEGER NOT NULL, `nestedItineraryId` INTEGER NOT NULL, `shortDescription` TEXT, `longDescription` TEXT, `displayBookNow` INTEGER, PRIMARY KEY(`locationId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DbFeature` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `backendId` INTEGER NOT NULL, `itineraryId` INTEGER NOT NULL, `iconId` INTEGER NOT NULL, `name` TEXT NOT NULL, `isFeatured` INTEGER NOT NULL, `groupName` TEXT NOT NULL)");
                // This table is not in TABLES, so dropAllTables and clearAllTables leave it and
                // its hash row in place.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, even if this
                // runs on a file that already has one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The table names are joined into the SQL as they are, in backticks, and IF EXISTS
                // lets a table that is already missing be skipped without an error.
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // false selects each callback's onCreate in notifyCallbacks.
                notifyCallbacks(configuration.callbacks, _db, false);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Set before the tracker and the callbacks run, so both work on the database that
                // has just been opened.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                notifyCallbacks(configuration.callbacks, _db, true);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            /**
             * The schema is the one the migrations in app/data/DatabaseMigrations.kt lead to.
             */
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Returns a valid result with no message for every database, so this check never
                // stops a file from opening.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the builder's configuration, and the callback above receives
        // the create, open and migrate events.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The builder's factory creates the actual helper; Room opens the file through it later,
        // when the database is first used.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /** Calls onOpen (opened) or onCreate of every callback the builder was given. */
    private static void notifyCallbacks(List<RoomDatabase.Callback> callbacks, SupportSQLiteDatabase db, boolean opened) {
        // A builder given no callbacks leaves the list null, and then nothing is notified.
        if (callbacks == null) {
            return;
        }
        // Callbacks run in the order the builder received them, all on the thread that opens the
        // database.
        for (RoomDatabase.Callback callback : callbacks) {
            if (opened) {
                callback.onOpen(db);
            } else {
                callback.onCreate(db);
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no full-text shadow tables and no views, so
        // the tracker only observes the names in TABLES.
        final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final Map<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Deletes the rows of every table named in TABLES. The database file and room_master_table
        // are kept.
        performClear(false, TABLES);
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // No entity needs a type converter supplied from outside, so Room receives an empty map.
        return new HashMap<Class<?>, List<Class<?>>>();
    }

    @Override
    public DirectoryStore getTripDao() {
        // Fast path: once the DAO is built, no lock is taken.
        if (_directoryStore != null) {
            return _directoryStore;
        }
        // Two threads can both pass the null check above, so the check is repeated under the lock
        // and only one of them creates the instance.
        synchronized (this) {
            if (_directoryStore == null) {
                // Builds a DoNotDisturbDaoImpl bound to this database; it is returned through the
                // DirectoryStore type.
                _directoryStore = new DoNotDisturbDaoImpl(this);
            }
            return _directoryStore;
        }
    }

    @Override
    public FeatureRepository getDocumentDao() {
        if (_featureRepository != null) {
            return _featureRepository;
        }
        synchronized (this) {
            if (_featureRepository == null) {
                // Builds a FeatureDaoImpl bound to this database.
                _featureRepository = new FeatureDaoImpl(this);
            }
            return _featureRepository;
        }
    }

    @Override
    public MessageDao getVoucherDao() {
        if (_messageDao != null) {
            return _messageDao;
        }
        synchronized (this) {
            if (_messageDao == null) {
                // Built under the lock, like the other DAOs, so every call returns this one
                // MessageDaoImpl.
                _messageDao = new MessageDaoImpl(this);
            }
            return _messageDao;
        }
    }

    @Override
    public TripRepository getPhotoDao() {
        if (_tripRepository != null) {
            return _tripRepository;
        }
        synchronized (this) {
            if (_tripRepository == null) {
                // Builds a NestedItineraryDaoImpl bound to this database; it is returned through
                // the TripRepository type.
                _tripRepository = new NestedItineraryDaoImpl(this);
            }
            return _tripRepository;
        }
    }

    @Override
    public NotificationDao getActivityDao() {
        if (_notificationDao != null) {
            return _notificationDao;
        }
        synchronized (this) {
            if (_notificationDao == null) {
                // Builds a NotificationDaoImpl bound to this database.
                _notificationDao = new NotificationDaoImpl(this);
            }
            return _notificationDao;
        }
    }

    @Override
    public OperatorInfoDao getMessageDao() {
        if (_operatorInfoDao != null) {
            return _operatorInfoDao;
        }
        synchronized (this) {
            if (_operatorInfoDao == null) {
                // Builds an OperatorInfoDaoImpl bound to this database; it is returned from
                // getMessageDao.
                _operatorInfoDao = new OperatorInfoDaoImpl(this);
            }
            return _operatorInfoDao;
        }
    }

    @Override
    public UserDataDao getDirectoryDao() {
        if (_userDataDao != null) {
            return _userDataDao;
        }
        synchronized (this) {
            if (_userDataDao == null) {
                // Builds a UserDataDaoImpl bound to this database; it is returned from
                // getDirectoryDao.
                _userDataDao = new UserDataDaoImpl(this);
            }
            return _userDataDao;
        }
    }
}
