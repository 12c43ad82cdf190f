package app.itinerary4;

import q9.c_2;

import ra.a_2;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

import app.storage.MapFilePaths;

/**
 * Produces DirectoryRepository objects from an AppDatabase, MapFilePaths and FirebaseManager. A
 * new object is created on every get() call.
 */
public final class NotificationSenderFactory implements c_2<DirectoryRepository> {
  public final a_2<AppDatabase> databaseHelper;

  public final a_2<MapFilePaths> observablesSource;

  public final a_2<FirebaseManager> firebaseManager;

  public NotificationSenderFactory(a_2<AppDatabase> databaseHelper,
      a_2<MapFilePaths> observablesSource, a_2<FirebaseManager> firebaseManager) {
    this.databaseHelper = databaseHelper;
    this.observablesSource = observablesSource;
    this.firebaseManager = firebaseManager;
  }

  public static NotificationSenderFactory create(a_2<AppDatabase> databaseHelper,
      a_2<MapFilePaths> observablesSource, a_2<FirebaseManager> firebaseManager) {
    return new NotificationSenderFactory(databaseHelper, observablesSource, firebaseManager);
  }

  public static DirectoryRepository newInstance(AppDatabase databaseHelper,
      MapFilePaths observablesSource, FirebaseManager firebaseManager) {
    return new DirectoryRepository(databaseHelper, observablesSource, firebaseManager);
  }

  @Override
  public DirectoryRepository get() {
    // Resolves the three fields left to right. A null field throws a NullPointerException here.
    return newInstance(databaseHelper.get(), observablesSource.get(), firebaseManager.get());
  }
}
