package app.itinerary4;

import q9.c_2;

import ra.a_2;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

import app.storage.MapFilePaths;

/**
 * Builds a NotificationService from an AppDatabase, MapFilePaths and FirebaseManager. A new
 * instance is created on every get() call.
 */
public final class NotificationServiceFactory implements c_2<NotificationService> {
  public final a_2<AppDatabase> databaseHelper;

  public final a_2<MapFilePaths> observablesSource;

  public final a_2<FirebaseManager> firebaseManager;

  public NotificationServiceFactory(a_2<AppDatabase> databaseHelper,
      a_2<MapFilePaths> observablesSource, a_2<FirebaseManager> firebaseManager) {
    this.databaseHelper = databaseHelper;
    this.observablesSource = observablesSource;
    this.firebaseManager = firebaseManager;
  }

  public static NotificationServiceFactory create(a_2<AppDatabase> databaseHelper,
      a_2<MapFilePaths> observablesSource, a_2<FirebaseManager> firebaseManager) {
    return new NotificationServiceFactory(databaseHelper, observablesSource, firebaseManager);
  }

  public static NotificationService newInstance(AppDatabase databaseHelper,
      MapFilePaths observablesSource, FirebaseManager firebaseManager) {
    return new NotificationService(databaseHelper, observablesSource, firebaseManager);
  }

  @Override
  public NotificationService get() {
    // The fields resolve left to right, in constructor order. A null field fails here with a
    // NullPointerException rather than when the factory is built.
    return newInstance(databaseHelper.get(), observablesSource.get(), firebaseManager.get());
  }
}
