/*
 * The constructor builds an insert adapter, an update adapter and a shared delete statement over
 * the given database; insert, update and deleteByItinerary then each run theirs in its own
 * transaction. Insert and update share one column layout through bindColumns, with id first, and
 * getByItineraryId maps a single row back into a DbOperatorInfo by column name. insert, update,
 * getByItineraryId and deleteByItinerary all first assert they are not inside a suspending
 * transaction.
 */
package app.itinerary.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.entity.DbOperatorInfo;

/**
 * Room-style data access for the operator_info table (the contact card of the operator or hotel
 * of an itinerary), written in the form of the generated DAOs next to it.
 */
public final class OperatorInfoDaoImpl implements OperatorInfoDao {

    public final RoomDatabase __db;

    public final EntityInsertionAdapter<DbOperatorInfo> __insertionAdapterOfDbOperatorInfo;

    public final EntityDeletionOrUpdateAdapter<DbOperatorInfo> __updateAdapterOfDbOperatorInfo;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByItinerary;

    public OperatorInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDbOperatorInfo = new EntityInsertionAdapter<DbOperatorInfo>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, DbOperatorInfo value) {
                // With INSERT OR REPLACE, a non-zero id that is already stored makes the row be
                // replaced rather than fail.
                statement.bindLong(1, value.getId());
                // Columns 2 to 11 come from bindColumns, matching the column list order of the
                // query.
                bindColumns(statement, value, 2);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) lets SQLite assign the key of a row that was never stored.
                return "INSERT OR REPLACE INTO `operator_info` (`id`,`itineraryId`,`intro`,`name`,`address`,`phoneNumber`,`email`,`website`,`facebookUrl`,`twitterUrl`,`instagramUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__updateAdapterOfDbOperatorInfo = new EntityDeletionOrUpdateAdapter<DbOperatorInfo>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, DbOperatorInfo value) {
                statement.bindLong(1, value.getId());
                bindColumns(statement, value, 2);
                // Parameter 12 is the WHERE key; the SET also rebinds id to the same value, so the
                // key never changes. No matching row means no change and no error.
                statement.bindLong(12, value.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `operator_info` SET `id` = ?,`itineraryId` = ?,`intro` = ?,`name` = ?,`address` = ?,`phoneNumber` = ?,`email` = ?,`website` = ?,`facebookUrl` = ?,`twitterUrl` = ?,`instagramUrl` = ? WHERE `id` = ?";
            }
        };
        // One compiled statement is reused across calls; deleteByItinerary acquires it and must
        // release it.
        this.__preparedStmtOfDeleteByItinerary = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM operator_info WHERE itineraryId = ?";
            }
        };
    }

    /** Binds itineraryId and the ten text columns from index first on. */
    private static void bindColumns(SupportSQLiteStatement statement, DbOperatorInfo value, int first) {
        // With first 2: itineraryId goes to 2, intro to 3 and instagramUrl to 11, the nine texts
        // following in array order.
        statement.bindLong(first, value.getItineraryId());
        final String[] texts = {value.getIntro(), value.getName(), value.getAddress(), value.getPhoneNumber(),
                value.getEmail(), value.getWebsite(), value.getFacebookUrl(), value.getTwitterUrl(),
                value.getInstagramUrl()};
        for (int i = 0; i < texts.length; i++) {
            // bindString does not accept null, so missing texts are stored as SQL NULL.
            if (texts[i] == null) {
                statement.bindNull(first + 1 + i);
            } else {
                statement.bindString(first + 1 + i, texts[i]);
            }
        }
    }

    /**
     * Empty because every column is a long or a String, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(DbOperatorInfo operatorInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDbOperatorInfo.insert(operatorInfo);
            // Without this call endTransaction rolls back, so an exception in insert leaves the
            // table unchanged.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(DbOperatorInfo operatorInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of updated rows is ignored.
            __updateAdapterOfDbOperatorInfo.handle(operatorInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns null when the itinerary has no operator info.
     */
    @Override
    public DbOperatorInfo getByItineraryId(long itineraryId) {
        // Without ORDER BY, which row is returned is not fixed if an itinerary has several.
        final String _sql = "SELECT * FROM operator_info WHERE itineraryId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, itineraryId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty result ends here; the finally block still closes the cursor and releases
            // the query.
            if (!_cursor.moveToFirst()) {
                return null;
            }
            return new DbOperatorInfo(
                    _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
                    _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId")),
                    readString(_cursor, "intro"),
                    readString(_cursor, "name"),
                    readString(_cursor, "address"),
                    readString(_cursor, "phoneNumber"),
                    readString(_cursor, "email"),
                    readString(_cursor, "website"),
                    readString(_cursor, "facebookUrl"),
                    readString(_cursor, "twitterUrl"),
                    readString(_cursor, "instagramUrl"));
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private static String readString(Cursor cursor, String column) {
        final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        // Checks isNull first so a SQL NULL comes back as Java null.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void deleteByItinerary(long itineraryId) {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally, so the shared statement is
        // returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByItinerary.acquire();
        _stmt.bindLong(1, itineraryId);
        __db.beginTransaction();
        try {
            // Removes every row of the itinerary; when there are none, nothing happens.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByItinerary.release(_stmt);
        }
    }
}
