/*
 * Reads and writes chat messages in the message table through Room, and joins one read to the
 * notification table. MessageType values are turned into strings by EnumConverters when stored and
 * parsed back when read. Writes come in two forms. Blocking methods check for a suspending
 * transaction and run at once. Completables run their statement in a transaction only when
 * subscribed. Reads return one of three things: Singles that fail when no row is found, Flowables
 * that query again whenever their tables change, or a plain list. A few methods hand their work to
 * MessageDao.DefaultImpls and pass this DAO in.
 */
package galsatia.com.galsatia.components.database.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.EnumConverters;
import app.entity.DbMessage;

import messages.Message;
import messages.MessagingThread;

import kotlin.Unit;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Pair;

import galsatia.pgs.com.galsatia.model.MessageType;

/**
 * All statements and queries run against the one database given to the constructor. The six shared
 * statements are built once here and reused by every call.
 */
public final class MessageDaoImpl implements MessageDao {
    /**
     * Converts MessageType to and from its stored string. The insert adapter uses it, as does
     * every read that has a type column.
     */
    private final EnumConverters converter = new EnumConverters();

    private final RoomDatabase database;

    /**
     * insertMessage, insertMessageList and replaceMessage all use this adapter, so they share the
     * same insert-or-replace SQL.
     */
    private final EntityInsertionAdapter<DbMessage> insertionAdapter;

    /**
     * Holds the compiled backendId update; setBackendId acquires and releases it on each call.
     */
    private final SharedSQLiteStatement updateBackendIdStatement;

    private final SharedSQLiteStatement markReadStatement;

    private final SharedSQLiteStatement markReadByNotificationStatement;

    /**
     * clearSentMessages and markMessagesRead both use this statement, so both set isRead on every
     * message of an itinerary.
     */
    private final SharedSQLiteStatement markReadByItineraryStatement;

    private final SharedSQLiteStatement deleteByItineraryStatement;

    private final SharedSQLiteStatement deleteByIdStatement;

    public MessageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DbMessage>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of an id of 0, so a DbMessage built with id 0
                // does not keep 0 as its id. insertAndReturnId then reports the rowid the row was
                // given. OR REPLACE overwrites a row with a clashing key.
                return "INSERT OR REPLACE INTO `message` (`id`,`backendId`,`itineraryId`,`notificationId`,`text`,`type`,`timestamp`,`isRead`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DbMessage value) {
                statement.bindLong(1, value.getId());
                // Nullable columns are bound through bindNull because bindString rejects null.
                // Positions follow the column list of the INSERT exactly.
                if (value.getBackendId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getBackendId());
                }
                statement.bindLong(3, value.getItineraryId());
                if (value.getNotificationId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.getNotificationId());
                }
                if (value.getText() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getText());
                }
                final String _tmp;
                // The type is stored as a string. If the converter maps a value to null, it is
                // stored as NULL.
                _tmp = converter.messageTypeToString(value.getType());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                statement.bindLong(7, value.getTimestamp());
                final int _tmp_1;
                // SQLite has no boolean type, so isRead is stored as 1 or 0.
                _tmp_1 = value.isRead() ? 1 : 0;
                statement.bindLong(8, _tmp_1);
            }
        };
        this.updateBackendIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message SET backendId = ? WHERE id = ?");
                return _stringBuilder.toString();
            }
        };
        this.markReadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message SET isRead = 1 WHERE id =?");
                return _stringBuilder.toString();
            }
        };
        this.markReadByNotificationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message SET isRead = 1 WHERE notificationId =?");
                return _stringBuilder.toString();
            }
        };
        this.markReadByItineraryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("UPDATE message SET isRead = 1 WHERE itineraryId =?");
                return _stringBuilder.toString();
            }
        };
        this.deleteByItineraryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("DELETE FROM message WHERE itineraryId =?");
                return _stringBuilder.toString();
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final StringBuilder _stringBuilder = new StringBuilder();
                _stringBuilder.append("DELETE FROM message WHERE id =?");
                return _stringBuilder.toString();
            }
        };
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable clearSentMessages(final long itineraryId) {
        // Nothing runs until subscription. The work then runs on the subscribing thread: acquire
        // the statement, run it in a transaction, release it.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Sets isRead = 1 on every message of the itinerary, read or not. For example, if
                // itinerary 5 has three unread messages, observeUnreadCount(5) drops to 0 after
                // this completes.
                final SupportSQLiteStatement _stmt = markReadByItineraryStatement.acquire();
                _stmt.bindLong(1, itineraryId);
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    // A Callable<Void> must return null. The Completable ignores the value and
                    // completes.
                    return null;
                } finally {
                    database.endTransaction();
                    markReadByItineraryStatement.release(_stmt);
                }
            }
        });
    }

    @Override
    public Completable deleteMessage(final long id) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Deletes by local id. An id with no row deletes nothing, and the Completable
                // still completes.
                final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
                _stmt.bindLong(1, id);
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    deleteByIdStatement.release(_stmt);
                }
            }
        });
    }

    @Override
    public Completable deleteMessagesForItinerary(final long itineraryId) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Removes every message of the itinerary. The notification rows they point to are
                // not touched here.
                final SupportSQLiteStatement _stmt = deleteByItineraryStatement.acquire();
                _stmt.bindLong(1, itineraryId);
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    deleteByItineraryStatement.release(_stmt);
                }
            }
        });
    }

    @Override
    public void markMessagesRead(long itineraryId) {
        // Blocking counterpart of clearSentMessages. It uses the same statement, but runs on the
        // calling thread and first checks for a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.markReadByItineraryStatement.acquire();
        _stmt.bindLong(1, itineraryId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.markReadByItineraryStatement.release(_stmt);
        }
    }

    @Override
    public long insertMessage(DbMessage message) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The rowid of the row that was inserted or that replaced an existing row.
            final long _result = this.insertionAdapter.insertAndReturnId(message);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Completable sendMessage(String text, long itineraryId, String notificationId, long uscId) {
        // The body is in MessageDao.DefaultImpls. Passing this lets that code call back into the
        // other methods of this DAO.
        return MessageDao.DefaultImpls.sendMessage(this, text, itineraryId, notificationId, uscId);
    }

    @Override
    public Single<DbMessage> observeLatestMessage(final long id) {
        final String _sql = "SELECT * FROM message WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // createSingle runs the query on subscription. When no row matches, the Single fails
        // instead of emitting a value.
        return RxRoom.createSingle(new Callable<DbMessage>() {
            @Override
            public DbMessage call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
                    final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
                    final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    final DbMessage _result;
                    // Only the first row of the result is turned into a DbMessage.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpBackendId;
                        if (_cursor.isNull(_cursorIndexOfBackendId)) {
                            _tmpBackendId = null;
                        } else {
                            _tmpBackendId = _cursor.getString(_cursorIndexOfBackendId);
                        }
                        final long _tmpItineraryId;
                        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                        // notificationId is nullable, so it is kept as a boxed Long and stays null
                        // for a NULL column.
                        final Long _tmpNotificationId;
                        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
                            _tmpNotificationId = null;
                        } else {
                            _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
                        }
                        final String _tmpText;
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _tmpText = null;
                        } else {
                            _tmpText = _cursor.getString(_cursorIndexOfText);
                        }
                        final MessageType _tmpType;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfType);
                        }
                        // Parsed even when the column is NULL. The converter decides what a null
                        // string becomes.
                        _tmpType = converter.parseMessageType(_tmp);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final boolean _tmpIsRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
                        // Any non-zero value counts as read.
                        _tmpIsRead = _tmp_1 != 0;
                        _result = new DbMessage(_tmpId,_tmpBackendId,_tmpItineraryId,_tmpNotificationId,_tmpText,_tmpType,_tmpTimestamp,_tmpIsRead);
                    } else {
                        _result = null;
                    }
                    // A Single cannot emit null, so the no-row case becomes
                    // EmptyResultSetException, which carries the SQL text.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The query is released when the callable is garbage-collected, not after its
                // first run.
                _statement.release();
            }
        });
    }

    @Override
    public Single<Integer> getMessageCount() {
        // COUNT(*) with no GROUP BY returns exactly one row, so an empty table yields 0 rather
        // than an error.
        final String _sql = "SELECT COUNT(*) FROM message";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<MessagingThread>> observeConversations() {
        // Groups messages by itineraryId and returns one row per itinerary. unreadCount adds 1 for
        // each row with isRead 0: messages with isRead 0, 0 and 1 give 2. text and type are not
        // aggregated, so SQLite takes them from a row of each group.
        final String _sql = "SELECT SUM(CASE WHEN isRead=0 THEN 1 ELSE 0 END) AS unreadCount, itineraryId, text, type FROM message\n        WHERE itineraryId IN (\n            SELECT itineraryId FROM message GROUP BY itineraryId HAVING MIN(timestamp) ORDER BY timestamp ASC\n        ) \n        GROUP BY itineraryId HAVING MAX(timestamp)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Queries again on any change to the message table and emits each new list.
        return RxRoom.createFlowable(this.database, false, new String[] {"message"}, new Callable<List<MessagingThread>>() {
            @Override
            public List<MessagingThread> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
                    final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // getCount sizes the list up front. An empty table gives an empty list, and
                    // that empty list is still emitted.
                    final List<MessagingThread> _result = new ArrayList<MessagingThread>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MessagingThread _item;
                        final int _tmpUnreadCount;
                        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        final long _tmpItineraryId;
                        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                        final String _tmpMessageText;
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _tmpMessageText = null;
                        } else {
                            _tmpMessageText = _cursor.getString(_cursorIndexOfText);
                        }
                        final MessageType _tmpMessageType;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfType);
                        }
                        _tmpMessageType = converter.parseMessageType(_tmp);
                        // The first MessagingThread argument is always null here. Text, itinerary
                        // id, type and unread count come from the row.
                        _item = new MessagingThread(null,_tmpMessageText,_tmpItineraryId,_tmpMessageType,_tmpUnreadCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<Message>> observeMessageSummaries(long itineraryId) {
        // The LEFT JOIN keeps messages with no matching notification, and url and flightId come
        // back NULL for those. Rows are ordered oldest first by timestamp.
        final String _sql = "SELECT message.text, message.type, message.timestamp, notification.url, notification.flightId FROM message \n        LEFT JOIN notification ON message.notificationId = notification.id WHERE message.itineraryId =? \n        ORDER BY message.timestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        // Watches both tables, so a change to notification alone also re-runs this query.
        return RxRoom.createFlowable(this.database, false, new String[] {"message","notification"}, new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are looked up by bare name. This works because the SELECT lists only
                    // one column of each name across the two tables.
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Message _item;
                        final String _tmpText;
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _tmpText = null;
                        } else {
                            _tmpText = _cursor.getString(_cursorIndexOfText);
                        }
                        final MessageType _tmpType;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfType);
                        }
                        _tmpType = converter.parseMessageType(_tmp);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final String _tmpUrl;
                        if (_cursor.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        } else {
                            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        }
                        // flightId is boxed so that messages without a notification can carry
                        // null.
                        final Integer _tmpFlightId;
                        if (_cursor.isNull(_cursorIndexOfFlightId)) {
                            _tmpFlightId = null;
                        } else {
                            _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                        }
                        _item = new Message(_tmpText,_tmpType,_tmpTimestamp,_tmpUrl,_tmpFlightId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<Integer> observeUnreadCount(long itineraryId) {
        // The unread messages of this itinerary (the home screen's badge).
        final String _sql = "SELECT COUNT(*) FROM message WHERE itineraryId = ? AND isRead = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        // Unlike the Single reads, no EmptyResultSetException is thrown. COUNT always gives one
        // row, and a fresh count is emitted after every change to message.
        return RxRoom.createFlowable(this.database, false, new String[] {"message"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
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
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<Integer> observeUnreadTotal() {
        // Counts unread messages across all itineraries, with no itinerary filter.
        final String _sql = "SELECT COUNT(*) FROM message WHERE isRead = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createFlowable(this.database, false, new String[] {"message"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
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
                _statement.release();
            }
        });
    }

    @Override
    public void insertMessageList(List<DbMessage> messages) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All rows are inserted in one transaction. If any insert throws,
            // setTransactionSuccessful is skipped and none of the rows are kept.
            this.insertionAdapter.insert(messages);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Single<Unit> createMissingMessages(long itineraryId, List<DbMessage> messages) {
        // Delegates to the default body in MessageDao.DefaultImpls and passes this DAO so that
        // body can call the methods here.
        return MessageDao.DefaultImpls.createMissingMessages(this, itineraryId, messages);
    }

    @Override
    public Completable updateBackendIds(List<Pair<Long, String>> messages) {
        // Same delegation as createMissingMessages. Each pair carries a Long and a String, which
        // the default body works with through this DAO.
        return MessageDao.DefaultImpls.updateBackendIds(this, messages);
    }

    @Override
    public Completable replaceMessage(final DbMessage message) {
        // Insert-or-replace through the shared adapter, deferred until subscription. Unlike
        // insertMessage, it discards the row id.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(message);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public void setBackendId(long id, String backendId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateBackendIdStatement.acquire();
        // A null backendId is bound as NULL, which clears the column.
        if (backendId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, backendId);
        }
        // Matches on the local id. If no row matches, the table is left unchanged.
        _stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateBackendIdStatement.release(_stmt);
        }
    }

    @Override
    public List<DbMessage> getMessagesForItinerary(long itineraryId) {
        // Blocking read with no change tracking. It returns every message of the itinerary in no
        // guaranteed order, because the query has no ORDER BY.
        final String _sql = "SELECT * FROM message WHERE itineraryId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        // Checked only after binding. The check still comes before any database work, so a call
        // from inside a suspending transaction throws without querying.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
            final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
            final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
            // An itinerary with no messages yields an empty list, not null.
            final List<DbMessage> _result = new ArrayList<DbMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbMessage _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpBackendId;
                if (_cursor.isNull(_cursorIndexOfBackendId)) {
                    _tmpBackendId = null;
                } else {
                    _tmpBackendId = _cursor.getString(_cursorIndexOfBackendId);
                }
                final long _tmpItineraryId;
                _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
                final Long _tmpNotificationId;
                if (_cursor.isNull(_cursorIndexOfNotificationId)) {
                    _tmpNotificationId = null;
                } else {
                    _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
                }
                final String _tmpText;
                if (_cursor.isNull(_cursorIndexOfText)) {
                    _tmpText = null;
                } else {
                    _tmpText = _cursor.getString(_cursorIndexOfText);
                }
                final MessageType _tmpType;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfType);
                }
                _tmpType = converter.parseMessageType(_tmp);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final boolean _tmpIsRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
                _tmpIsRead = _tmp_1 != 0;
                _item = new DbMessage(_tmpId,_tmpBackendId,_tmpItineraryId,_tmpNotificationId,_tmpText,_tmpType,_tmpTimestamp,_tmpIsRead);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // A one-shot query goes back to Room's pool as soon as the cursor is closed. The
            // reactive reads instead release their query in finalize.
            _statement.release();
        }
    }
}
