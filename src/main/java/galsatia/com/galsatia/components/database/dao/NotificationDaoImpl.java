/*
 * Maps rows of the notification table to and from Notification objects through one Room database
 * handle, and also runs one join query over the message table. The constructor builds every write
 * path up front: three entity adapters for whole-row insert, delete and update, plus shared single
 * statements for the narrower updates and deletes. Each blocking write acquires a shared
 * statement, binds it, runs it inside its own transaction and then releases it. Reads bind a
 * pooled RoomSQLiteQuery, find columns by name and rebuild objects field by field. Enum-typed
 * columns pass through one EnumConverters instance in both directions. Methods that return
 * Completable or Single defer their database work until subscription, while the other methods run
 * on the calling thread.
 */
package galsatia.com.galsatia.components.database.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.RoomDatabase;

import app.data.EnumConverters;
import app.entity.DbPostNotification;
import app.entity.Notification;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import app.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import galsatia.pgs.com.galsatia.components.network.model.messaging.PostNotification;
import galsatia.pgs.com.galsatia.model.NotificationType;
import galsatia.pgs.com.galsatia.model.RelativeTo;

/**
 * Room DAO for the notification table. Whole-row writes go through the adapters, bulk changes go
 * through fixed statements, and reads rebuild Notification objects column by column.
 */
public final class NotificationDaoImpl implements NotificationDao {
  /**
   * Single database handle shared by every adapter and statement in this class. Each method
   * brackets its own work in a transaction opened and ended on this handle.
   */
  public final RoomDatabase __db;

  /**
   * Whole-row writer, used only by insertNotification. Its bind method fixes the 21 parameter
   * positions in the order the insert SQL lists the columns.
   */
  public final androidx.room.EntityInsertionAdapter<Notification> __insertionAdapterOfNotificationEntity;

  /**
   * Deletes by primary key only, so every other field of the Notification passed to it is ignored.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<Notification> __deletionAdapterOfNotificationEntity;

  /**
   * Rewrites all 21 columns of the row found by id. A 22nd parameter carries the id for the WHERE
   * clause.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<Notification> __updateAdapterOfNotificationEntity;

  /**
   * Sets isRead to 1 on a single row chosen by id. markAsRead is its only user.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfMarkRead;

  /**
   * Used by clearSentNotifications. It marks every row of one itinerary as read except rows whose
   * notifiedAt is -1.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfMarkReadByItinerary;

  /**
   * Used by resetNotified. It puts the rows of one itinerary and type back to isRead 0 and
   * notifiedAt -1, which is the value the notifiedAt = -1 queries below select.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfResetNotified;

  /**
   * Used by setNotificationStatus to overwrite notifiedAt for one id. No other column changes.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateNotifiedAt;

  /**
   * Used by deleteByItinerary. It removes every row of one itinerary regardless of type or state.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByItinerary;

  /**
   * Used by deleteNotificationsByType. Both itinerary and type must match for a row to be removed.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByType;

  /**
   * Used by deleteNotificationById. It has the same effect as the deletion adapter but needs only
   * a bare id.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Holds an UPDATE rather than a DELETE: it sets isRead to 1 on every row of one inspiration.
   * markAllNotificationsRead is its only user.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByInspiration;

  /**
   * Used by insertRelativeNotification. It edits rows that already match itinerary and backendId,
   * and also forces notifiedAt to -1 and isRead to 0.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateByItineraryAndBackendId;

  /**
   * Used by insertNotificationDetails. It matches on backendId alone, so rows in every itinerary
   * that share that backendId are changed together.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateDetails;

  /**
   * Used by updateNotificationText. It matches on backendId alone and changes only content and
   * url.
   */
  public final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateContent;

  /**
   * One converter instance serves the adapters, the shared statements and every read path. Because
   * of that, the int or string stored for an enum on write is the same value the read code hands
   * back to it.
   */
  public final EnumConverters __enumConverters = new EnumConverters();

  /**
   * Creates all adapters and statements against the one database passed in. Their SQL is supplied
   * through createQuery overrides, which the adapters and statements consult when they need a
   * compiled statement.
   */
  public NotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationEntity = new androidx.room.EntityInsertionAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Notification built with id 0 is written
        // without a key value and the key is left to the database. Any non-zero id is stored as
        // given. Because of OR REPLACE, a new row that hits a uniqueness conflict replaces the row
        // it conflicts with instead of failing.
        return "INSERT OR REPLACE INTO `notification` (`id`,`backendId`,`content`,`url`,`type`,`notifiedAt`,`isRead`,`isShowed`,`itinerary`,`inspiration`,`locationOfDay`,`latitude`,`longitude`,`fromDay`,`toDay`,`locationName`,`showAt`,`deliveryAt`,`relativeTo`,`createdAt`,`flightId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Notification value) {
        // Parameter 1 feeds the nullif above. Binding 0 here is what asks the database for a key,
        // and insertAndReturnId then reports the row id it used.
        stmt.bindLong(1, value.getId());
        // Nullable fields all follow one pattern: a null getter result binds SQL NULL, and
        // anything else binds the value at the column's fixed position. That position must stay in
        // step with the column list in createQuery.
        if (value.getBackendId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getBackendId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        final Integer _tmp;
        // The type goes through the converter. If the converter maps it to null, NULL is stored,
        // and no later query of the form type = ? will ever find that row.
        _tmp = __enumConverters.notificationTypeToInt(value.getType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // notifiedAt is bound with no null branch, so this adapter always writes a number into the
        // column. -1 is the value other statements here treat as not yet notified.
        stmt.bindLong(6, value.getNotifiedAt());
        final int _tmp_1;
        // Booleans are stored as 1 or 0. The read paths turn any non-zero value back into true.
        _tmp_1 = value.isRead() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isShowed() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        if (value.getItinerary() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getItinerary());
        }
        if (value.getInspiration() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getInspiration());
        }
        if (value.getLocationOfDay() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLocationOfDay());
        }
        // Latitude and longitude are the only values bound with bindDouble; every other number in
        // this method goes through bindLong.
        if (value.getLatitude() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getLongitude());
        }
        if (value.getFromDay() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getFromDay());
        }
        if (value.getToDay() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getToDay());
        }
        if (value.getLocationName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLocationName());
        }
        if (value.getShowAt() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getShowAt());
        }
        if (value.getDeliveryAt() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getDeliveryAt());
        }
        final String _tmp_3;
        // relativeTo is stored as the converter's string. As with type, a null conversion stores
        // NULL.
        _tmp_3 = __enumConverters.relativeToString(value.getRelativeTo());
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_3);
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getCreatedAt());
        }
        // flightId is the last of the 21 positions. A column added to the INSERT needs a matching
        // bind here and in the update adapter.
        if (value.getFlightId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getFlightId());
        }
      }
    };
    // Deletion adapter used by deleteNotification. Its handle method binds the entity and runs the
    // DELETE.
    this.__deletionAdapterOfNotificationEntity = new androidx.room.EntityDeletionOrUpdateAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notification` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Notification value) {
        // Only the id is bound. A Notification whose id is 0, or is absent from the table,
        // therefore deletes nothing, and no error results.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfNotificationEntity = new androidx.room.EntityDeletionOrUpdateAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as setting id to one already taken, fail the
        // statement and throw. The transaction around the caller then rolls back.
        return "UPDATE OR ABORT `notification` SET `id` = ?,`backendId` = ?,`content` = ?,`url` = ?,`type` = ?,`notifiedAt` = ?,`isRead` = ?,`isShowed` = ?,`itinerary` = ?,`inspiration` = ?,`locationOfDay` = ?,`latitude` = ?,`longitude` = ?,`fromDay` = ?,`toDay` = ?,`locationName` = ?,`showAt` = ?,`deliveryAt` = ?,`relativeTo` = ?,`createdAt` = ?,`flightId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Notification value) {
        // Parameters 1 to 21 repeat the insert adapter's binding exactly. The column list of the
        // two adapters has to be changed together.
        stmt.bindLong(1, value.getId());
        if (value.getBackendId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getBackendId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        final Integer _tmp;
        // The same converter call as in the insert path, so an update stores the same integer for
        // a given type.
        _tmp = __enumConverters.notificationTypeToInt(value.getType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // notifiedAt again binds without a null check, so an update always overwrites the stored
        // value, including a -1 written by resetNotified.
        stmt.bindLong(6, value.getNotifiedAt());
        final int _tmp_1;
        _tmp_1 = value.isRead() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isShowed() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        if (value.getItinerary() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getItinerary());
        }
        if (value.getInspiration() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getInspiration());
        }
        if (value.getLocationOfDay() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLocationOfDay());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getLongitude());
        }
        if (value.getFromDay() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getFromDay());
        }
        if (value.getToDay() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getToDay());
        }
        if (value.getLocationName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLocationName());
        }
        if (value.getShowAt() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getShowAt());
        }
        if (value.getDeliveryAt() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getDeliveryAt());
        }
        final String _tmp_3;
        _tmp_3 = __enumConverters.relativeToString(value.getRelativeTo());
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_3);
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getCreatedAt());
        }
        if (value.getFlightId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getFlightId());
        }
        // Parameter 22 is the WHERE key. Parameter 1 carries the same id, so this adapter can
        // rewrite every other column but never moves a row to a new id.
        stmt.bindLong(22, value.getId());
      }
    };
    // Shared statements differ from the adapters: each holds one fixed SQL string, and the caller
    // binds it, executes it and releases it.
    this.__preparedStmtOfMarkRead = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notification SET isRead = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkReadByItinerary = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS NOT is SQLite's null-aware inequality. A row with NULL notifiedAt counts as differing
        // from -1 and is marked read, while rows holding -1 keep their isRead value.
        final String _query = "UPDATE notification SET isRead = 1 WHERE itinerary =? AND notifiedAt IS NOT -1";
        return _query;
      }
    };
    this.__preparedStmtOfResetNotified = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears both the read flag and notifiedAt. Reset rows therefore appear again in
        // getNotificationsOfType and getAllNotificationsOfType, which select notifiedAt = -1.
        final String _query = "UPDATE notification SET isRead = 0, notifiedAt = -1 WHERE itinerary =? AND type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNotifiedAt = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new value is parameter 1 and the id is parameter 2, the order setNotificationStatus
        // binds them in.
        final String _query = "UPDATE notification SET notifiedAt = ? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByItinerary = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One parameter, the itinerary. There is no type or state filter.
        final String _query = "DELETE FROM notification WHERE itinerary = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByType = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // If the type converts to NULL, type = NULL is never true, and the statement deletes
        // nothing even when the itinerary matches.
        final String _query = "DELETE FROM notification WHERE itinerary = ? AND type =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes at most one row, since id is the key the adapters match on.
        final String _query = "DELETE FROM notification WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByInspiration = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the read flag changes. Rows stay in the table, and their notifiedAt is untouched.
        final String _query = "UPDATE notification SET isRead = 1 WHERE inspiration = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateByItineraryAndBackendId = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 5 supply new values, and 6 and 7 are the itinerary and backendId keys.
        // Resetting notifiedAt to -1 and isRead to 0 makes an edited row match the notifiedAt = -1
        // queries again.
        final String _query = "UPDATE notification SET content =?, url =?, showAt =?, deliveryAt =?, relativeTo =?, notifiedAt = -1, isRead = 0 WHERE itinerary =? AND backendId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDetails = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 7 supply new values and parameter 8 is backendId. showAt, deliveryAt,
        // relativeTo, notifiedAt and isRead are left as they are.
        final String _query = "UPDATE notification SET content =?, url =?, latitude =?, longitude =?, fromDay =?, toDay =?, locationName =? WHERE backendId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateContent = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 and 2 are content and url, and parameter 3 is the backendId key.
        final String _query = "UPDATE notification SET content =?, url =? WHERE backendId =?";
        return _query;
      }
    };
  }

  /**
   * Inserts inside its own transaction and returns the row id from insertAndReturnId. If binding
   * or the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
   * back. Because of OR REPLACE, the returned id can belong to a row that replaced an older one.
   */
  @Override
  public long insertNotification(final Notification notification) {
    // Room check that rejects this blocking call while a coroutine-based suspending transaction is
    // in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter's statement is compiled and bound inside the open transaction, so the insert
      // and the id lookup see the same state.
      final long _result = __insertionAdapterOfNotificationEntity.insertAndReturnId(notification);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs on every path. It commits only if setTransactionSuccessful was
      // reached.
      __db.endTransaction();
    }
  }

  /**
   * Deletes by the notification's id in one transaction. When no row has that id, the call returns
   * normally.
   */
  @Override
  public void deleteNotification(final Notification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and executes the DELETE. The number of deleted rows is not reported to
      // the caller.
      __deletionAdapterOfNotificationEntity.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns a Completable, and nothing touches the database until it is subscribed. Each
   * subscription runs the full-row update once. The Notification reference is captured now, so
   * edits made to that object before subscription are what get written.
   */
  @Override
  public io.reactivex.Completable update(final Notification notification) {
    // fromCallable runs the callable on the subscribing thread or scheduler. An exception thrown
    // inside it reaches the subscriber as onError.
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // A constraint failure under OR ABORT throws here. setTransactionSuccessful is then
          // skipped, so the finally block rolls the update back.
          __updateAdapterOfNotificationEntity.handle(notification);
          __db.setTransactionSuccessful();
        } finally {
          // The transaction is always ended, whether the update succeeded or threw.
          __db.endTransaction();
        }
        // Completable ignores the callable's value, and null is the only value a Callable<Void>
        // can return.
        return null;
      }
    });
  }

  /**
   * Deferred like update. Each subscription marks read the rows of itineraryId whose notifiedAt is
   * not -1, leaving rows still at -1 unread.
   */
  @Override
  public io.reactivex.Completable clearSentNotifications(final long itineraryId) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired inside call rather than when the Completable is built. A
        // Completable that is never subscribed therefore holds no statement.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfMarkReadByItinerary.acquire();
        _stmt.bindLong(1, itineraryId);
        __db.beginTransaction();
        try {
          // The count of updated rows is discarded. Zero matching rows is not an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction in the same finally block. The shared statement
          // goes back for reuse whether the update succeeded or threw.
          __preparedStmtOfMarkReadByItinerary.release(_stmt);
        }
        return null;
      }
    });
  }

  /**
   * Blocking reset of every row for one itinerary and type: isRead becomes 0 and notifiedAt
   * becomes -1 in a single statement and transaction.
   */
  @Override
  public void resetNotified(final long itineraryId, final NotificationType type) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the compiled shared statement. It must reach release below or it is not
    // reused.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfResetNotified.acquire();
    _stmt.bindLong(1, itineraryId);
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    // A type that converts to null binds NULL. type = NULL matches no row, so the call then
    // changes nothing.
    if (_tmp == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, _tmp);
    }
    // Binding happens before the transaction opens, and only the execution is bracketed by it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in the finally block, so a failed update does not keep the statement checked out.
      __preparedStmtOfResetNotified.release(_stmt);
    }
  }

  /**
   * Deferred single-row update. Subscribing with an id that is not in the table completes
   * normally, because the affected-row count is never checked.
   */
  @Override
  public io.reactivex.Completable markAsRead(final long notificationId) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead.acquire();
        // The id is bound on each subscription, so the same Completable can be subscribed again
        // and reuses the captured id.
        _stmt.bindLong(1, notificationId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
          __preparedStmtOfMarkRead.release(_stmt);
        }
        return null;
      }
    });
  }

  /**
   * Writes notifiedAt for one id and leaves isRead alone. Passing -1 puts the row back among the
   * notifiedAt = -1 results. The int id widens to long when bound, without loss.
   */
  @Override
  public void setNotificationStatus(final int notificationId, final long notifiedAt) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotifiedAt.acquire();
    // The positions follow the SQL: the value is parameter 1 and the id is parameter 2. Swapped,
    // the call would look up a row by the timestamp value and write the id into notifiedAt.
    _stmt.bindLong(1, notifiedAt);
    _stmt.bindLong(2, notificationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNotifiedAt.release(_stmt);
    }
  }

  /**
   * Removes every row of the itinerary in one statement and one transaction. An itinerary with no
   * rows is a no-op.
   */
  @Override
  public void deleteByItinerary(final long itineraryId) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByItinerary.acquire();
    _stmt.bindLong(1, itineraryId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the row count, which is ignored here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByItinerary.release(_stmt);
    }
  }

  /**
   * Same effect as deleteNotification but keyed by a bare id, so no Notification object is needed.
   * It goes through a shared statement instead of the deletion adapter.
   */
  @Override
  public void deleteNotificationById(final long id) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // The single placeholder takes the id, and nothing else is bound.
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Deletes rows only where both itineraryId and the converted type match. Other types in the same
   * itinerary stay.
   */
  @Override
  public void deleteNotificationsByType(final long itineraryId, final NotificationType type) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    _stmt.bindLong(1, itineraryId);
    final Integer _tmp;
    // The converter result decides parameter 2. A null result binds NULL, and the DELETE then
    // matches nothing.
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  /**
   * Marks every row of one inspiration as read, using the statement held in
   * __preparedStmtOfDeleteByInspiration. Rows are updated, not removed.
   */
  @Override
  public void markAllNotificationsRead(final long inspirationId) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByInspiration.acquire();
    // inspirationId is the only parameter. Rows with a NULL inspiration never match.
    _stmt.bindLong(1, inspirationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByInspiration.release(_stmt);
    }
  }

  /**
   * Only updates rows that already match itineraryId and backendId. When none match, no row is
   * created and the call returns silently. Matching rows get the new content, url, showAt,
   * deliveryAt and relativeTo and are reset to unread with notifiedAt -1.
   */
  @Override
  public void insertRelativeNotification(final long backendId, final long itineraryId, final String content,
      final String url, final Long showAt, final Long deliveryAt, final RelativeTo relativeTo) {
    // Room check that rejects this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateByItineraryAndBackendId.acquire();
    // A null content, url, showAt or deliveryAt binds NULL and clears the stored value rather than
    // keeping it.
    if (content == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, content);
    }
    if (url == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, url);
    }
    if (showAt == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindLong(3, showAt);
    }
    if (deliveryAt == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindLong(4, deliveryAt);
    }
    final String _tmp;
    // relativeTo converts to its stored string. A null result binds NULL in parameter 5.
    _tmp = __enumConverters.relativeToString(relativeTo);
    if (_tmp == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, _tmp);
    }
    // The WHERE keys come last, itinerary as parameter 6 and backendId as parameter 7. That is the
    // reverse of their order in the method's own parameter list.
    _stmt.bindLong(6, itineraryId);
    _stmt.bindLong(7, backendId);
    __db.beginTransaction();
    try {
      // The affected-row count is not returned, so callers cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateByItineraryAndBackendId.release(_stmt);
    }
  }

  /**
   * An UPDATE matched on backendId only. Every row with that backendId, in any itinerary, receives
   * these seven values, and when none match nothing is written.
   */
  @Override
  public void insertNotificationDetails(final long backendId, final String content, final String url,
      final Double latitude, final Double longitude, final Long fromDay, final Long toDay,
      final String locationName) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDetails.acquire();
    // Each null argument binds NULL, so omitted details are cleared rather than preserved.
    if (content == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, content);
    }
    if (url == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, url);
    }
    if (latitude == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindDouble(3, latitude);
    }
    if (longitude == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindDouble(4, longitude);
    }
    if (fromDay == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindLong(5, fromDay);
    }
    if (toDay == null) {
      _stmt.bindNull(6);
    } else {
      _stmt.bindLong(6, toDay);
    }
    if (locationName == null) {
      _stmt.bindNull(7);
    } else {
      _stmt.bindString(7, locationName);
    }
    // backendId is the eighth and last placeholder, after the seven values.
    _stmt.bindLong(8, backendId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDetails.release(_stmt);
    }
  }

  /**
   * Replaces content and url on every row with the given backendId, across all itineraries. Nulls
   * clear the columns.
   */
  @Override
  public void updateNotificationText(final long backendId, final String content, final String url) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContent.acquire();
    if (content == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, content);
    }
    if (url == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, url);
    }
    // Parameter 3 is the backendId key, after the two values.
    _stmt.bindLong(3, backendId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateContent.release(_stmt);
    }
  }

  /**
   * Builds the SQL at call time because the IN list needs one placeholder per id. For example, ids
   * [4, 9, 12] give "SELECT EXISTS(SELECT * FROM notification WHERE itinerary IN (?,?,?) AND type
   * =?)", with the ids bound at 1 to 3 and the type at 4.
   */
  @Override
  public boolean hasSentNotifications(final List<Long> itineraryIds, final NotificationType type) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT EXISTS(SELECT * FROM notification WHERE itinerary IN (");
    // size() is called directly, so itineraryIds must be non-null. An empty list produces "IN ()",
    // which SQLite accepts and which matches nothing, so the method returns false.
    final int _inputSize = itineraryIds.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND type =");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for the type plus one per id. In the three-id example that is 4.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : itineraryIds) {
      // A null id binds NULL. NULL never equals a stored itinerary in an IN test, so that entry
      // matches nothing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      // The type uses argCount as its index, which is always the final placeholder appended above.
      _statement.bindNull(_argCount);
    } else {
      _statement.bindLong(_argCount, _tmp);
    }
    // Blocking read, so it is guarded against running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false returns the live cursor instead of a copied one, and null means no cancellation
    // signal.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // EXISTS yields exactly one row holding 0 or 1. The false branch covers only an empty
      // cursor.
      if(_cursor.moveToFirst()) {
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(0);
        _result = _tmp_1 != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, so the query stays valid while
      // the cursor is still open.
      _cursor.close();
      // Returns the RoomSQLiteQuery to Room's pool. Leaving it out would keep the pooled object
      // checked out.
      _statement.release();
    }
  }

  /**
   * Returns one row for the itinerary and type, or null when none match. With LIMIT 1 and no ORDER
   * BY, which of several matching rows comes back is not fixed by the query.
   */
  @Override
  public Notification getNotification(final long itineraryId, final NotificationType type) {
    // SELECT * means the column order is whatever the table defines. The reads below find each
    // column by name instead of by position.
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    // The type goes in slot 2 after the itinerary in slot 1, the order of the WHERE clause.
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up once per query. A column missing from the result throws here,
      // before any row is read.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfFromDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
      final int _cursorIndexOfToDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
      final int _cursorIndexOfLocationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
      final int _cursorIndexOfShowAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      // _result stays unassigned until one of the two branches sets a Notification or null.
      final Notification _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        // id, notifiedAt, isRead and isShowed are declared as primitives, so they have no null
        // branch. The other columns go through isNull first.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Long _tmpBackendId;
        // isNull is checked first so that a stored NULL becomes a Java null instead of a number
        // from getLong.
        if (_cursor.isNull(_cursorIndexOfBackendId)) {
          _tmpBackendId = null;
        } else {
          _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final NotificationType _tmpType;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        // The raw Integer, null included, goes to the converter, which decides what a NULL or
        // unknown stored code becomes.
        _tmpType = __enumConverters.parseNotificationType(_tmp_1);
        final long _tmpNotifiedAt;
        _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
        // Any non-zero stored value reads as true, matching the 1 or 0 the adapters write.
        _tmpIsRead = _tmp_2 != 0;
        final boolean _tmpIsShowed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowed);
        _tmpIsShowed = _tmp_3 != 0;
        final Long _tmpItinerary;
        if (_cursor.isNull(_cursorIndexOfItinerary)) {
          _tmpItinerary = null;
        } else {
          _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
        }
        final Long _tmpInspiration;
        if (_cursor.isNull(_cursorIndexOfInspiration)) {
          _tmpInspiration = null;
        } else {
          _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
        }
        final Integer _tmpLocationOfDay;
        if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
          _tmpLocationOfDay = null;
        } else {
          // locationOfDay is read with getInt, and flightId is too. The other id-like columns use
          // getLong.
          _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Long _tmpFromDay;
        if (_cursor.isNull(_cursorIndexOfFromDay)) {
          _tmpFromDay = null;
        } else {
          _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
        }
        final Long _tmpToDay;
        if (_cursor.isNull(_cursorIndexOfToDay)) {
          _tmpToDay = null;
        } else {
          _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
        }
        final String _tmpLocationName;
        if (_cursor.isNull(_cursorIndexOfLocationName)) {
          _tmpLocationName = null;
        } else {
          _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
        }
        final Long _tmpShowAt;
        if (_cursor.isNull(_cursorIndexOfShowAt)) {
          _tmpShowAt = null;
        } else {
          _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
        }
        final Long _tmpDeliveryAt;
        if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
          _tmpDeliveryAt = null;
        } else {
          _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
        }
        final RelativeTo _tmpRelativeTo;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfRelativeTo)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfRelativeTo);
        }
        // The stored string, or null, goes through the same converter that produced it on write.
        _tmpRelativeTo = __enumConverters.parseRelativeTo(_tmp_4);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final Integer _tmpFlightId;
        if (_cursor.isNull(_cursorIndexOfFlightId)) {
          _tmpFlightId = null;
        } else {
          _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
        }
        // Argument order must match the Notification constructor, which uses the same order
        // as the column list in the insert SQL.
        _result = new Notification(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
      } else {
        // An empty result gives null rather than an exception, so callers have to check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and query are freed on every path, including when the constructor or a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Parameters arrive as backendId then itineraryId, but the SQL wants itinerary first. There is
   * no LIMIT; only the first cursor row becomes a Notification, and any further matches are
   * ignored.
   */
  @Override
  public Notification getNotificationForItinerary(final long backendId, final long itineraryId) {
    // Both WHERE values are plain longs, so no converter is needed for this query.
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND backendId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // itineraryId fills slot 1 and backendId slot 2. Swapping them would look up a different pair.
    _statement.bindLong(_argIndex, itineraryId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, backendId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfFromDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
      final int _cursorIndexOfToDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
      final int _cursorIndexOfLocationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
      final int _cursorIndexOfShowAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      final Notification _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Long _tmpBackendId;
        if (_cursor.isNull(_cursorIndexOfBackendId)) {
          _tmpBackendId = null;
        } else {
          _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final NotificationType _tmpType;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfType);
        }
        _tmpType = __enumConverters.parseNotificationType(_tmp);
        final long _tmpNotifiedAt;
        _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        final boolean _tmpIsShowed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsShowed);
        _tmpIsShowed = _tmp_2 != 0;
        final Long _tmpItinerary;
        if (_cursor.isNull(_cursorIndexOfItinerary)) {
          _tmpItinerary = null;
        } else {
          _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
        }
        final Long _tmpInspiration;
        if (_cursor.isNull(_cursorIndexOfInspiration)) {
          _tmpInspiration = null;
        } else {
          _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
        }
        final Integer _tmpLocationOfDay;
        if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
          _tmpLocationOfDay = null;
        } else {
          _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Long _tmpFromDay;
        if (_cursor.isNull(_cursorIndexOfFromDay)) {
          _tmpFromDay = null;
        } else {
          _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
        }
        final Long _tmpToDay;
        if (_cursor.isNull(_cursorIndexOfToDay)) {
          _tmpToDay = null;
        } else {
          _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
        }
        final String _tmpLocationName;
        if (_cursor.isNull(_cursorIndexOfLocationName)) {
          _tmpLocationName = null;
        } else {
          _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
        }
        final Long _tmpShowAt;
        if (_cursor.isNull(_cursorIndexOfShowAt)) {
          _tmpShowAt = null;
        } else {
          _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
        }
        final Long _tmpDeliveryAt;
        if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
          _tmpDeliveryAt = null;
        } else {
          _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
        }
        final RelativeTo _tmpRelativeTo;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRelativeTo)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfRelativeTo);
        }
        _tmpRelativeTo = __enumConverters.parseRelativeTo(_tmp_3);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final Integer _tmpFlightId;
        if (_cursor.isNull(_cursorIndexOfFlightId)) {
          _tmpFlightId = null;
        } else {
          _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
        }
        // Built with the same 21-argument order as in getNotification, so a change to the
        // Notification constructor affects every read method alike.
        _result = new Notification(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Blocking lookup by primary key that returns null when the id is absent.
   * observeNotificationById runs the same SELECT but reports the empty case as an error.
   */
  @Override
  public Notification getNotificationById(final long notificationId) {
    // Matches on id only, so at most one row is expected. The read below still uses only the first
    // row.
    final String _sql = "SELECT * FROM notification WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, notificationId);
    // Room check placed just before the query runs, after the arguments are bound.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfFromDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
      final int _cursorIndexOfToDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
      final int _cursorIndexOfLocationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
      final int _cursorIndexOfShowAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      // Stays null if the cursor has no first row, and that null is returned as is.
      final Notification _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Long _tmpBackendId;
        if (_cursor.isNull(_cursorIndexOfBackendId)) {
          _tmpBackendId = null;
        } else {
          _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final NotificationType _tmpType;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfType);
        }
        _tmpType = __enumConverters.parseNotificationType(_tmp);
        final long _tmpNotifiedAt;
        _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        final boolean _tmpIsShowed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsShowed);
        _tmpIsShowed = _tmp_2 != 0;
        final Long _tmpItinerary;
        if (_cursor.isNull(_cursorIndexOfItinerary)) {
          _tmpItinerary = null;
        } else {
          _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
        }
        final Long _tmpInspiration;
        if (_cursor.isNull(_cursorIndexOfInspiration)) {
          _tmpInspiration = null;
        } else {
          _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
        }
        final Integer _tmpLocationOfDay;
        if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
          _tmpLocationOfDay = null;
        } else {
          _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Long _tmpFromDay;
        if (_cursor.isNull(_cursorIndexOfFromDay)) {
          _tmpFromDay = null;
        } else {
          _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
        }
        final Long _tmpToDay;
        if (_cursor.isNull(_cursorIndexOfToDay)) {
          _tmpToDay = null;
        } else {
          _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
        }
        final String _tmpLocationName;
        if (_cursor.isNull(_cursorIndexOfLocationName)) {
          _tmpLocationName = null;
        } else {
          _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
        }
        final Long _tmpShowAt;
        if (_cursor.isNull(_cursorIndexOfShowAt)) {
          _tmpShowAt = null;
        } else {
          _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
        }
        final Long _tmpDeliveryAt;
        if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
          _tmpDeliveryAt = null;
        } else {
          _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
        }
        final RelativeTo _tmpRelativeTo;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRelativeTo)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfRelativeTo);
        }
        _tmpRelativeTo = __enumConverters.parseRelativeTo(_tmp_3);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final Integer _tmpFlightId;
        if (_cursor.isNull(_cursorIndexOfFlightId)) {
          _tmpFlightId = null;
        } else {
          _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
        }
        _result = new Notification(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
      } else {
        // No row means the method returns null; it does not throw.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The query is acquired and bound when this method is called but executed only on subscription.
   * Each subscription reruns it against the table as it is at that moment.
   */
  @Override
  public io.reactivex.Single<Notification> observeNotificationById(final long notificationId) {
    final String _sql = "SELECT * FROM notification WHERE id =?";
    // Acquired outside the callable, so the bound statement is shared by every subscription of the
    // returned Single.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, notificationId);
    // createSingle runs the callable for each subscriber, and anything it throws reaches that
    // subscriber as onError.
    return androidx.room.RxRoom.createSingle(new Callable<Notification>() {
      @Override
      public Notification call() throws Exception {
        // The read runs on whichever thread subscribes. This path has no
        // assertNotSuspendingTransaction call.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBackendId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
          final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNotifiedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
          final int _cursorIndexOfIsRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
          final int _cursorIndexOfItinerary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
          final int _cursorIndexOfInspiration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
          final int _cursorIndexOfLocationOfDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
          final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfFromDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
          final int _cursorIndexOfToDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
          final int _cursorIndexOfLocationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
          final int _cursorIndexOfShowAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
          final int _cursorIndexOfDeliveryAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
          final int _cursorIndexOfRelativeTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
          final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfFlightId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
          final Notification _result;
          // Same row-to-object mapping as getNotificationById. What differs is the empty case,
          // handled below.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpBackendId;
            if (_cursor.isNull(_cursorIndexOfBackendId)) {
              _tmpBackendId = null;
            } else {
              _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final NotificationType _tmpType;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfType);
            }
            _tmpType = __enumConverters.parseNotificationType(_tmp);
            final long _tmpNotifiedAt;
            _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
            final boolean _tmpIsRead;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp_1 != 0;
            final boolean _tmpIsShowed;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsShowed);
            _tmpIsShowed = _tmp_2 != 0;
            final Long _tmpItinerary;
            if (_cursor.isNull(_cursorIndexOfItinerary)) {
              _tmpItinerary = null;
            } else {
              _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
            }
            final Long _tmpInspiration;
            if (_cursor.isNull(_cursorIndexOfInspiration)) {
              _tmpInspiration = null;
            } else {
              _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
            }
            final Integer _tmpLocationOfDay;
            if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
              _tmpLocationOfDay = null;
            } else {
              _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Long _tmpFromDay;
            if (_cursor.isNull(_cursorIndexOfFromDay)) {
              _tmpFromDay = null;
            } else {
              _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
            }
            final Long _tmpToDay;
            if (_cursor.isNull(_cursorIndexOfToDay)) {
              _tmpToDay = null;
            } else {
              _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
            }
            final String _tmpLocationName;
            if (_cursor.isNull(_cursorIndexOfLocationName)) {
              _tmpLocationName = null;
            } else {
              _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
            }
            final Long _tmpShowAt;
            if (_cursor.isNull(_cursorIndexOfShowAt)) {
              _tmpShowAt = null;
            } else {
              _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
            }
            final Long _tmpDeliveryAt;
            if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
              _tmpDeliveryAt = null;
            } else {
              _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
            }
            final RelativeTo _tmpRelativeTo;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRelativeTo)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRelativeTo);
            }
            _tmpRelativeTo = __enumConverters.parseRelativeTo(_tmp_3);
            final Long _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            final Integer _tmpFlightId;
            if (_cursor.isNull(_cursorIndexOfFlightId)) {
              _tmpFlightId = null;
            } else {
              _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
            }
            _result = new Notification(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty result becomes an EmptyResultSetException
          // carrying the SQL text. Subscribers receive it through onError.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement has to outlive this call because later
          // subscriptions reuse it.
          _cursor.close();
        }
      }

      // finalize runs only when the garbage collector reclaims this callable. The pooled query is
      // returned then, not when a subscription ends.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads messages of one itinerary that have no backendId yet but point at a notification,
   * together with that notification's type, content and url. The LEFT JOIN combined with
   * notification.type IS NOT NULL drops messages whose notification row is missing or has no type,
   * so the join behaves like an inner join.
   */
  @Override
  public io.reactivex.Single<List<DbPostNotification>> observeNotificationsForItinerary(final long itineraryId) {
    // Only message.id is selected, so the cursor column named id is unambiguous even though both
    // tables have an id.
    final String _sql = "SELECT message.id, message.timestamp, notification.type, notification.content, notification.url FROM message \n            LEFT JOIN notification ON message.notificationId = notification.id WHERE message.itineraryId = ? \n            AND message.backendId IS NULL \n            AND message.notificationId IS NOT NULL \n            AND notification.type IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The itinerary filter applies to message.itineraryId, not to the notification's own itinerary
    // column.
    _statement.bindLong(_argIndex, itineraryId);
    return androidx.room.RxRoom.createSingle(new Callable<List<DbPostNotification>>() {
      @Override
      public List<DbPostNotification> call() throws Exception {
        // Each subscription opens a fresh cursor on the same bound statement.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Cursor names come from the SELECT list: id and timestamp from message, and type,
          // content and url from notification.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          // Presized from the cursor count. No matching rows gives an empty list, not an error,
          // unlike observeNotificationById.
          final List<DbPostNotification> _result = new ArrayList<DbPostNotification>(_cursor.getCount());
          // moveToNext starts before the first row, so an empty cursor skips the loop entirely.
          while(_cursor.moveToNext()) {
            final DbPostNotification _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final NotificationType _tmpType;
            final Integer _tmp;
            // The WHERE clause already excludes NULL types, but the read still passes a
            // possibly-null Integer to the converter.
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfType);
            }
            _tmpType = __enumConverters.parseNotificationType(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            // DbPostNotification takes five values in the order they were read: message id,
            // timestamp, type, content, url.
            _item = new DbPostNotification(_tmpId,_tmpTimestamp,_tmpType,_tmpContent,_tmpUrl);
            _result.add(_item);
          }
          // The list holds one entry per joined row. A message appears once, since each one points
          // at a single notification id.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query once the callable is reclaimed, as in observeNotificationById.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The body lives in the interface's DefaultImpls holder. Passing this lets that code call back
   * into the queries of this class.
   */
  @Override
  public io.reactivex.Single<Resource<List<PostNotification>>> observeNotificationsToSend(final long itineraryId) {
    return NotificationDao.DefaultImpls.observeNotificationsToSend(NotificationDaoImpl.this, itineraryId);
  }

  /**
   * Also delegated to DefaultImpls with this as the receiver, so its logic is built from the
   * methods of this class.
   */
  @Override
  public io.reactivex.Single<Resource<Notification>> observeNotification(final long itineraryId, final NotificationType type) {
    return NotificationDao.DefaultImpls.observeNotification(NotificationDaoImpl.this, itineraryId, type);
  }

  /**
   * Returns every row for the itinerary and type, in no declared order. The list is empty when
   * none match, including when the type converts to null.
   */
  @Override
  public List<Notification> getNotificationsByType(final long itineraryId, final NotificationType type) {
    // Same filter as getNotification but without LIMIT 1, so all matches are returned.
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfFromDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
      final int _cursorIndexOfToDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
      final int _cursorIndexOfLocationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
      final int _cursorIndexOfShowAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      // Presized to the row count so adding rows does not grow the list.
      final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
      // Each pass builds one Notification from the current row, using the same null rules as the
      // single-row readers.
      while(_cursor.moveToNext()) {
        final Notification _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Long _tmpBackendId;
        if (_cursor.isNull(_cursorIndexOfBackendId)) {
          _tmpBackendId = null;
        } else {
          _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final NotificationType _tmpType;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        _tmpType = __enumConverters.parseNotificationType(_tmp_1);
        final long _tmpNotifiedAt;
        _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_2 != 0;
        final boolean _tmpIsShowed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowed);
        _tmpIsShowed = _tmp_3 != 0;
        final Long _tmpItinerary;
        if (_cursor.isNull(_cursorIndexOfItinerary)) {
          _tmpItinerary = null;
        } else {
          _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
        }
        final Long _tmpInspiration;
        if (_cursor.isNull(_cursorIndexOfInspiration)) {
          _tmpInspiration = null;
        } else {
          _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
        }
        final Integer _tmpLocationOfDay;
        if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
          _tmpLocationOfDay = null;
        } else {
          _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Long _tmpFromDay;
        if (_cursor.isNull(_cursorIndexOfFromDay)) {
          _tmpFromDay = null;
        } else {
          _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
        }
        final Long _tmpToDay;
        if (_cursor.isNull(_cursorIndexOfToDay)) {
          _tmpToDay = null;
        } else {
          _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
        }
        final String _tmpLocationName;
        if (_cursor.isNull(_cursorIndexOfLocationName)) {
          _tmpLocationName = null;
        } else {
          _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
        }
        final Long _tmpShowAt;
        if (_cursor.isNull(_cursorIndexOfShowAt)) {
          _tmpShowAt = null;
        } else {
          _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
        }
        final Long _tmpDeliveryAt;
        if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
          _tmpDeliveryAt = null;
        } else {
          _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
        }
        final RelativeTo _tmpRelativeTo;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfRelativeTo)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfRelativeTo);
        }
        _tmpRelativeTo = __enumConverters.parseRelativeTo(_tmp_4);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final Integer _tmpFlightId;
        if (_cursor.isNull(_cursorIndexOfFlightId)) {
          _tmpFlightId = null;
        } else {
          _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
        }
        _item = new Notification(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
        // Rows are added in cursor order. No sorting happens in Java.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as getNotificationsByType, restricted to rows whose notifiedAt is -1. That is the
   * state written by resetNotified, insertRelativeNotification and setNotificationStatus(id, -1).
   */
  @Override
  public List<Notification> getNotificationsOfType(final long itineraryId, final NotificationType type) {
    // notifiedAt = -1 is a plain equality, so rows with NULL notifiedAt are not included, unlike
    // the IS NOT test in clearSentNotifications.
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =? AND notifiedAt = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfFromDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
      final int _cursorIndexOfToDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
      final int _cursorIndexOfLocationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
      final int _cursorIndexOfShowAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      // An itinerary with only already-notified rows of this type yields an empty list.
      final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notification _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Long _tmpBackendId;
        if (_cursor.isNull(_cursorIndexOfBackendId)) {
          _tmpBackendId = null;
        } else {
          _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final NotificationType _tmpType;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        _tmpType = __enumConverters.parseNotificationType(_tmp_1);
        final long _tmpNotifiedAt;
        _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_2 != 0;
        final boolean _tmpIsShowed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowed);
        _tmpIsShowed = _tmp_3 != 0;
        final Long _tmpItinerary;
        if (_cursor.isNull(_cursorIndexOfItinerary)) {
          _tmpItinerary = null;
        } else {
          _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
        }
        final Long _tmpInspiration;
        if (_cursor.isNull(_cursorIndexOfInspiration)) {
          _tmpInspiration = null;
        } else {
          _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
        }
        final Integer _tmpLocationOfDay;
        if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
          _tmpLocationOfDay = null;
        } else {
          _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Long _tmpFromDay;
        if (_cursor.isNull(_cursorIndexOfFromDay)) {
          _tmpFromDay = null;
        } else {
          _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
        }
        final Long _tmpToDay;
        if (_cursor.isNull(_cursorIndexOfToDay)) {
          _tmpToDay = null;
        } else {
          _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
        }
        final String _tmpLocationName;
        if (_cursor.isNull(_cursorIndexOfLocationName)) {
          _tmpLocationName = null;
        } else {
          _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
        }
        final Long _tmpShowAt;
        if (_cursor.isNull(_cursorIndexOfShowAt)) {
          _tmpShowAt = null;
        } else {
          _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
        }
        final Long _tmpDeliveryAt;
        if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
          _tmpDeliveryAt = null;
        } else {
          _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
        }
        final RelativeTo _tmpRelativeTo;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfRelativeTo)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfRelativeTo);
        }
        _tmpRelativeTo = __enumConverters.parseRelativeTo(_tmp_4);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final Integer _tmpFlightId;
        if (_cursor.isNull(_cursorIndexOfFlightId)) {
          _tmpFlightId = null;
        } else {
          _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
        }
        // A returned row still has notifiedAt -1. The read does not change any state.
        _item = new Notification(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows for an itinerary and backendId. As in getNotificationForItinerary, itinerary
   * is bound first even though backendId is the first argument.
   */
  @Override
  public int countNotifications(final long backendId, final long itineraryId) {
    // COUNT(*) yields one row even when nothing matches, so the answer for no matches is 0 read
    // from that row.
    final String _sql = "SELECT COUNT(*) FROM notification WHERE itinerary =? AND backendId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Slot 1 is the itinerary and slot 2 the backendId, matching the WHERE clause order.
    _statement.bindLong(_argIndex, itineraryId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, backendId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The 0 fallback is reached only if the cursor is empty, which COUNT(*) does not normally
      // produce.
      if(_cursor.moveToFirst()) {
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

  /**
   * Like getNotificationsOfType but across every itinerary. Only the type and notifiedAt = -1
   * filter the rows.
   */
  @Override
  public List<Notification> getAllNotificationsOfType(final NotificationType type) {
    // Has no itinerary condition, so rows with a NULL itinerary are returned too.
    final String _sql = "SELECT * FROM notification WHERE type =? AND notifiedAt = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfFromDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
      final int _cursorIndexOfToDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
      final int _cursorIndexOfLocationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
      final int _cursorIndexOfShowAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      // One list for all itineraries combined, in cursor order.
      final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notification _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Long _tmpBackendId;
        if (_cursor.isNull(_cursorIndexOfBackendId)) {
          _tmpBackendId = null;
        } else {
          _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final NotificationType _tmpType;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        _tmpType = __enumConverters.parseNotificationType(_tmp_1);
        final long _tmpNotifiedAt;
        _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_2 != 0;
        final boolean _tmpIsShowed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowed);
        _tmpIsShowed = _tmp_3 != 0;
        final Long _tmpItinerary;
        if (_cursor.isNull(_cursorIndexOfItinerary)) {
          _tmpItinerary = null;
        } else {
          _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
        }
        final Long _tmpInspiration;
        if (_cursor.isNull(_cursorIndexOfInspiration)) {
          _tmpInspiration = null;
        } else {
          _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
        }
        final Integer _tmpLocationOfDay;
        if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
          _tmpLocationOfDay = null;
        } else {
          _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Long _tmpFromDay;
        if (_cursor.isNull(_cursorIndexOfFromDay)) {
          _tmpFromDay = null;
        } else {
          _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
        }
        final Long _tmpToDay;
        if (_cursor.isNull(_cursorIndexOfToDay)) {
          _tmpToDay = null;
        } else {
          _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
        }
        final String _tmpLocationName;
        if (_cursor.isNull(_cursorIndexOfLocationName)) {
          _tmpLocationName = null;
        } else {
          _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
        }
        final Long _tmpShowAt;
        if (_cursor.isNull(_cursorIndexOfShowAt)) {
          _tmpShowAt = null;
        } else {
          _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
        }
        final Long _tmpDeliveryAt;
        if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
          _tmpDeliveryAt = null;
        } else {
          _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
        }
        final RelativeTo _tmpRelativeTo;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfRelativeTo)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfRelativeTo);
        }
        _tmpRelativeTo = __enumConverters.parseRelativeTo(_tmp_4);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final Integer _tmpFlightId;
        if (_cursor.isNull(_cursorIndexOfFlightId)) {
          _tmpFlightId = null;
        } else {
          _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
        }
        _item = new Notification(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows for one itinerary whose type equals any of three given types, which are bound at
   * positions 2 to 4. Passing the same type twice is harmless, because OR of equal tests matches a
   * row only once. A type that converts to null contributes no matches.
   */
  @Override
  public io.reactivex.Single<List<Notification>> observeNotificationsByTypes(final long itineraryId, final NotificationType firstType,
      final NotificationType secondType, final NotificationType thirdType) {
    // The last comparison is written type=? without spaces, which SQLite parses the same as the
    // others.
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND (type =? OR type =? OR type=?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    // Each type gets its own converter call and slot; slots 2, 3 and 4 follow the order of the
    // arguments.
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(firstType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    final Integer _tmp_1;
    _tmp_1 = __enumConverters.notificationTypeToInt(secondType);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    final Integer _tmp_2;
    _tmp_2 = __enumConverters.notificationTypeToInt(thirdType);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    // Built once with the bound statement. Each subscription runs the query anew and emits the
    // list, which may be empty.
    return androidx.room.RxRoom.createSingle(new Callable<List<Notification>>() {
      @Override
      public List<Notification> call() throws Exception {
        // The cursor is opened inside call, so no database work happens until a subscriber
        // arrives.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBackendId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
          final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNotifiedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
          final int _cursorIndexOfIsRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
          final int _cursorIndexOfItinerary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
          final int _cursorIndexOfInspiration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
          final int _cursorIndexOfLocationOfDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
          final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfFromDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
          final int _cursorIndexOfToDay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
          final int _cursorIndexOfLocationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
          final int _cursorIndexOfShowAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
          final int _cursorIndexOfDeliveryAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
          final int _cursorIndexOfRelativeTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
          final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfFlightId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
          // An empty list is a normal result here. Only observeNotificationById turns an empty
          // result into an error.
          final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Notification _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpBackendId;
            if (_cursor.isNull(_cursorIndexOfBackendId)) {
              _tmpBackendId = null;
            } else {
              _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final NotificationType _tmpType;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
            }
            _tmpType = __enumConverters.parseNotificationType(_tmp_3);
            final long _tmpNotifiedAt;
            _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
            final boolean _tmpIsRead;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp_4 != 0;
            final boolean _tmpIsShowed;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsShowed);
            _tmpIsShowed = _tmp_5 != 0;
            final Long _tmpItinerary;
            if (_cursor.isNull(_cursorIndexOfItinerary)) {
              _tmpItinerary = null;
            } else {
              _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
            }
            final Long _tmpInspiration;
            if (_cursor.isNull(_cursorIndexOfInspiration)) {
              _tmpInspiration = null;
            } else {
              _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
            }
            final Integer _tmpLocationOfDay;
            if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
              _tmpLocationOfDay = null;
            } else {
              _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Long _tmpFromDay;
            if (_cursor.isNull(_cursorIndexOfFromDay)) {
              _tmpFromDay = null;
            } else {
              _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
            }
            final Long _tmpToDay;
            if (_cursor.isNull(_cursorIndexOfToDay)) {
              _tmpToDay = null;
            } else {
              _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
            }
            final String _tmpLocationName;
            if (_cursor.isNull(_cursorIndexOfLocationName)) {
              _tmpLocationName = null;
            } else {
              _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
            }
            final Long _tmpShowAt;
            if (_cursor.isNull(_cursorIndexOfShowAt)) {
              _tmpShowAt = null;
            } else {
              _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
            }
            final Long _tmpDeliveryAt;
            if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
              _tmpDeliveryAt = null;
            } else {
              _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
            }
            final RelativeTo _tmpRelativeTo;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfRelativeTo)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfRelativeTo);
            }
            _tmpRelativeTo = __enumConverters.parseRelativeTo(_tmp_6);
            final Long _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            final Integer _tmpFlightId;
            if (_cursor.isNull(_cursorIndexOfFlightId)) {
              _tmpFlightId = null;
            } else {
              _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
            }
            _item = new Notification(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
            _result.add(_item);
          }
          // The list is returned even when empty, and the Single emits it as its single success
          // value.
          return _result;
        } finally {
          // The cursor is closed per subscription, while the statement stays bound for later ones.
          _cursor.close();
        }
      }

      // Returns the pooled query only when the callable is garbage collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list. The one converter this class uses is created in its own field
   * initializer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
