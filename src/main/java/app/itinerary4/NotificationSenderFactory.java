/*
 * Builds a new DirectoryRepository on every get() from an AppDatabase, a MapFilePaths and a
 * FirebaseManager supplied through three held providers.
 */
package app.itinerary4;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

import app.storage.MapFilePaths;

public final class NotificationSenderFactory implements Factory<DirectoryRepository> {
  public final Provider<AppDatabase> databaseHelper;

  public final Provider<MapFilePaths> observablesSource;

  public final Provider<FirebaseManager> firebaseManager;

  /**
   * Keeps the providers unresolved. Nothing is fetched until get(), and a null provider only fails
   * there.
   */
  public NotificationSenderFactory(Provider<AppDatabase> databaseHelper,
      Provider<MapFilePaths> observablesSource, Provider<FirebaseManager> firebaseManager) {
    this.databaseHelper = databaseHelper;
    this.observablesSource = observablesSource;
    this.firebaseManager = firebaseManager;
  }

  public static NotificationSenderFactory create(Provider<AppDatabase> databaseHelper,
      Provider<MapFilePaths> observablesSource, Provider<FirebaseManager> firebaseManager) {
    return new NotificationSenderFactory(databaseHelper, observablesSource, firebaseManager);
  }

  /**
   * Usable without providers when the caller already holds the three values; they reach the
   * DirectoryRepository constructor by position, unchanged.
   */
  public static DirectoryRepository newInstance(AppDatabase databaseHelper,
      MapFilePaths observablesSource, FirebaseManager firebaseManager) {
    return new DirectoryRepository(databaseHelper, observablesSource, firebaseManager);
  }

  @Override
  public DirectoryRepository get() {
    // Fetches all three values again on each call, left to right, so any sharing between
    // repositories depends on the providers.
    return newInstance(databaseHelper.get(), observablesSource.get(), firebaseManager.get());
  }
}
