/*
 * Builds a new VoucherSync on every get() from an AppDatabase, a MapFilePaths and a
 * FirebaseManager, each taken from its own held provider.
 */
package app.itinerary4;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

import app.storage.MapFilePaths;

public final class NotificationHandlerFactory implements Factory<VoucherSync> {
  public final Provider<AppDatabase> databaseHelper;

  public final Provider<MapFilePaths> observablesSource;

  public final Provider<FirebaseManager> firebaseManager;

  /**
   * Stores the three providers unresolved and without null checks, so any failure shows up only in
   * get().
   */
  public NotificationHandlerFactory(Provider<AppDatabase> databaseHelper,
      Provider<MapFilePaths> observablesSource, Provider<FirebaseManager> firebaseManager) {
    this.databaseHelper = databaseHelper;
    this.observablesSource = observablesSource;
    this.firebaseManager = firebaseManager;
  }

  public static NotificationHandlerFactory create(Provider<AppDatabase> databaseHelper,
      Provider<MapFilePaths> observablesSource, Provider<FirebaseManager> firebaseManager) {
    return new NotificationHandlerFactory(databaseHelper, observablesSource, firebaseManager);
  }

  /**
   * Passes the three values to the VoucherSync constructor in the order given, with no checks.
   */
  public static VoucherSync newInstance(AppDatabase databaseHelper,
      MapFilePaths observablesSource, FirebaseManager firebaseManager) {
    return new VoucherSync(databaseHelper, observablesSource, firebaseManager);
  }

  @Override
  public VoucherSync get() {
    // Resolves the providers left to right, so a throwing provider stops the later ones from being
    // asked.
    return newInstance(databaseHelper.get(), observablesSource.get(), firebaseManager.get());
  }
}
