package galsatia.com.galsatia.components.database.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.RoomDatabase;

import app.data.EnumConverters;
import app.entity.DbPostNotification;
import entity.NotificationEntity;
import h1.f0_2;
import h1.h0_2;
import resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import galsatia.pgs.com.galsatia.components.network.model.messaging.PostNotification;
import galsatia.pgs.com.galsatia.model.NotificationType;
import galsatia.pgs.com.galsatia.model.RelativeTo;

/**
 * Room DAO for the notification table. Whole-row writes go through the adapters, bulk changes go
 * through fixed statements, and reads rebuild NotificationEntity objects column by column.
 */
public final class NotificationDaoImpl implements NotificationDao {
  public final RoomDatabase __db;

  public final h1.n_2<NotificationEntity> __insertionAdapterOfNotificationEntity;

  public final h1.m_2<NotificationEntity> __deletionAdapterOfNotificationEntity;

  public final h1.m_2<NotificationEntity> __updateAdapterOfNotificationEntity;

  /**
   * Each holder keeps one fixed SQL string for the life of the DAO. The methods below bind their
   * own arguments on every call.
   */
  public final h0_2 __preparedStmtOfMarkRead;

  public final h0_2 __preparedStmtOfMarkReadByItinerary;

  public final h0_2 __preparedStmtOfResetNotified;

  public final h0_2 __preparedStmtOfUpdateNotifiedAt;

  public final h0_2 __preparedStmtOfDeleteByItinerary;

  public final h0_2 __preparedStmtOfDeleteByInspiration;

  public final h0_2 __preparedStmtOfUpdateByItineraryAndBackendId;

  public final h0_2 __preparedStmtOfUpdateDetails;

  public final h0_2 __preparedStmtOfUpdateContent;

  /**
   * One converter instance is shared by every adapter and query here for the enum mappings.
   */
  public final EnumConverters __enumConverters = new EnumConverters();

  /**
   * Builds one adapter for each whole-entity write and one fixed-SQL holder for each bulk
   * statement, all tied to the same database.
   */
  public NotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationEntity = new h1.n_2<NotificationEntity>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) stores an id of 0 as NULL, so an entity that has never been saved is not
        // written under key 0. INSERT OR REPLACE means that when a row clashes with an existing
        // key, the whole stored row is replaced, not merged, and every column takes the entity's
        // value.
        return "INSERT OR REPLACE INTO `notification` (`id`,`backendId`,`content`,`url`,`type`,`notifiedAt`,`isRead`,`isShowed`,`itinerary`,`inspiration`,`locationOfDay`,`latitude`,`longitude`,`fromDay`,`toDay`,`locationName`,`showAt`,`deliveryAt`,`relativeTo`,`createdAt`,`flightId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(k1.f_2 stmt, NotificationEntity value) {
        // Slot numbers follow the column list in the SQL above: 1 is id, 2 backendId, 3 content,
        // and so on up to 21 for flightId. Adding or moving a column means renumbering every later
        // slot here and in the update adapter, or values land in the wrong columns.
        stmt.Z(1, value.getId());
        if (value.getBackendId() == null) {
          stmt.E(2);
        } else {
          stmt.Z(2, value.getBackendId());
        }
        if (value.getContent() == null) {
          stmt.E(3);
        } else {
          stmt.v(3, value.getContent());
        }
        if (value.getUrl() == null) {
          stmt.E(4);
        } else {
          stmt.v(4, value.getUrl());
        }
        // type is stored as the converter's integer, not as the enum name. The readers turn it
        // back through parseNotificationType, so the two converter directions must agree.
        final Integer _tmp;
        _tmp = __enumConverters.notificationTypeToInt(value.getType());
        if (_tmp == null) {
          stmt.E(5);
        } else {
          stmt.Z(5, _tmp);
        }
        // notifiedAt is a primitive and is always bound. Every query in this class treats -1 as
        // not yet notified.
        stmt.Z(6, value.getNotifiedAt());
        final int _tmp_1;
        // Booleans are stored as 1 or 0. The readers take any non-zero value as true.
        _tmp_1 = value.isRead() ? 1 : 0;
        stmt.Z(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isShowed() ? 1 : 0;
        stmt.Z(8, _tmp_2);
        if (value.getItinerary() == null) {
          stmt.E(9);
        } else {
          stmt.Z(9, value.getItinerary());
        }
        if (value.getInspiration() == null) {
          stmt.E(10);
        } else {
          stmt.Z(10, value.getInspiration());
        }
        if (value.getLocationOfDay() == null) {
          stmt.E(11);
        } else {
          stmt.Z(11, value.getLocationOfDay());
        }
        if (value.getLatitude() == null) {
          stmt.E(12);
        } else {
          stmt.G(12, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.E(13);
        } else {
          stmt.G(13, value.getLongitude());
        }
        if (value.getFromDay() == null) {
          stmt.E(14);
        } else {
          stmt.Z(14, value.getFromDay());
        }
        if (value.getToDay() == null) {
          stmt.E(15);
        } else {
          stmt.Z(15, value.getToDay());
        }
        if (value.getLocationName() == null) {
          stmt.E(16);
        } else {
          stmt.v(16, value.getLocationName());
        }
        if (value.getShowAt() == null) {
          stmt.E(17);
        } else {
          stmt.Z(17, value.getShowAt());
        }
        if (value.getDeliveryAt() == null) {
          stmt.E(18);
        } else {
          stmt.Z(18, value.getDeliveryAt());
        }
        final String _tmp_3;
        // relativeTo is stored as the converter's string, unlike type, which is stored as an
        // integer. The readers use parseRelativeTo on the same text.
        _tmp_3 = __enumConverters.relativeToString(value.getRelativeTo());
        if (_tmp_3 == null) {
          stmt.E(19);
        } else {
          stmt.v(19, _tmp_3);
        }
        if (value.getCreatedAt() == null) {
          stmt.E(20);
        } else {
          stmt.Z(20, value.getCreatedAt());
        }
        if (value.getFlightId() == null) {
          stmt.E(21);
        } else {
          stmt.Z(21, value.getFlightId());
        }
      }
    };
    this.__deletionAdapterOfNotificationEntity = new h1.m_2<NotificationEntity>(__db) {
      @Override
      public String d() {
        // Only the id is used to find the row. Every other field of the passed entity is ignored.
        return "DELETE FROM `notification` WHERE `id` = ?";
      }

      @Override
      public void g(k1.f_2 stmt, NotificationEntity value) {
        stmt.Z(1, value.getId());
      }
    };
    this.__updateAdapterOfNotificationEntity = new h1.m_2<NotificationEntity>(__db) {
      @Override
      public String d() {
        // id is written back with the same value it is matched on, so the key never changes here.
        // OR ABORT makes a constraint clash stop this one statement and undo only its own changes.
        return "UPDATE OR ABORT `notification` SET `id` = ?,`backendId` = ?,`content` = ?,`url` = ?,`type` = ?,`notifiedAt` = ?,`isRead` = ?,`isShowed` = ?,`itinerary` = ?,`inspiration` = ?,`locationOfDay` = ?,`latitude` = ?,`longitude` = ?,`fromDay` = ?,`toDay` = ?,`locationName` = ?,`showAt` = ?,`deliveryAt` = ?,`relativeTo` = ?,`createdAt` = ?,`flightId` = ? WHERE `id` = ?";
      }

      @Override
      public void g(k1.f_2 stmt, NotificationEntity value) {
        stmt.Z(1, value.getId());
        if (value.getBackendId() == null) {
          stmt.E(2);
        } else {
          stmt.Z(2, value.getBackendId());
        }
        if (value.getContent() == null) {
          stmt.E(3);
        } else {
          stmt.v(3, value.getContent());
        }
        if (value.getUrl() == null) {
          stmt.E(4);
        } else {
          stmt.v(4, value.getUrl());
        }
        final Integer _tmp;
        _tmp = __enumConverters.notificationTypeToInt(value.getType());
        if (_tmp == null) {
          stmt.E(5);
        } else {
          stmt.Z(5, _tmp);
        }
        stmt.Z(6, value.getNotifiedAt());
        final int _tmp_1;
        _tmp_1 = value.isRead() ? 1 : 0;
        stmt.Z(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isShowed() ? 1 : 0;
        stmt.Z(8, _tmp_2);
        if (value.getItinerary() == null) {
          stmt.E(9);
        } else {
          stmt.Z(9, value.getItinerary());
        }
        if (value.getInspiration() == null) {
          stmt.E(10);
        } else {
          stmt.Z(10, value.getInspiration());
        }
        if (value.getLocationOfDay() == null) {
          stmt.E(11);
        } else {
          stmt.Z(11, value.getLocationOfDay());
        }
        if (value.getLatitude() == null) {
          stmt.E(12);
        } else {
          stmt.G(12, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.E(13);
        } else {
          stmt.G(13, value.getLongitude());
        }
        if (value.getFromDay() == null) {
          stmt.E(14);
        } else {
          stmt.Z(14, value.getFromDay());
        }
        if (value.getToDay() == null) {
          stmt.E(15);
        } else {
          stmt.Z(15, value.getToDay());
        }
        if (value.getLocationName() == null) {
          stmt.E(16);
        } else {
          stmt.v(16, value.getLocationName());
        }
        if (value.getShowAt() == null) {
          stmt.E(17);
        } else {
          stmt.Z(17, value.getShowAt());
        }
        if (value.getDeliveryAt() == null) {
          stmt.E(18);
        } else {
          stmt.Z(18, value.getDeliveryAt());
        }
        final String _tmp_3;
        _tmp_3 = __enumConverters.relativeToString(value.getRelativeTo());
        if (_tmp_3 == null) {
          stmt.E(19);
        } else {
          stmt.v(19, _tmp_3);
        }
        if (value.getCreatedAt() == null) {
          stmt.E(20);
        } else {
          stmt.Z(20, value.getCreatedAt());
        }
        if (value.getFlightId() == null) {
          stmt.E(21);
        } else {
          stmt.Z(21, value.getFlightId());
        }
        // Slot 22 fills the WHERE id. Slots 1 to 21 mirror the insert adapter exactly, so the two
        // binders must be changed together.
        stmt.Z(22, value.getId());
      }
    };
    this.__preparedStmtOfMarkRead = new h0_2(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE notification SET isRead = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkReadByItinerary = new h0_2(__db) {
      @Override
      public String d() {
        // Rows still at notifiedAt -1 stay unread, so marking all as read leaves alone
        // notifications that have not fired yet. IS NOT differs from != in that it is also true
        // when notifiedAt is NULL.
        final String _query = "UPDATE notification SET isRead = 1 WHERE itinerary =? AND notifiedAt IS NOT -1";
        return _query;
      }
    };
    this.__preparedStmtOfResetNotified = new h0_2(__db) {
      @Override
      public String d() {
        // Setting notifiedAt back to -1 returns the rows to the pending set that getPendingByType
        // and getPendingByItineraryAndType select.
        final String _query = "UPDATE notification SET isRead = 0, notifiedAt = -1 WHERE itinerary =? AND type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNotifiedAt = new h0_2(__db) {
      @Override
      public String d() {
        // The new time is slot 1 and the id is slot 2, matching the order in the SQL, not the
        // parameter order of updateNotifiedAt.
        final String _query = "UPDATE notification SET notifiedAt = ? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByItinerary = new h0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM notification WHERE itinerary = ?";
        return _query;
      }
    };
    new h0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM notification WHERE itinerary = ? AND type =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByInspiration = new h0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM notification WHERE inspiration = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateByItineraryAndBackendId = new h0_2(__db) {
      @Override
      public String d() {
        // Changing a notification's text or timing also sets notifiedAt back to -1 and isRead to
        // 0, so the row counts as pending and unread again.
        final String _query = "UPDATE notification SET content =?, url =?, showAt =?, deliveryAt =?, relativeTo =?, notifiedAt = -1, isRead = 0 WHERE itinerary =? AND backendId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDetails = new h0_2(__db) {
      @Override
      public String d() {
        // Matched on backendId alone, with no itinerary condition, so every row that has this
        // backendId is changed, whatever its itinerary.
        final String _query = "UPDATE notification SET content =?, url =?, latitude =?, longitude =?, fromDay =?, toDay =?, locationName =? WHERE backendId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateContent = new h0_2(__db) {
      @Override
      public String d() {
        // Like updateDetails, this matches on backendId only, so rows in all itineraries that
        // share the backendId are changed.
        final String _query = "UPDATE notification SET content =?, url =? WHERE backendId =?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final NotificationEntity notification) {
    __db.d();
    __db.e();
    try {
      final long _result = __insertionAdapterOfNotificationEntity.j(notification);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void delete(final NotificationEntity notification) {
    __db.d();
    __db.e();
    try {
      __deletionAdapterOfNotificationEntity.h(notification);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public r9.a_2 update(final NotificationEntity notification) {
    return r9.a_2.n(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.e();
        try {
          // The entity's id selects the row. If no row has that id, nothing changes and no error
          // is raised by the SQL.
          __updateAdapterOfNotificationEntity.h(notification);
          __db.A();
        } finally {
          __db.i();
        }
        return null;
      }
    });
  }

  @Override
  public r9.a_2 markAllAsRead(final long itineraryId) {
    return r9.a_2.n(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is fetched and bound inside call(), so each run binds itineraryId afresh.
        final k1.f_2 _stmt = __preparedStmtOfMarkReadByItinerary.a();
        _stmt.Z(1, itineraryId);
        __db.e();
        try {
          _stmt.A();
          __db.A();
        } finally {
          // Both calls in finally run whether or not the update throws, so the holder always gets
          // its statement back.
          __db.i();
          __preparedStmtOfMarkReadByItinerary.f(_stmt);
        }
        return null;
      }
    });
  }

  @Override
  public void resetNotified(final long itineraryId, final NotificationType type) {
    __db.d();
    final k1.f_2 _stmt = __preparedStmtOfResetNotified.a();
    _stmt.Z(1, itineraryId);
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    // The converter may return null for the given type. In that case slot 2 takes the null branch
    // and the WHERE clause cannot match.
    if (_tmp == null) {
      _stmt.E(2);
    } else {
      _stmt.Z(2, _tmp);
    }
    __db.e();
    try {
      _stmt.A();
      __db.A();
    } finally {
      // Both finally calls run even if the update throws, so the statement is handed back to its
      // holder on every path.
      __db.i();
      __preparedStmtOfResetNotified.f(_stmt);
    }
  }

  @Override
  public r9.a_2 markAsRead(final long notificationId) {
    return r9.a_2.n(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is fetched and bound inside call(), so each run binds notificationId
        // afresh.
        final k1.f_2 _stmt = __preparedStmtOfMarkRead.a();
        _stmt.Z(1, notificationId);
        __db.e();
        try {
          _stmt.A();
          __db.A();
        } finally {
          __db.i();
          __preparedStmtOfMarkRead.f(_stmt);
        }
        return null;
      }
    });
  }

  @Override
  public void updateNotifiedAt(final int notificationId, final long notifiedAt) {
    __db.d();
    final k1.f_2 _stmt = __preparedStmtOfUpdateNotifiedAt.a();
    // notifiedAt is bound first and notificationId second because the SET clause comes before the
    // WHERE clause. Passing -1 here puts the row back into the pending set.
    _stmt.Z(1, notifiedAt);
    _stmt.Z(2, notificationId);
    __db.e();
    try {
      _stmt.A();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfUpdateNotifiedAt.f(_stmt);
    }
  }

  @Override
  public void deleteByItinerary(final long itineraryId) {
    __db.d();
    final k1.f_2 _stmt = __preparedStmtOfDeleteByItinerary.a();
    _stmt.Z(1, itineraryId);
    __db.e();
    try {
      _stmt.A();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfDeleteByItinerary.f(_stmt);
    }
  }

  @Override
  public void deleteByInspiration(final long inspirationId) {
    __db.d();
    final k1.f_2 _stmt = __preparedStmtOfDeleteByInspiration.a();
    _stmt.Z(1, inspirationId);
    __db.e();
    try {
      _stmt.A();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfDeleteByInspiration.f(_stmt);
    }
  }

  @Override
  public void updateByItineraryAndBackendId(final long backendId, final long itineraryId, final String content,
      final String url, final Long showAt, final Long deliveryAt, final RelativeTo relativeTo) {
    __db.d();
    final k1.f_2 _stmt = __preparedStmtOfUpdateByItineraryAndBackendId.a();
    if (content == null) {
      _stmt.E(1);
    } else {
      _stmt.v(1, content);
    }
    if (url == null) {
      _stmt.E(2);
    } else {
      _stmt.v(2, url);
    }
    if (showAt == null) {
      _stmt.E(3);
    } else {
      _stmt.Z(3, showAt);
    }
    if (deliveryAt == null) {
      _stmt.E(4);
    } else {
      _stmt.Z(4, deliveryAt);
    }
    final String _tmp;
    _tmp = __enumConverters.relativeToString(relativeTo);
    if (_tmp == null) {
      _stmt.E(5);
    } else {
      _stmt.v(5, _tmp);
    }
    // itineraryId goes into slot 6 and backendId into slot 7, following the order of the WHERE
    // clause rather than the parameter list.
    _stmt.Z(6, itineraryId);
    _stmt.Z(7, backendId);
    __db.e();
    try {
      _stmt.A();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfUpdateByItineraryAndBackendId.f(_stmt);
    }
  }

  @Override
  public void updateDetails(final long backendId, final String content, final String url,
      final Double latitude, final Double longitude, final Long fromDay, final Long toDay,
      final String locationName) {
    __db.d();
    final k1.f_2 _stmt = __preparedStmtOfUpdateDetails.a();
    if (content == null) {
      _stmt.E(1);
    } else {
      _stmt.v(1, content);
    }
    if (url == null) {
      _stmt.E(2);
    } else {
      _stmt.v(2, url);
    }
    if (latitude == null) {
      _stmt.E(3);
    } else {
      _stmt.G(3, latitude);
    }
    if (longitude == null) {
      _stmt.E(4);
    } else {
      _stmt.G(4, longitude);
    }
    if (fromDay == null) {
      _stmt.E(5);
    } else {
      _stmt.Z(5, fromDay);
    }
    if (toDay == null) {
      _stmt.E(6);
    } else {
      _stmt.Z(6, toDay);
    }
    if (locationName == null) {
      _stmt.E(7);
    } else {
      _stmt.v(7, locationName);
    }
    _stmt.Z(8, backendId);
    __db.e();
    try {
      _stmt.A();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfUpdateDetails.f(_stmt);
    }
  }

  @Override
  public void updateContent(final long backendId, final String content, final String url) {
    __db.d();
    final k1.f_2 _stmt = __preparedStmtOfUpdateContent.a();
    if (content == null) {
      _stmt.E(1);
    } else {
      _stmt.v(1, content);
    }
    if (url == null) {
      _stmt.E(2);
    } else {
      _stmt.v(2, url);
    }
    _stmt.Z(3, backendId);
    __db.e();
    try {
      _stmt.A();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfUpdateContent.f(_stmt);
    }
  }

  @Override
  public boolean existsForItineraries(final List<Long> itineraryIds, final NotificationType type) {
    final StringBuilder _stringBuilder = j1.f_2.b();
    _stringBuilder.append("SELECT EXISTS(SELECT * FROM notification WHERE itinerary IN (");
    final int _inputSize = itineraryIds.size();
    j1.f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND type =");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // There is one slot per id plus one for type, and type always goes last. With 3 ids, the ids
    // fill slots 1 to 3 and type fills slot 4. With an empty list, type is slot 1.
    final int _argCount = 1 + _inputSize;
    final f0_2 _statement = f0_2.e(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : itineraryIds) {
      // A null id in the list never matches anything, since itinerary IN (NULL) is never true in
      // SQL.
      if (_item == null) {
        _statement.E(_argIndex);
      } else {
        _statement.Z(_argIndex, _item);
      }
      _argIndex++;
    }
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.E(_argCount);
    } else {
      _statement.Z(_argCount, _tmp);
    }
    __db.d();
    final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
    try {
      final boolean _result;
      // EXISTS always yields exactly one row holding 0 or 1. The else branch only covers a cursor
      // that comes back with no rows.
      if(_cursor.moveToFirst()) {
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(0);
        _result = _tmp_1 != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public NotificationEntity getFirstByItineraryAndType(final long itineraryId, final NotificationType type) {
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =? LIMIT 1";
    final f0_2 _statement = f0_2.e(_sql, 2);
    int _argIndex = 1;
    _statement.Z(_argIndex, itineraryId);
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.E(_argIndex);
    } else {
      _statement.Z(_argIndex, _tmp);
    }
    __db.d();
    final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before any row is read, so the reads below do
      // not depend on the column order of SELECT *.
      final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
      final int _cursorIndexOfBackendId = j1.b_2.e(_cursor, "backendId");
      final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
      final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
      final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = j1.b_2.e(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = j1.b_2.e(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = j1.b_2.e(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = j1.b_2.e(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = j1.b_2.e(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = j1.b_2.e(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = j1.b_2.e(_cursor, "latitude");
      final int _cursorIndexOfLongitude = j1.b_2.e(_cursor, "longitude");
      final int _cursorIndexOfFromDay = j1.b_2.e(_cursor, "fromDay");
      final int _cursorIndexOfToDay = j1.b_2.e(_cursor, "toDay");
      final int _cursorIndexOfLocationName = j1.b_2.e(_cursor, "locationName");
      final int _cursorIndexOfShowAt = j1.b_2.e(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = j1.b_2.e(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = j1.b_2.e(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = j1.b_2.e(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = j1.b_2.e(_cursor, "flightId");
      final NotificationEntity _result;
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
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        // The converter runs even when the column is NULL, so parseNotificationType alone decides
        // what a missing type becomes.
        _tmpType = __enumConverters.parseNotificationType(_tmp_1);
        final long _tmpNotifiedAt;
        // notifiedAt, isRead and isShowed are read without a null check because every writer in
        // this class binds them from primitives.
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
        // relativeTo is passed through parseRelativeTo even when it is NULL, so that converter
        // decides what a missing value maps to.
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
        // Argument order must match the NotificationEntity constructor, which uses the same order
        // as the column list in the insert SQL.
        _result = new NotificationEntity(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public NotificationEntity getByBackendId(final long backendId, final long itineraryId) {
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND backendId =?";
    final f0_2 _statement = f0_2.e(_sql, 2);
    int _argIndex = 1;
    // Slot 1 is itinerary and slot 2 is backendId, the reverse of the parameter order.
    _statement.Z(_argIndex, itineraryId);
    _argIndex = 2;
    _statement.Z(_argIndex, backendId);
    __db.d();
    final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
      final int _cursorIndexOfBackendId = j1.b_2.e(_cursor, "backendId");
      final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
      final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
      final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = j1.b_2.e(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = j1.b_2.e(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = j1.b_2.e(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = j1.b_2.e(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = j1.b_2.e(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = j1.b_2.e(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = j1.b_2.e(_cursor, "latitude");
      final int _cursorIndexOfLongitude = j1.b_2.e(_cursor, "longitude");
      final int _cursorIndexOfFromDay = j1.b_2.e(_cursor, "fromDay");
      final int _cursorIndexOfToDay = j1.b_2.e(_cursor, "toDay");
      final int _cursorIndexOfLocationName = j1.b_2.e(_cursor, "locationName");
      final int _cursorIndexOfShowAt = j1.b_2.e(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = j1.b_2.e(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = j1.b_2.e(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = j1.b_2.e(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = j1.b_2.e(_cursor, "flightId");
      final NotificationEntity _result;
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
        _result = new NotificationEntity(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public NotificationEntity getById(final long notificationId) {
    // id is the key, so at most one row can match, and only the first cursor row is read.
    final String _sql = "SELECT * FROM notification WHERE id =?";
    final f0_2 _statement = f0_2.e(_sql, 1);
    int _argIndex = 1;
    _statement.Z(_argIndex, notificationId);
    __db.d();
    final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
      final int _cursorIndexOfBackendId = j1.b_2.e(_cursor, "backendId");
      final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
      final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
      final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = j1.b_2.e(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = j1.b_2.e(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = j1.b_2.e(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = j1.b_2.e(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = j1.b_2.e(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = j1.b_2.e(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = j1.b_2.e(_cursor, "latitude");
      final int _cursorIndexOfLongitude = j1.b_2.e(_cursor, "longitude");
      final int _cursorIndexOfFromDay = j1.b_2.e(_cursor, "fromDay");
      final int _cursorIndexOfToDay = j1.b_2.e(_cursor, "toDay");
      final int _cursorIndexOfLocationName = j1.b_2.e(_cursor, "locationName");
      final int _cursorIndexOfShowAt = j1.b_2.e(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = j1.b_2.e(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = j1.b_2.e(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = j1.b_2.e(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = j1.b_2.e(_cursor, "flightId");
      final NotificationEntity _result;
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
        _result = new NotificationEntity(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public r9.t_2<NotificationEntity> getByIdSingle(final long notificationId) {
    final String _sql = "SELECT * FROM notification WHERE id =?";
    // Arguments are bound once, outside call(), so every run of call() reads the same id.
    final f0_2 _statement = f0_2.e(_sql, 1);
    int _argIndex = 1;
    _statement.Z(_argIndex, notificationId);
    return androidx.room.n_2.c(new Callable<NotificationEntity>() {
      @Override
      public NotificationEntity call() throws Exception {
        final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
          final int _cursorIndexOfBackendId = j1.b_2.e(_cursor, "backendId");
          final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
          final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
          final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
          final int _cursorIndexOfNotifiedAt = j1.b_2.e(_cursor, "notifiedAt");
          final int _cursorIndexOfIsRead = j1.b_2.e(_cursor, "isRead");
          final int _cursorIndexOfIsShowed = j1.b_2.e(_cursor, "isShowed");
          final int _cursorIndexOfItinerary = j1.b_2.e(_cursor, "itinerary");
          final int _cursorIndexOfInspiration = j1.b_2.e(_cursor, "inspiration");
          final int _cursorIndexOfLocationOfDay = j1.b_2.e(_cursor, "locationOfDay");
          final int _cursorIndexOfLatitude = j1.b_2.e(_cursor, "latitude");
          final int _cursorIndexOfLongitude = j1.b_2.e(_cursor, "longitude");
          final int _cursorIndexOfFromDay = j1.b_2.e(_cursor, "fromDay");
          final int _cursorIndexOfToDay = j1.b_2.e(_cursor, "toDay");
          final int _cursorIndexOfLocationName = j1.b_2.e(_cursor, "locationName");
          final int _cursorIndexOfShowAt = j1.b_2.e(_cursor, "showAt");
          final int _cursorIndexOfDeliveryAt = j1.b_2.e(_cursor, "deliveryAt");
          final int _cursorIndexOfRelativeTo = j1.b_2.e(_cursor, "relativeTo");
          final int _cursorIndexOfCreatedAt = j1.b_2.e(_cursor, "createdAt");
          final int _cursorIndexOfFlightId = j1.b_2.e(_cursor, "flightId");
          final NotificationEntity _result;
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
            _result = new NotificationEntity(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.d());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.w();
      }
    });
  }

  @Override
  public r9.t_2<List<DbPostNotification>> getPostNotifications(final long itineraryId) {
    // The type IS NOT NULL filter drops every message for which the join found no notification, so
    // this LEFT JOIN returns the same rows an inner join would. The selected id and timestamp come
    // from message, not from notification.
    final String _sql = "SELECT message.id, message.timestamp, notification.type, notification.content, notification.url FROM message \n            LEFT JOIN notification ON message.notificationId = notification.id WHERE message.itineraryId = ? \n            AND message.backendId IS NULL \n            AND message.notificationId IS NOT NULL \n            AND notification.type IS NOT NULL";
    final f0_2 _statement = f0_2.e(_sql, 1);
    int _argIndex = 1;
    _statement.Z(_argIndex, itineraryId);
    return androidx.room.n_2.c(new Callable<List<DbPostNotification>>() {
      @Override
      public List<DbPostNotification> call() throws Exception {
        final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
          final int _cursorIndexOfTimestamp = j1.b_2.e(_cursor, "timestamp");
          final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
          final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
          final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
          // The list is pre-sized to the row count. No rows gives an empty list, never null.
          final List<DbPostNotification> _result = new ArrayList<DbPostNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbPostNotification _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final NotificationType _tmpType;
            final Integer _tmp;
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
            _item = new DbPostNotification(_tmpId,_tmpTimestamp,_tmpType,_tmpContent,_tmpUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.w();
      }
    });
  }

  @Override
  public r9.t_2<Resource<List<PostNotification>>> observeNotificationsToSend(final long itineraryId) {
    return NotificationDao.NotificationDaoDefaults.observeNotificationsToSend(NotificationDaoImpl.this, itineraryId);
  }

  @Override
  public r9.t_2<Resource<NotificationEntity>> observeNotification(final long itineraryId, final NotificationType type) {
    return NotificationDao.NotificationDaoDefaults.observeNotification(NotificationDaoImpl.this, itineraryId, type);
  }

  @Override
  public List<NotificationEntity> getByItineraryAndType(final long itineraryId, final NotificationType type) {
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =?";
    final f0_2 _statement = f0_2.e(_sql, 2);
    int _argIndex = 1;
    _statement.Z(_argIndex, itineraryId);
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.E(_argIndex);
    } else {
      _statement.Z(_argIndex, _tmp);
    }
    __db.d();
    final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
      final int _cursorIndexOfBackendId = j1.b_2.e(_cursor, "backendId");
      final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
      final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
      final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = j1.b_2.e(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = j1.b_2.e(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = j1.b_2.e(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = j1.b_2.e(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = j1.b_2.e(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = j1.b_2.e(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = j1.b_2.e(_cursor, "latitude");
      final int _cursorIndexOfLongitude = j1.b_2.e(_cursor, "longitude");
      final int _cursorIndexOfFromDay = j1.b_2.e(_cursor, "fromDay");
      final int _cursorIndexOfToDay = j1.b_2.e(_cursor, "toDay");
      final int _cursorIndexOfLocationName = j1.b_2.e(_cursor, "locationName");
      final int _cursorIndexOfShowAt = j1.b_2.e(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = j1.b_2.e(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = j1.b_2.e(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = j1.b_2.e(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = j1.b_2.e(_cursor, "flightId");
      // The list is pre-sized to the row count. When nothing matches, the caller gets an empty
      // list, not null.
      final List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntity _item;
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
        _item = new NotificationEntity(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public List<NotificationEntity> getPendingByItineraryAndType(final long itineraryId, final NotificationType type) {
    // A type that converts to NULL makes type = ? never true, so such a call returns an empty
    // list.
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =? AND notifiedAt = -1";
    final f0_2 _statement = f0_2.e(_sql, 2);
    int _argIndex = 1;
    _statement.Z(_argIndex, itineraryId);
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.E(_argIndex);
    } else {
      _statement.Z(_argIndex, _tmp);
    }
    __db.d();
    final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
      final int _cursorIndexOfBackendId = j1.b_2.e(_cursor, "backendId");
      final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
      final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
      final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = j1.b_2.e(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = j1.b_2.e(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = j1.b_2.e(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = j1.b_2.e(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = j1.b_2.e(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = j1.b_2.e(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = j1.b_2.e(_cursor, "latitude");
      final int _cursorIndexOfLongitude = j1.b_2.e(_cursor, "longitude");
      final int _cursorIndexOfFromDay = j1.b_2.e(_cursor, "fromDay");
      final int _cursorIndexOfToDay = j1.b_2.e(_cursor, "toDay");
      final int _cursorIndexOfLocationName = j1.b_2.e(_cursor, "locationName");
      final int _cursorIndexOfShowAt = j1.b_2.e(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = j1.b_2.e(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = j1.b_2.e(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = j1.b_2.e(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = j1.b_2.e(_cursor, "flightId");
      final List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntity _item;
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
        _item = new NotificationEntity(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public int countByBackendId(final long backendId, final long itineraryId) {
    // COUNT(*) always returns one row, so the 0 fallback only guards an empty cursor. A count
    // above 1 means the backendId is repeated within the itinerary.
    final String _sql = "SELECT COUNT(*) FROM notification WHERE itinerary =? AND backendId =?";
    final f0_2 _statement = f0_2.e(_sql, 2);
    int _argIndex = 1;
    // Slot 1 is itinerary and slot 2 is backendId, the reverse of the parameter order.
    _statement.Z(_argIndex, itineraryId);
    _argIndex = 2;
    _statement.Z(_argIndex, backendId);
    __db.d();
    final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  @Override
  public List<NotificationEntity> getPendingByType(final NotificationType type) {
    final String _sql = "SELECT * FROM notification WHERE type =? AND notifiedAt = -1";
    final f0_2 _statement = f0_2.e(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(type);
    if (_tmp == null) {
      _statement.E(_argIndex);
    } else {
      _statement.Z(_argIndex, _tmp);
    }
    __db.d();
    final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
      final int _cursorIndexOfBackendId = j1.b_2.e(_cursor, "backendId");
      final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
      final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
      final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
      final int _cursorIndexOfNotifiedAt = j1.b_2.e(_cursor, "notifiedAt");
      final int _cursorIndexOfIsRead = j1.b_2.e(_cursor, "isRead");
      final int _cursorIndexOfIsShowed = j1.b_2.e(_cursor, "isShowed");
      final int _cursorIndexOfItinerary = j1.b_2.e(_cursor, "itinerary");
      final int _cursorIndexOfInspiration = j1.b_2.e(_cursor, "inspiration");
      final int _cursorIndexOfLocationOfDay = j1.b_2.e(_cursor, "locationOfDay");
      final int _cursorIndexOfLatitude = j1.b_2.e(_cursor, "latitude");
      final int _cursorIndexOfLongitude = j1.b_2.e(_cursor, "longitude");
      final int _cursorIndexOfFromDay = j1.b_2.e(_cursor, "fromDay");
      final int _cursorIndexOfToDay = j1.b_2.e(_cursor, "toDay");
      final int _cursorIndexOfLocationName = j1.b_2.e(_cursor, "locationName");
      final int _cursorIndexOfShowAt = j1.b_2.e(_cursor, "showAt");
      final int _cursorIndexOfDeliveryAt = j1.b_2.e(_cursor, "deliveryAt");
      final int _cursorIndexOfRelativeTo = j1.b_2.e(_cursor, "relativeTo");
      final int _cursorIndexOfCreatedAt = j1.b_2.e(_cursor, "createdAt");
      final int _cursorIndexOfFlightId = j1.b_2.e(_cursor, "flightId");
      final List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntity _item;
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
        _item = new NotificationEntity(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public r9.t_2<List<NotificationEntity>> getByItineraryAndTypes(final long itineraryId, final NotificationType firstType,
      final NotificationType secondType, final NotificationType thirdType) {
    // itinerary fills slot 1 and the three types fill slots 2, 3 and 4 in order. Passing the same
    // type more than once just repeats a condition, and a type that converts to NULL adds a
    // condition that is never true.
    final String _sql = "SELECT * FROM notification WHERE itinerary =? AND (type =? OR type =? OR type=?)";
    final f0_2 _statement = f0_2.e(_sql, 4);
    int _argIndex = 1;
    _statement.Z(_argIndex, itineraryId);
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __enumConverters.notificationTypeToInt(firstType);
    if (_tmp == null) {
      _statement.E(_argIndex);
    } else {
      _statement.Z(_argIndex, _tmp);
    }
    _argIndex = 3;
    final Integer _tmp_1;
    _tmp_1 = __enumConverters.notificationTypeToInt(secondType);
    if (_tmp_1 == null) {
      _statement.E(_argIndex);
    } else {
      _statement.Z(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    final Integer _tmp_2;
    _tmp_2 = __enumConverters.notificationTypeToInt(thirdType);
    if (_tmp_2 == null) {
      _statement.E(_argIndex);
    } else {
      _statement.Z(_argIndex, _tmp_2);
    }
    // Arguments are bound before the Callable is built, so every run of call() queries with the
    // same itinerary and types.
    return androidx.room.n_2.c(new Callable<List<NotificationEntity>>() {
      @Override
      public List<NotificationEntity> call() throws Exception {
        final Cursor _cursor = j1.c_2.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = j1.b_2.e(_cursor, "id");
          final int _cursorIndexOfBackendId = j1.b_2.e(_cursor, "backendId");
          final int _cursorIndexOfContent = j1.b_2.e(_cursor, "content");
          final int _cursorIndexOfUrl = j1.b_2.e(_cursor, "url");
          final int _cursorIndexOfType = j1.b_2.e(_cursor, "type");
          final int _cursorIndexOfNotifiedAt = j1.b_2.e(_cursor, "notifiedAt");
          final int _cursorIndexOfIsRead = j1.b_2.e(_cursor, "isRead");
          final int _cursorIndexOfIsShowed = j1.b_2.e(_cursor, "isShowed");
          final int _cursorIndexOfItinerary = j1.b_2.e(_cursor, "itinerary");
          final int _cursorIndexOfInspiration = j1.b_2.e(_cursor, "inspiration");
          final int _cursorIndexOfLocationOfDay = j1.b_2.e(_cursor, "locationOfDay");
          final int _cursorIndexOfLatitude = j1.b_2.e(_cursor, "latitude");
          final int _cursorIndexOfLongitude = j1.b_2.e(_cursor, "longitude");
          final int _cursorIndexOfFromDay = j1.b_2.e(_cursor, "fromDay");
          final int _cursorIndexOfToDay = j1.b_2.e(_cursor, "toDay");
          final int _cursorIndexOfLocationName = j1.b_2.e(_cursor, "locationName");
          final int _cursorIndexOfShowAt = j1.b_2.e(_cursor, "showAt");
          final int _cursorIndexOfDeliveryAt = j1.b_2.e(_cursor, "deliveryAt");
          final int _cursorIndexOfRelativeTo = j1.b_2.e(_cursor, "relativeTo");
          final int _cursorIndexOfCreatedAt = j1.b_2.e(_cursor, "createdAt");
          final int _cursorIndexOfFlightId = j1.b_2.e(_cursor, "flightId");
          final List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NotificationEntity _item;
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
            _item = new NotificationEntity(_tmpId,_tmpBackendId,_tmpContent,_tmpUrl,_tmpType,_tmpNotifiedAt,_tmpIsRead,_tmpIsShowed,_tmpItinerary,_tmpInspiration,_tmpLocationOfDay,_tmpLatitude,_tmpLongitude,_tmpFromDay,_tmpToDay,_tmpLocationName,_tmpShowAt,_tmpDeliveryAt,_tmpRelativeTo,_tmpCreatedAt,_tmpFlightId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.w();
      }
    });
  }

  /**
   * Returns an empty list. Every enum conversion here goes through the __enumConverters field
   * created in this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
