/*
 * Maps rows of the DbNestedItinerary table to NestedItinerary objects and back over a
 * RoomDatabase. The constructor builds three reusable write adapters: an INSERT OR REPLACE over
 * all six columns, and a DELETE and an UPDATE OR ABORT that both match on locationId. Each
 * blocking write wraps its adapter in begin, setTransactionSuccessful and end, so a throw rolls
 * the whole call back. Read methods bind one id to a pooled query, walk the cursor with the same
 * row mapping, and turn the integer displayBookNow back into a Boolean. observeTrips and insertAll
 * return Singles that do their work only when subscribed.
 */
package app.itinerary.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;


import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

/**
 * Each repository method runs one fixed SQL statement. The column names in these strings must stay
 * in step with the table and with the NestedItinerary constructor order.
 */
public final class NestedItineraryDaoImpl implements TripRepository {

    /**
     * This is the database that owns the connection and the transactions. All adapters and queries
     * below run against it.
     */
    public final RoomDatabase __db;

    /**
     * Binds NestedItinerary fields to the six placeholders of an INSERT OR REPLACE. A row that
     * collides on a unique key is replaced rather than causing a failure.
     */
    public final EntityInsertionAdapter<NestedItinerary> __insertionAdapterOfNestedItinerary;

    /**
     * Deletes by locationId alone. The other fields of the passed object are ignored, so any
     * object carrying the right locationId removes that row.
     */
    public final EntityDeletionOrUpdateAdapter<NestedItinerary> __deletionAdapterOfNestedItinerary;

    /**
     * Rewrites all six columns of the row whose locationId matches. If no row matches, nothing
     * changes.
     */
    public final EntityDeletionOrUpdateAdapter<NestedItinerary> __updateAdapterOfNestedItinerary;

    /**
     * Builds the three adapters once. Each adapter keeps its statement for reuse, so every write
     * method shares them instead of recompiling SQL on each call.
     */
    public NestedItineraryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNestedItinerary = new EntityInsertionAdapter<NestedItinerary>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement,
                    NestedItinerary value) {
                // Placeholder indexes follow the column list in createQuery: 1 is locationId, 2 is
                // itineraryId, 3 is nestedItineraryId, 4 and 5 are the two descriptions, and 6 is
                // displayBookNow.
                statement.bindLong(1, value.getLocationId());
                statement.bindLong(2, value.getItineraryId());
                statement.bindLong(3, value.getNestedItineraryId());
                // Nullable strings need an explicit bindNull, because bindString does not accept
                // null.
                if (value.getShortDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getShortDescription());
                }
                if (value.getLongDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getLongDescription());
                }
                // displayBookNow is stored as an integer: TRUE binds 1, FALSE binds 0, and null
                // binds SQL NULL, so the three states stay distinct.
                final Integer _tmp;
                if (value.getDisplayBookNow() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getDisplayBookNow() ? 1 : 0;
                }
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `DbNestedItinerary` (`locationId`,`itineraryId`,`nestedItineraryId`,`shortDescription`,`longDescription`,`displayBookNow`) VALUES (?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfNestedItinerary = new EntityDeletionOrUpdateAdapter<NestedItinerary>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement,
                    NestedItinerary value) {
                // Only locationId is bound, because the DELETE has a single placeholder, the
                // locationId match.
                statement.bindLong(1, value.getLocationId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `DbNestedItinerary` WHERE `locationId` = ?";
            }
        };
        this.__updateAdapterOfNestedItinerary = new EntityDeletionOrUpdateAdapter<NestedItinerary>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement,
                    NestedItinerary value) {
                // The first six bindings are identical to the insert adapter's, so a change to the
                // column list must be made in both places.
                statement.bindLong(1, value.getLocationId());
                statement.bindLong(2, value.getItineraryId());
                statement.bindLong(3, value.getNestedItineraryId());
                if (value.getShortDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getShortDescription());
                }
                if (value.getLongDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getLongDescription());
                }
                final Integer _tmp;
                if (value.getDisplayBookNow() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getDisplayBookNow() ? 1 : 0;
                }
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp);
                }
                // Placeholder 7 feeds the WHERE clause and gets the same locationId as placeholder
                // 1, so the matched row keeps its locationId while its other columns are
                // rewritten.
                statement.bindLong(7, value.getLocationId());
            }

            @Override
            public String createQuery() {
                // OR ABORT means a constraint violation undoes this statement and throws. That
                // throw skips setTransactionSuccessful in update, so its transaction rolls back.
                return "UPDATE OR ABORT `DbNestedItinerary` SET `locationId` = ?,`itineraryId` = ?,`nestedItineraryId` = ?,`shortDescription` = ?,`longDescription` = ?,`displayBookNow` = ? WHERE `locationId` = ?";
            }
        };
    }

    // Lets the deferred query callable reach the database.
    public static RoomDatabase getDb(NestedItineraryDaoImpl dao) {
        return dao.__db;
    }

    /**
     * No type converters are needed, because the only non-primitive mapping, Boolean to integer,
     * is written out inline.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Single<List<NestedItinerary>> observeTrips(long nestedItineraryId) {
        // LIMIT 1 caps the emitted list at one element even when several rows share the
        // nestedItineraryId. No match yields an empty list, not an error.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DbNestedItinerary WHERE nestedItineraryId = ? LIMIT 1", 1);
        int _argIndex = 1;
        // The id is bound now, when observeTrips is called, but the query runs only on
        // subscription. Each subscription reruns it against this same bound statement.
        _statement.bindLong(_argIndex, nestedItineraryId);
        return androidx.room.RxRoom.createSingle(new Callable<List<NestedItinerary>>() {
            @Override
            public List<NestedItinerary> call() throws Exception {
                // The cursor is closed after each run, while the statement stays acquired so a
                // later subscription can query it again.
                final Cursor _cursor = DBUtil.query(getDb(NestedItineraryDaoImpl.this), _statement, false, null);
                try {
                    // getColumnIndexOrThrow throws when a column is missing, so a renamed column
                    // fails here instead of reading data from the wrong index.
                    final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
                    final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
                    final int _cursorIndexOfNestedItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "nestedItineraryId");
                    final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
                    final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
                    final int _cursorIndexOfDisplayBookNow = CursorUtil.getColumnIndexOrThrow(_cursor, "displayBookNow");
                    // The list is sized from the cursor's row count, so it never has to grow while
                    // filling.
                    final List<NestedItinerary> _result = new ArrayList<NestedItinerary>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final NestedItinerary _item;
                        final long _tmpLocationId;
                        _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
                        final long _tmpItineraryId;
                        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                        final long _tmpNestedItineraryId;
                        _tmpNestedItineraryId = _cursor.getLong(_cursorIndexOfNestedItineraryId);
                        final String _tmpShortDescription;
                        // A SQL NULL in a text column becomes a null String; getString is used
                        // only for non-null values.
                        if (_cursor.isNull(_cursorIndexOfShortDescription)) {
                            _tmpShortDescription = null;
                        } else {
                            _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
                        }
                        final String _tmpLongDescription;
                        if (_cursor.isNull(_cursorIndexOfLongDescription)) {
                            _tmpLongDescription = null;
                        } else {
                            _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
                        }
                        final Boolean _tmpDisplayBookNow;
                        final Integer _tmp;
                        // Decodes the integer flag back to a Boolean: NULL gives null, 0 gives
                        // false, and any other value gives true, so a stored 2 reads as true.
                        if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
                        }
                        if (_tmp == null) {
                            _tmpDisplayBookNow = null;
                        } else {
                            _tmpDisplayBookNow = _tmp != 0;
                        }
                        // Arguments follow the table's column order. Swapping the constructor's
                        // long parameters would silently swap the three ids.
                        _item = new NestedItinerary(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is released once the callable is collected.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<NestedItinerary> getTrips(long itineraryId) {
        // Returns every row for the itineraryId in whatever order SQLite yields them, since the
        // query has no ORDER BY. No match gives an empty list.
        final String _sql = "SELECT * FROM DbNestedItinerary WHERE itineraryId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        // Room throws here if this blocking query is called from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // The query runs synchronously on the calling thread, unlike observeTrips.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
            final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
            final int _cursorIndexOfNestedItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "nestedItineraryId");
            final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
            final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
            final int _cursorIndexOfDisplayBookNow = CursorUtil.getColumnIndexOrThrow(_cursor, "displayBookNow");
            final List<NestedItinerary> _result = new ArrayList<NestedItinerary>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final NestedItinerary _item;
                final long _tmpLocationId;
                _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
                final long _tmpItineraryId;
                _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                final long _tmpNestedItineraryId;
                _tmpNestedItineraryId = _cursor.getLong(_cursorIndexOfNestedItineraryId);
                final String _tmpShortDescription;
                if (_cursor.isNull(_cursorIndexOfShortDescription)) {
                    _tmpShortDescription = null;
                } else {
                    _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
                }
                final String _tmpLongDescription;
                if (_cursor.isNull(_cursorIndexOfLongDescription)) {
                    _tmpLongDescription = null;
                } else {
                    _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
                }
                final Boolean _tmpDisplayBookNow;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
                }
                if (_tmp == null) {
                    _tmpDisplayBookNow = null;
                } else {
                    _tmpDisplayBookNow = _tmp != 0;
                }
                _item = new NestedItinerary(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both the cursor and the pooled statement are released even when mapping throws.
            // Releasing returns the statement to Room's pool for reuse.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void removeAll(List<? extends NestedItinerary> deletions) {
        __db.assertNotSuspendingTransaction();
        // The transaction makes the whole list one unit of work: a failure on any element rolls
        // back the deletes already done.
        __db.beginTransaction();
        try {
            // Binds each object's locationId and runs the delete in turn. The number of deleted
            // rows is discarded, so callers cannot tell whether anything matched.
            __deletionAdapterOfNestedItinerary.handleMultiple(deletions);
            // Without this mark, endTransaction rolls everything back. It is reached only after
            // every delete has finished.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countTrips(long nestedItineraryId) {
        // COUNT(*) returns one row even when nothing matches, so the zero fallback below only
        // guards an empty cursor.
        final String _sql = "SELECT COUNT(*) FROM DbNestedItinerary WHERE nestedItineraryId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, nestedItineraryId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public NestedItinerary getTripById(long nestedItineraryId) {
        // The query has no LIMIT. If several rows share the nestedItineraryId, only the first one
        // the cursor returns is mapped. No match returns null.
        final String _sql = "SELECT * FROM DbNestedItinerary WHERE nestedItineraryId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, nestedItineraryId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
            final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
            final int _cursorIndexOfNestedItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "nestedItineraryId");
            final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
            final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
            final int _cursorIndexOfDisplayBookNow = CursorUtil.getColumnIndexOrThrow(_cursor, "displayBookNow");
            final NestedItinerary _result;
            if (_cursor.moveToFirst()) {
                final long _tmpLocationId;
                _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
                final long _tmpItineraryId;
                _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                final long _tmpNestedItineraryId;
                _tmpNestedItineraryId = _cursor.getLong(_cursorIndexOfNestedItineraryId);
                final String _tmpShortDescription;
                if (_cursor.isNull(_cursorIndexOfShortDescription)) {
                    _tmpShortDescription = null;
                } else {
                    _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
                }
                final String _tmpLongDescription;
                if (_cursor.isNull(_cursorIndexOfLongDescription)) {
                    _tmpLongDescription = null;
                } else {
                    _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
                }
                final Boolean _tmpDisplayBookNow;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
                }
                if (_tmp == null) {
                    _tmpDisplayBookNow = null;
                } else {
                    _tmpDisplayBookNow = _tmp != 0;
                }
                _result = new NestedItinerary(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public NestedItinerary getLatestTrip(long locationId) {
        // Matches on locationId with no ORDER BY, so the row returned is whichever the cursor
        // yields first. Returns null when no row matches.
        final String _sql = "SELECT * FROM DbNestedItinerary WHERE locationId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, locationId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
            final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
            final int _cursorIndexOfNestedItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "nestedItineraryId");
            final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
            final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
            final int _cursorIndexOfDisplayBookNow = CursorUtil.getColumnIndexOrThrow(_cursor, "displayBookNow");
            final NestedItinerary _result;
            if (_cursor.moveToFirst()) {
                final long _tmpLocationId;
                _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
                final long _tmpItineraryId;
                _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                final long _tmpNestedItineraryId;
                _tmpNestedItineraryId = _cursor.getLong(_cursorIndexOfNestedItineraryId);
                final String _tmpShortDescription;
                if (_cursor.isNull(_cursorIndexOfShortDescription)) {
                    _tmpShortDescription = null;
                } else {
                    _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
                }
                final String _tmpLongDescription;
                if (_cursor.isNull(_cursorIndexOfLongDescription)) {
                    _tmpLongDescription = null;
                } else {
                    _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
                }
                final Boolean _tmpDisplayBookNow;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
                }
                if (_tmp == null) {
                    _tmpDisplayBookNow = null;
                } else {
                    _tmpDisplayBookNow = _tmp != 0;
                }
                _result = new NestedItinerary(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(NestedItinerary nestedItinerary) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes the row that has this object's locationId. If there is none, nothing changes
            // and no error is raised.
            __deletionAdapterOfNestedItinerary.handle(nestedItinerary);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(NestedItinerary nestedItinerary) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // INSERT OR REPLACE deletes a conflicting row and writes the new one in full, rather
            // than merging the old values with the new ones.
            __insertionAdapterOfNestedItinerary.insert(nestedItinerary);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(NestedItinerary nestedItinerary) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns silently when no row has this locationId. The count of changed rows is
            // dropped, so callers cannot tell that nothing was updated.
            __updateAdapterOfNestedItinerary.handle(nestedItinerary);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts all rows in one transaction when subscribed; emits the row ids in list order.
     */
    @Override
    public Single<List<Long>> insertAll(final List<? extends NestedItinerary> nestedItineraries) {
        // Unlike the blocking writes, this path skips assertNotSuspendingTransaction and runs on
        // whatever scheduler it is subscribed on. Each subscription inserts the whole list again.
        return Single.fromCallable(new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                __db.beginTransaction();
                try {
                    // Each element is inserted with INSERT OR REPLACE and its row id collected, so
                    // the ids line up with the input list.
                    final List<Long> _result = __insertionAdapterOfNestedItinerary.insertAndReturnIdsList(nestedItineraries);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }
}
