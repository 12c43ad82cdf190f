/*
 * Stores and reads rows of the `user_data` table in a Room database, keyed either by row id or by
 * itinerary id. The constructor builds each write query's adapter or shared statement once. Each
 * write then binds its arguments, runs inside a database transaction and gives any shared
 * statement back afterwards. The read method maps the first matching row into a `DbUserData`. Most
 * methods block the caller, but `insert` and the `isDefault` update return RxJava `Single`s that
 * do their work only when subscribed, and the three observe and upsert methods forward to the
 * interface's shared implementation with this DAO.
 */
package galsatia.com.galsatia.components.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.entity.DbUserData;
import kotlin.Unit;
import app.booking.Booking;
import io.reactivex.Completable;
import io.reactivex.Single;
import app.resource.Resource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method works against the one database passed to the constructor, and the statements below
 * are owned by this instance and used through acquire and release pairs.
 */
public final class UserDataDaoImpl implements UserDataDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<DbUserData> __insertAdapterOfDbUserData;
    public final EntityDeletionOrUpdateAdapter<DbUserData> __deleteAdapterOfDbUserData;
    /**
     * These three statements are compiled on first use and then reused, so each caller must
     * release what it acquires or later calls get a fresh statement each time.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateByItinerary;
    public final SharedSQLiteStatement __preparedStmtOfSetDefault;
    public final SharedSQLiteStatement __preparedStmtOfDeleteByItinerary;

    public UserDataDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfDbUserData = new EntityInsertionAdapter<DbUserData>(__db) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` binds NULL in place of an id of 0, so a new entity is not stored
                // with a literal id of 0; on a conflict, `OR REPLACE` removes the clashing row and
                // writes this one.
                return "INSERT OR REPLACE INTO `user_data` (`id`,`itineraryId`,`isDefault`,`autoLogin`,`passcodeRequested`,`name`,`email`,`startTimestamp`,`endTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
             public void bind(SupportSQLiteStatement statement,
                    final DbUserData entity) {
                // Binding positions 1 to 9 must follow the column order in the query above, so
                // reordering either side without the other stores values in the wrong columns.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getItineraryId());
                final int _tmp;
                // Booleans are stored as the integers 1 and 0, which is how `getUserData` reads
                // them back (any non-zero value is true).
                _tmp = entity.isDefault() ? 1 : 0;
                statement.bindLong(3, _tmp);
                final int _tmp_1;
                _tmp_1 = entity.isAutoLogin() ? 1 : 0;
                statement.bindLong(4, _tmp_1);
                final int _tmp_2;
                _tmp_2 = entity.isPasscodeRequested() ? 1 : 0;
                statement.bindLong(5, _tmp_2);
                // Null fields get an explicit `bindNull` because `bindString` and `bindLong` take
                // no null.
                if (entity.getName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getName());
                }
                if (entity.getEmail() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getEmail());
                }
                if (entity.getStartTimestamp() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getStartTimestamp());
                }
                if (entity.getEndTimestamp() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getEndTimestamp());
                }
            }
        };
        this.__deleteAdapterOfDbUserData = new EntityDeletionOrUpdateAdapter<DbUserData>(__db) {
            @Override
            public String createQuery() {
                // Only the id is matched, so every other field of the passed entity is ignored
                // when deleting.
                return "DELETE FROM `user_data` WHERE `id` = ?";
            }

            @Override
             public void bind(SupportSQLiteStatement statement,
                    final DbUserData entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        // The update adapter is built but never kept.
        new EntityDeletionOrUpdateAdapter<DbUserData>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `user_data` SET `id` = ?,`itineraryId` = ?,`isDefault` = ?,`autoLogin` = ?,`passcodeRequested` = ?,`name` = ?,`email` = ?,`startTimestamp` = ?,`endTimestamp` = ? WHERE `id` = ?";
            }

            @Override
             public void bind(SupportSQLiteStatement statement,
                    final DbUserData entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getItineraryId());
                final int _tmp;
                _tmp = entity.isDefault() ? 1 : 0;
                statement.bindLong(3, _tmp);
                final int _tmp_1;
                _tmp_1 = entity.isAutoLogin() ? 1 : 0;
                statement.bindLong(4, _tmp_1);
                final int _tmp_2;
                _tmp_2 = entity.isPasscodeRequested() ? 1 : 0;
                statement.bindLong(5, _tmp_2);
                if (entity.getName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getName());
                }
                if (entity.getEmail() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getEmail());
                }
                if (entity.getStartTimestamp() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getStartTimestamp());
                }
                if (entity.getEndTimestamp() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getEndTimestamp());
                }
                statement.bindLong(10, entity.getId());
            }
        };
        this.__preparedStmtOfUpdateByItinerary = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Name, email and both timestamps are overwritten, including with NULL, on every
                // row of the itinerary. `passcodeRequested` can only be raised here: passing true
                // sets it to 1, while passing false keeps the stored value, so a stored 1 stays 1.
                // No row is inserted when none matches.
                final String _query = "UPDATE user_data \n"
                        + "        SET name = ?, email =?, startTimestamp = ?, endTimestamp = ?, passcodeRequested = CASE WHEN ? = 1 THEN 1 ELSE passcodeRequested END\n"
                        + "        WHERE itineraryId =?";
                return _query;
            }
        };
        this.__preparedStmtOfSetDefault = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets the flag on every row of the itinerary, not on one row by id.
                final String _query = "UPDATE user_data SET isDefault = ? WHERE itineraryId =?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByItinerary = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row of the itinerary in one statement; no match is a no-op.
                final String _query = "DELETE FROM user_data WHERE itineraryId = ?";
                return _query;
            }
        };
    }

    @Override
    public void delete(final DbUserData userData) {
        // Guards this blocking call against running while a suspending Room transaction is open.
        __db.assertNotSuspendingTransaction();
        // Calling `endTransaction` without `setTransactionSuccessful` rolls back, so an exception
        // from the delete leaves the table unchanged.
        __db.beginTransaction();
        try {
            // Runs the id-only delete for this entity; when no row has that id, nothing changes
            // and no error is raised.
            __deleteAdapterOfDbUserData.handle(userData);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void upsertUserData(final long itineraryId, final String name, final String email,
            final Long startTimestamp, final Long endTimestamp, final boolean passcodeRequested) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before binding and released only in the `finally`
        // below, so it returns to reuse even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateByItinerary.acquire();
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        if (email == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, email);
        }
        if (startTimestamp == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindLong(3, startTimestamp);
        }
        if (endTimestamp == null) {
            _stmt.bindNull(4);
        } else {
            _stmt.bindLong(4, endTimestamp);
        }
        final int _tmp;
        // Bound as 1 or 0 for the CASE test; for example, false binds 0, the test `0 = 1` fails
        // and the stored flag is kept.
        _tmp = passcodeRequested ? 1 : 0;
        _stmt.bindLong(5, _tmp);
        _stmt.bindLong(6, itineraryId);
        // Binding happens outside the transaction; only the execution itself is wrapped, and a
        // failure rolls it back.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateByItinerary.release(_stmt);
        }
    }

    @Override
    public Single<Long> insert(final DbUserData item) {
        // `fromCallable` defers the insert until subscription and runs it again on every new
        // subscriber; any exception reaches the subscriber as an error instead of being thrown
        // here.
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // The returned value is the SQLite row id of the written row, which differs
                    // from the entity's id when an id of 0 was turned into NULL.
                    long _result = __insertAdapterOfDbUserData.insertAndReturnId(item);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<Unit> setUserDataRequested(final long itineraryId,
            final boolean isDefault) {
        return Single.fromCallable(new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired inside `call` so that each subscription takes and releases its own
                // statement.
                final SupportSQLiteStatement _stmt = __preparedStmtOfSetDefault.acquire();
                final int _tmp;
                _tmp = isDefault ? 1 : 0;
                _stmt.bindLong(1, _tmp);
                _stmt.bindLong(2, itineraryId);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    // A `Single` cannot emit null, so completion is signalled with
                    // `Unit.INSTANCE`.
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfSetDefault.release(_stmt);
                }
            }
        });
    }

    @Override
    public DbUserData getUserData(final long itineraryId) {
        final String _sql = "SELECT * FROM user_data WHERE itineraryId =?";
        // Takes a pooled query object sized for one argument; it must be released in the `finally`
        // below to return to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        __db.assertNotSuspendingTransaction();
        // The cursor is used directly rather than copied, and no cancellation signal is given.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once before reading, and a missing column
            // throws instead of reading a wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
            final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
            final int _cursorIndexOfAutoLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "autoLogin");
            final int _cursorIndexOfPasscodeRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "passcodeRequested");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
            final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimestamp");
            final DbUserData _result;
            // Only the first row is read, so when several rows share the itinerary id the rest are
            // ignored, and with none the method returns null.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpItineraryId;
                _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                final boolean _tmpIsDefault;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
                _tmpIsDefault = _tmp != 0;
                final boolean _tmpAutoLogin;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLogin);
                _tmpAutoLogin = _tmp_1 != 0;
                final boolean _tmpPasscodeRequested;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfPasscodeRequested);
                _tmpPasscodeRequested = _tmp_2 != 0;
                final String _tmpName;
                // Nullable columns are tested with `isNull` first because `getLong` and
                // `getString` cannot tell a stored NULL from a value.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpEmail;
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _tmpEmail = null;
                } else {
                    _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                }
                final Long _tmpStartTimestamp;
                if (_cursor.isNull(_cursorIndexOfStartTimestamp)) {
                    _tmpStartTimestamp = null;
                } else {
                    _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
                }
                final Long _tmpEndTimestamp;
                if (_cursor.isNull(_cursorIndexOfEndTimestamp)) {
                    _tmpEndTimestamp = null;
                } else {
                    _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
                }
                _result = new DbUserData(_tmpId,_tmpItineraryId,_tmpIsDefault,_tmpAutoLogin,_tmpPasscodeRequested,_tmpName,_tmpEmail,_tmpStartTimestamp,_tmpEndTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when reading a column throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteUserData(final long itineraryId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByItinerary.acquire();
        // Deletes by itinerary id with the pooled statement, under the same transaction and
        // release pattern as the update methods.
        _stmt.bindLong(1, itineraryId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByItinerary.release(_stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Every column maps to a boolean, long or String, so no type converters are needed.
        return Collections.<Class<?>>emptyList();
    }

    @Override
    public Single<Resource<DbUserData>> observeUserData(final long itineraryId) {
        // Forwards to the interface's shared implementation with this DAO as the receiver, so that
        // logic calls back into the methods above.
        return UserDataDao.DefaultImpls.observeUserData(this,itineraryId);
    }

    @Override
    public Single<Resource<Booking>> observeUserDataDetails(final long itineraryId) {
        return UserDataDao.DefaultImpls.observeUserDataDetails(this,itineraryId);
    }

    /**
     * Forwards to the interface's shared implementation like the two observe methods, so the
     * choice between insert and update is made there.
     */
    @Override
    public Completable upsert(final DbUserData value) {
        return UserDataDao.DefaultImpls.upsert(this,value);
    }
}
