package app.itinerary.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import entity.NestedItinerary2;

import h1.f0_2;
import h1.m_2;
import h1.n_2;

import j1.b_2;
import j1.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import k1.f_2;

import r9.t_2;

/**
 * Room-style data access for the DbNestedItinerary table. The insert, update and delete statements
 * are built once in the constructor, and each query builds its own statement.
 */
public final class NestedItineraryDaoImpl implements TripRepository {

    public final RoomDatabase __db;

    public final n_2<NestedItinerary2> __insertionAdapterOfNestedItinerary;

    public final m_2<NestedItinerary2> __deletionAdapterOfNestedItinerary;

    public final m_2<NestedItinerary2> __updateAdapterOfNestedItinerary;

    public NestedItineraryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNestedItinerary = new n_2<NestedItinerary2>(__db) {
            @Override
            public void g(f_2 statement,
                    NestedItinerary2 value) {
                // Indices 1 to 6 follow the column list of the INSERT text below. Reordering
                // either side would bind values to the wrong columns.
                statement.Z(1, value.c());
                statement.Z(2, value.b());
                statement.Z(3, value.e());
                // The two description columns are nullable, so a null string is bound as SQL NULL
                // instead of text.
                if (value.f() == null) {
                    statement.E(4);
                } else {
                    statement.v(4, value.f());
                }
                if (value.d() == null) {
                    statement.E(5);
                } else {
                    statement.v(5, value.d());
                }
                // displayBookNow is a nullable Boolean stored as an integer: null stays NULL, true
                // becomes 1 and false becomes 0.
                final Integer _tmp;
                if (value.a() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.a() ? 1 : 0;
                }
                if (_tmp == null) {
                    statement.E(6);
                } else {
                    statement.Z(6, _tmp);
                }
            }

            @Override
            public String d() {
                // OR REPLACE means a new row that clashes with an existing row on a unique
                // constraint replaces it instead of failing.
                return "INSERT OR REPLACE INTO `DbNestedItinerary` (`locationId`,`itineraryId`,`nestedItineraryId`,`shortDescription`,`longDescription`,`displayBookNow`) VALUES (?,?,?,?,?,?)";
            }
        };
        // Deletion matches on locationId alone, so every row sharing the given value's locationId
        // is removed.
        this.__deletionAdapterOfNestedItinerary = new m_2<NestedItinerary2>(__db) {
            @Override
            public void g(f_2 statement,
                    NestedItinerary2 value) {
                // Only the locationId of the passed value is read, so its other fields do not
                // affect the delete.
                statement.Z(1, value.c());
            }

            @Override
            public String d() {
                return "DELETE FROM `DbNestedItinerary` WHERE `locationId` = ?";
            }
        };
        this.__updateAdapterOfNestedItinerary = new m_2<NestedItinerary2>(__db) {
            @Override
            public void g(f_2 statement,
                    NestedItinerary2 value) {
                // Indices 1 to 6 set the columns in the order of the SET list. Index 7 feeds the
                // WHERE clause.
                statement.Z(1, value.c());
                statement.Z(2, value.b());
                statement.Z(3, value.e());
                if (value.f() == null) {
                    statement.E(4);
                } else {
                    statement.v(4, value.f());
                }
                if (value.d() == null) {
                    statement.E(5);
                } else {
                    statement.v(5, value.d());
                }
                final Integer _tmp;
                if (value.a() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.a() ? 1 : 0;
                }
                if (_tmp == null) {
                    statement.E(6);
                } else {
                    statement.Z(6, _tmp);
                }
                // The WHERE uses the value's own locationId, so an update cannot move a stored row
                // to a new locationId. It matches rows that already have that id.
                statement.Z(7, value.c());
            }

            @Override
            public String d() {
                // OR ABORT makes a constraint clash abort this statement instead of replacing a
                // row.
                return "UPDATE OR ABORT `DbNestedItinerary` SET `locationId` = ?,`itineraryId` = ?,`nestedItineraryId` = ?,`shortDescription` = ?,`longDescription` = ?,`displayBookNow` = ? WHERE `locationId` = ?";
            }
        };
    }

    // Lets the deferred query callable reach the database.
    public static RoomDatabase getDb(NestedItineraryDaoImpl dao) {
        return dao.__db;
    }

    /**
     * Every column maps without a converter: the longs and strings map directly, and the Boolean
     * is handled by hand as 0 or 1.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public t_2<List<NestedItinerary2>> observeTrips(long nestedItineraryId) {
        // With LIMIT 1 the emitted list holds zero or one element.
        final f0_2 _statement = f0_2.e("SELECT * FROM DbNestedItinerary WHERE nestedItineraryId = ? LIMIT 1", 1);
        int _argIndex = 1;
        _statement.Z(_argIndex, nestedItineraryId);
        // The statement is bound now but read later by the callable, so it cannot be released in a
        // finally block here.
        return androidx.room.n_2.c(new Callable<List<NestedItinerary2>>() {
            @Override
            public List<NestedItinerary2> call() throws Exception {
                final Cursor _cursor = c_2.b(getDb(NestedItineraryDaoImpl.this), _statement, false, null);
                try {
                    // These name strings must match the column names used in the INSERT text, or
                    // the lookups will not line up.
                    final int _cursorIndexOfLocationId = b_2.e(_cursor, "locationId");
                    final int _cursorIndexOfItineraryId = b_2.e(_cursor, "itineraryId");
                    final int _cursorIndexOfNestedItineraryId = b_2.e(_cursor, "nestedItineraryId");
                    final int _cursorIndexOfShortDescription = b_2.e(_cursor, "shortDescription");
                    final int _cursorIndexOfLongDescription = b_2.e(_cursor, "longDescription");
                    final int _cursorIndexOfDisplayBookNow = b_2.e(_cursor, "displayBookNow");
                    // The cursor's row count is used as the list capacity, so the list is not
                    // resized while filling.
                    final List<NestedItinerary2> _result = new ArrayList<NestedItinerary2>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final NestedItinerary2 _item;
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
                        // A NULL displayBookNow comes back as null, not false. Any nonzero integer
                        // reads as true, so 2 gives true.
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
                        _item = new NestedItinerary2(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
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
                _statement.w();
            }
        });
    }

    /**
     * Returns every row for the itinerary. When no row matches, the result is an empty list, never
     * null.
     */
    @Override
    public List<NestedItinerary2> getTrips(long itineraryId) {
        final String _sql = "SELECT * FROM DbNestedItinerary WHERE itineraryId =?";
        final f0_2 _statement = f0_2.e(_sql, 1);
        int _argIndex = 1;
        _statement.Z(_argIndex, itineraryId);
        __db.d();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLocationId = b_2.e(_cursor, "locationId");
            final int _cursorIndexOfItineraryId = b_2.e(_cursor, "itineraryId");
            final int _cursorIndexOfNestedItineraryId = b_2.e(_cursor, "nestedItineraryId");
            final int _cursorIndexOfShortDescription = b_2.e(_cursor, "shortDescription");
            final int _cursorIndexOfLongDescription = b_2.e(_cursor, "longDescription");
            final int _cursorIndexOfDisplayBookNow = b_2.e(_cursor, "displayBookNow");
            // The cursor's row count is used as the list capacity.
            final List<NestedItinerary2> _result = new ArrayList<NestedItinerary2>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final NestedItinerary2 _item;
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
                _item = new NestedItinerary2(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.w();
        }
    }

    /**
     * Each list element goes to the deletion adapter, so rows are removed by their locationId.
     */
    @Override
    public void updateAll(List<? extends NestedItinerary2> deletions) {
        __db.d();
        __db.e();
        try {
            __deletionAdapterOfNestedItinerary.i(deletions);
            __db.A();
        } finally {
            __db.i();
        }
    }

    /**
     * Counts the rows with this nestedItineraryId. The result is 0 when none exist.
     */
    @Override
    public int countTrips(long nestedItineraryId) {
        final String _sql = "SELECT COUNT(*) FROM DbNestedItinerary WHERE nestedItineraryId =?";
        final f0_2 _statement = f0_2.e(_sql, 1);
        int _argIndex = 1;
        _statement.Z(_argIndex, nestedItineraryId);
        __db.d();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields one row. The 0 branch only covers a cursor that returns no row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.w();
        }
    }

    /**
     * Returns null when no row matches. If several match, only the first row read is returned.
     */
    @Override
    public NestedItinerary2 getTripById(long nestedItineraryId) {
        final String _sql = "SELECT * FROM DbNestedItinerary WHERE nestedItineraryId = ?";
        final f0_2 _statement = f0_2.e(_sql, 1);
        int _argIndex = 1;
        _statement.Z(_argIndex, nestedItineraryId);
        __db.d();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLocationId = b_2.e(_cursor, "locationId");
            final int _cursorIndexOfItineraryId = b_2.e(_cursor, "itineraryId");
            final int _cursorIndexOfNestedItineraryId = b_2.e(_cursor, "nestedItineraryId");
            final int _cursorIndexOfShortDescription = b_2.e(_cursor, "shortDescription");
            final int _cursorIndexOfLongDescription = b_2.e(_cursor, "longDescription");
            final int _cursorIndexOfDisplayBookNow = b_2.e(_cursor, "displayBookNow");
            final NestedItinerary2 _result;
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
                _result = new NestedItinerary2(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.w();
        }
    }

    /**
     * Reads the first row SQLite returns for this locationId. The query has no ORDER BY, so with
     * several matches the choice of row follows SQLite's scan order. Returns null when none match.
     */
    @Override
    public NestedItinerary2 getLatestTrip(long locationId) {
        final String _sql = "SELECT * FROM DbNestedItinerary WHERE locationId =?";
        final f0_2 _statement = f0_2.e(_sql, 1);
        int _argIndex = 1;
        _statement.Z(_argIndex, locationId);
        __db.d();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLocationId = b_2.e(_cursor, "locationId");
            final int _cursorIndexOfItineraryId = b_2.e(_cursor, "itineraryId");
            final int _cursorIndexOfNestedItineraryId = b_2.e(_cursor, "nestedItineraryId");
            final int _cursorIndexOfShortDescription = b_2.e(_cursor, "shortDescription");
            final int _cursorIndexOfLongDescription = b_2.e(_cursor, "longDescription");
            final int _cursorIndexOfDisplayBookNow = b_2.e(_cursor, "displayBookNow");
            final NestedItinerary2 _result;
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
                _result = new NestedItinerary2(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.w();
        }
    }

    /**
     * Removes every row that has this value's locationId.
     */
    @Override
    public void delete(NestedItinerary2 nestedItinerary) {
        __db.d();
        __db.e();
        try {
            __deletionAdapterOfNestedItinerary.h(nestedItinerary);
            __db.A();
        } finally {
            __db.i();
        }
    }

    /**
     * Writes one row with the insert-or-replace statement.
     */
    @Override
    public void insert(NestedItinerary2 nestedItinerary) {
        __db.d();
        __db.e();
        try {
            __insertionAdapterOfNestedItinerary.i(nestedItinerary);
            __db.A();
        } finally {
            __db.i();
        }
    }

    /**
     * Rewrites the rows matched by this value's locationId with all six fields.
     */
    @Override
    public void update(NestedItinerary2 nestedItinerary) {
        __db.d();
        __db.e();
        try {
            __updateAdapterOfNestedItinerary.h(nestedItinerary);
            __db.A();
        } finally {
            __db.i();
        }
    }
}
