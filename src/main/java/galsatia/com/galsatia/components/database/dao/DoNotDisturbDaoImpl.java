/*
 * Stores do-not-disturb records in the donotdisturbs table of a Room database and looks them up by
 * itinerary id. The constructor builds three reusable statements: an insert-or-replace adapter, an
 * update of validUntil and a delete. The blocking methods each acquire one of these, run it inside
 * a transaction and release it. findById instead returns a Flowable that reads the row again
 * whenever the table changes. Each blocking method first checks that it is not being called from
 * inside a suspending Room transaction.
 */
package galsatia.com.galsatia.components.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData;
import app.itinerary.data.DirectoryStore;

import io.reactivex.Flowable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every member works against the single RoomDatabase passed to the constructor, and none of them
 * closes it.
 */
public final class DoNotDisturbDaoImpl implements DirectoryStore {
    private final RoomDatabase database;

    /**
     * Builds the insert SQL once and binds one DoNotDisturbData per execution; only save uses it.
     */
    private final EntityInsertionAdapter<DoNotDisturbData> insertionAdapter;

    /**
     * A single compiled UPDATE is reused across calls. acquire hands it out, and release must
     * follow so that the next call can reuse it.
     */
    private final SharedSQLiteStatement updateStatement;

    /**
     * Same reuse rule as updateStatement: each acquire must be matched by a release, or later
     * calls cannot get the compiled DELETE back.
     */
    private final SharedSQLiteStatement deleteStatement;

    public DoNotDisturbDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DoNotDisturbData>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique or primary key is removed and
                // this one is stored in its place, so saving the same key twice overwrites it
                // instead of failing.
                return "INSERT OR REPLACE INTO `donotdisturbs` (`requestedAt`,`time`,`bookingName`,`roomNumber`,`deviceToken`,`validUntil`,`itineraryId`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DoNotDisturbData value) {
                // Placeholders are bound in the column order of the query, from 1 for requestedAt
                // to 7 for itineraryId. Reordering either list silently shifts values into the
                // wrong columns.
                statement.bindLong(1, value.getRequestedAt());
                statement.bindLong(2, value.getTime());
                // Nullable strings go through bindNull because bindString on Android rejects a
                // null argument.
                if (value.getBookingName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getBookingName());
                }
                if (value.getRoomNumber() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getRoomNumber());
                }
                if (value.getDeviceToken() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDeviceToken());
                }
                statement.bindLong(6, value.getValidUntil());
                statement.bindLong(7, value.getItineraryId());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("DELETE FROM donotdisturbs WHERE itineraryId = ?");
                return _stringBuilder.toString();
            }
        };
        this.updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE donotdisturbs SET validUntil = ? WHERE itineraryId = ?");
                return _stringBuilder.toString();
            }
        };
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteById(long itineraryId) {
        // Room throws here if a blocking call is made while a suspending transaction is open on
        // this thread.
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins. The finally block releases it
        // even when the delete throws, so it is free for the next call.
        final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        _stmt.bindLong(1, itineraryId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Without this mark, endTransaction rolls the delete back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public void linkFileAsset(long itineraryId, long validUntil) {
        // Sets validUntil on every row of the given itinerary. The value goes to placeholder 1 and
        // the itinerary to placeholder 2, matching the UPDATE text. For example, (42, 900) runs
        // SET validUntil = 900 WHERE itineraryId = 42.
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateStatement.acquire();
        _stmt.bindLong(1, validUntil);
        _stmt.bindLong(2, itineraryId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateStatement.release(_stmt);
        }
    }

    @Override
    public Flowable<DoNotDisturbData> findById(final long itineraryId) {
        final String _sql = "SELECT * FROM donotdisturbs WHERE itineraryId = ?";
        // The query comes from Room's pool and is bound once. It is reused on every re-run of the
        // Flowable, which is why it is released only in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        // Runs the callable again whenever donotdisturbs changes. When no row matches, the
        // callable returns null, and Room's Flowable emits nothing for that run instead of an
        // item.
        return RxRoom.createFlowable(this.database, false, new String[] {"donotdisturbs"}, new Callable<DoNotDisturbData>() {
            @Override
            public DoNotDisturbData call() throws Exception {
                final Cursor _cursor = DBUtil.query(DoNotDisturbDaoImpl.this.database, _statement, false, null);
                try {
                    // Each index is looked up by name, which throws if the query's columns stop
                    // matching these names.
                    final int _cursorIndexOfRequestedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "requestedAt");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfBookingName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookingName");
                    final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "roomNumber");
                    final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceToken");
                    final int _cursorIndexOfValidUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "validUntil");
                    final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
                    final DoNotDisturbData _result;
                    // Only the first row is read. If an itinerary has several rows, the rest are
                    // ignored.
                    if (_cursor.moveToFirst()) {
                        final long _tmpRequestedAt;
                        _tmpRequestedAt = _cursor.getLong(_cursorIndexOfRequestedAt);
                        final int _tmpTime;
                        // time is read as an int, while bind writes it with bindLong.
                        _tmpTime = _cursor.getInt(_cursorIndexOfTime);
                        final String _tmpBookingName;
                        if (_cursor.isNull(_cursorIndexOfBookingName)) {
                            _tmpBookingName = null;
                        } else {
                            _tmpBookingName = _cursor.getString(_cursorIndexOfBookingName);
                        }
                        final String _tmpRoomNumber;
                        if (_cursor.isNull(_cursorIndexOfRoomNumber)) {
                            _tmpRoomNumber = null;
                        } else {
                            _tmpRoomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
                        }
                        final String _tmpDeviceToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
                            _tmpDeviceToken = null;
                        } else {
                            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
                        }
                        final long _tmpValidUntil;
                        _tmpValidUntil = _cursor.getLong(_cursorIndexOfValidUntil);
                        final long _tmpItineraryId;
                        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                        _result = new DoNotDisturbData(_tmpRequestedAt,_tmpTime,_tmpBookingName,_tmpRoomNumber,_tmpDeviceToken,_tmpValidUntil,_tmpItineraryId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The query is released when the callable is garbage-collected, because the
                // Flowable may run it again after any later table change.
                _statement.release();
            }
        });
    }

    @Override
    public long save(DoNotDisturbData doNotDisturb) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the row id that SQLite gave the inserted or replacing row.
            final long _result = this.insertionAdapter.insertAndReturnId(doNotDisturb);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }
}
