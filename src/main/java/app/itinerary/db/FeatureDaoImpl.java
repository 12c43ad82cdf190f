/*
 * Stores, changes, removes and reads rows of the DbFeature table on a RoomDatabase. The
 * constructor builds three statement adapters once. insert, update, delete and removeAll each run
 * one adapter call inside a transaction, and insertAll does the same inside a Single when it is
 * subscribed. The two queries bind trip and backend ids to a pooled RoomSQLiteQuery and hand the
 * cursor to readFeatures. Deletion finds a row by its row id, but update finds it by trip and
 * backend id, so both keys of a Feature must match the stored row.
 */
package app.itinerary.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Room-style data access for the DbFeature table, written in the form of the generated DAOs
 * (NestedItineraryDaoImpl): the insert, update and delete statements are built once in the
 * constructor, and each query builds its own statement.
 */
public final class FeatureDaoImpl implements FeatureRepository {

    /**
     * Every adapter and query runs against this database and its transactions.
     */
    public final RoomDatabase __db;

    /**
     * Insertion replaces a row whose key already exists instead of failing.
     */
    public final EntityInsertionAdapter<Feature> __insertionAdapterOfFeature;

    public final EntityDeletionOrUpdateAdapter<Feature> __deletionAdapterOfFeature;

    public final EntityDeletionOrUpdateAdapter<Feature> __updateAdapterOfFeature;

    /**
     * The adapters are built here once and reused for every later call.
     */
    public FeatureDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFeature = new EntityInsertionAdapter<Feature>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Feature value) {
                // nullif(?, 0) lets SQLite assign the key of a feature that was never stored.
                statement.bindLong(1, value.getId());
                // Bind positions 1 to 7 follow the column order in the INSERT text below.
                statement.bindLong(2, value.getBackendId());
                statement.bindLong(3, value.getItineraryId());
                statement.bindLong(4, value.getIconId());
                statement.bindString(5, value.getName());
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                statement.bindLong(6, value.isFeatured() ? 1 : 0);
                statement.bindString(7, value.getGroupName());
            }

            @Override
            public String createQuery() {
                // With id 0, nullif makes the key NULL and a new id is assigned. With id 12, an
                // existing row 12 is replaced.
                return "INSERT OR REPLACE INTO `DbFeature` (`id`,`backendId`,`itineraryId`,`iconId`,`name`,`isFeatured`,`groupName`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfFeature = new EntityDeletionOrUpdateAdapter<Feature>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Feature value) {
                // Only the row id is bound, so a Feature that still has id 0 deletes no row.
                statement.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `DbFeature` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfFeature = new EntityDeletionOrUpdateAdapter<Feature>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Feature value) {
                // The four changed columns come first and the two WHERE keys last, matching the
                // placeholder order of the UPDATE below.
                statement.bindLong(1, value.getIconId());
                statement.bindString(2, value.getName());
                statement.bindLong(3, value.isFeatured() ? 1 : 0);
                statement.bindString(4, value.getGroupName());
                statement.bindLong(5, value.getItineraryId());
                statement.bindLong(6, value.getBackendId());
            }

            /**
             * A feature built from a response has no row id yet, so the stored row is found by its
             * trip and backend id.
             */
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure throw, which ends the enclosing transaction
                // without setTransactionSuccessful.
                return "UPDATE OR ABORT `DbFeature` SET `iconId` = ?,`name` = ?,`isFeatured` = ?,`groupName` = ? WHERE `itineraryId` = ? AND `backendId` = ?";
            }
        };
    }

    /**
     * No type converters are needed, since every column is a long, int or string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(Feature feature) {
        // Room checks that this blocking call is not made while a suspending transaction is open.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFeature.insert(feature);
            // The write is kept only after this mark. If the adapter throws, endTransaction in
            // finally rolls it back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(Feature feature) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter ignores the count of changed rows, so a feature with no stored match
            // changes nothing and raises no error.
            __updateAdapterOfFeature.handle(feature);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Feature feature) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfFeature.handle(feature);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts all features in one transaction when subscribed; emits the row ids in list order.
     */
    @Override
    public Single<List<Long>> insertAll(final List<? extends Feature> features) {
        // Nothing touches the database until a subscriber subscribes, and the work runs on that
        // subscriber's thread.
        return Single.fromCallable(new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                __db.beginTransaction();
                try {
                    // The ids come back in list order. A row created through nullif gets its new
                    // id, and a replaced row keeps its own id.
                    final List<Long> _result = __insertionAdapterOfFeature.insertAndReturnIdsList(features);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Each list element goes to the deletion adapter, so the given rows are removed. A null list
     * changes nothing.
     */
    @Override
    public void removeAll(List<? extends Feature> deletions) {
        // A null list returns before any transaction. An empty list opens one and deletes nothing.
        if (deletions == null) {
            return;
        }
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfFeature.handleMultiple(deletions);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns null when the trip has no feature with this backend id.
     */
    @Override
    public Feature findFeature(long tripId, long backendId) {
        // LIMIT 1 picks one row even if the same trip and backend id were stored twice.
        final String _sql = "SELECT * FROM DbFeature WHERE itineraryId = ? AND backendId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, tripId);
        _statement.bindLong(2, backendId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Feature> _result = readFeatures(_cursor);
            // The list holds at most one element here because of LIMIT 1.
            return _result.isEmpty() ? null : _result.get(0);
        } finally {
            // The cursor is closed before the query is released back to the pool, on success or
            // failure.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Every feature of the trip, in backend order; an empty list when there is none.
     */
    @Override
    public List<Feature> getItemsForTrip(long tripId) {
        // Rows come in ascending row id, so features inserted later come after earlier ones.
        final String _sql = "SELECT * FROM DbFeature WHERE itineraryId = ? ORDER BY id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, tripId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return readFeatures(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Columns are looked up by name, so the order of SELECT * does not matter. A missing column
     * throws.
     */
    private static List<Feature> readFeatures(Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
        final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
        final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "iconId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeatured");
        final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
        // The row count gives the list its capacity, so it does not have to grow while rows are
        // read.
        final List<Feature> _result = new ArrayList<Feature>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            // isFeatured is true for any non-zero stored value.
            _result.add(new Feature(
                    _cursor.getLong(_cursorIndexOfId),
                    _cursor.getLong(_cursorIndexOfBackendId),
                    _cursor.getLong(_cursorIndexOfItineraryId),
                    _cursor.getInt(_cursorIndexOfIconId),
                    _cursor.getString(_cursorIndexOfName),
                    _cursor.getInt(_cursorIndexOfIsFeatured) != 0,
                    _cursor.getString(_cursorIndexOfGroupName)));
        }
        return _result;
    }
}
