package app.itinerary4;

import q9.c_2;

import ra.a_2;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

import app.storage.MapFilePaths;

/**
 * Produces VoucherSync objects, one new object per get() call. It uses the same three
 * dependencies, in the same order, as NotificationServiceFactory.
 */
public final class NotificationHandlerFactory implements c_2<VoucherSync> {
  public final a_2<AppDatabase> databaseHelper;

  public final a_2<MapFilePaths> observablesSource;

  public final a_2<FirebaseManager> firebaseManager;

  public NotificationHandlerFactory(a_2<AppDatabase> databaseHelper,
      a_2<MapFilePaths> observablesSource, a_2<FirebaseManager> firebaseManager) {
    this.databaseHelper = databaseHelper;
    this.observablesSource = observablesSource;
    this.firebaseManager = firebaseManager;
  }

  public static NotificationHandlerFactory create(a_2<AppDatabase> databaseHelper,
      a_2<MapFilePaths> observablesSource, a_2<FirebaseManager> firebaseManager) {
    return new NotificationHandlerFactory(databaseHelper, observablesSource, firebaseManager);
  }

  /**
   * Arguments are passed by position, so this order must match VoucherSync's constructor.
   */
  public static VoucherSync newInstance(AppDatabase databaseHelper,
      MapFilePaths observablesSource, FirebaseManager firebaseManager) {
    return new VoucherSync(databaseHelper, observablesSource, firebaseManager);
  }

  @Override
  public VoucherSync get() {
    return newInstance(databaseHelper.get(), observablesSource.get(), firebaseManager.get());
  }
}
