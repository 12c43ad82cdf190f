/*
 * The constructor or create stores three providers. get() resolves them in a fixed AppDatabase,
 * MapFilePaths, FirebaseManager order, and newInstance passes the values to the
 * DailyActivitiesRepository constructor.
 */
package app.itinerary4;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

import app.storage.MapFilePaths;

/**
 * Builds a DailyActivitiesRepository from an AppDatabase, MapFilePaths and FirebaseManager. A new
 * instance is created on every get() call.
 */
public final class NotificationServiceFactory implements Factory<DailyActivitiesRepository> {
  public final Provider<AppDatabase> databaseHelper;

  public final Provider<MapFilePaths> observablesSource;

  public final Provider<FirebaseManager> firebaseManager;

  /**
   * Only stores the providers; none is called or null-checked until get().
   */
  public NotificationServiceFactory(Provider<AppDatabase> databaseHelper,
      Provider<MapFilePaths> observablesSource, Provider<FirebaseManager> firebaseManager) {
    this.databaseHelper = databaseHelper;
    this.observablesSource = observablesSource;
    this.firebaseManager = firebaseManager;
  }

  /**
   * Static shortcut for the constructor. The three Provider types differ, so passing them in a
   * swapped order does not compile.
   */
  public static NotificationServiceFactory create(Provider<AppDatabase> databaseHelper,
      Provider<MapFilePaths> observablesSource, Provider<FirebaseManager> firebaseManager) {
    return new NotificationServiceFactory(databaseHelper, observablesSource, firebaseManager);
  }

  public static DailyActivitiesRepository newInstance(AppDatabase databaseHelper,
      MapFilePaths observablesSource, FirebaseManager firebaseManager) {
    return new DailyActivitiesRepository(databaseHelper, observablesSource, firebaseManager);
  }

  @Override
  public DailyActivitiesRepository get() {
    // A provider that throws stops the later ones from being asked, and no repository is returned.
    // Whether instances share a dependency is up to the providers.
    return newInstance(databaseHelper.get(), observablesSource.get(), firebaseManager.get());
  }
}
