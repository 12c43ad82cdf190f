/*
 * Supplies LoginManager instances from ten held providers. The constructor or create stores the
 * providers, and each get() resolves them and passes the values to newInstance, which calls the
 * LoginManager constructor in the same order. Nothing is cached between calls, so every get()
 * returns a new LoginManager.
 */
package app.itinerary4;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi;
import galsatia.pgs.com.galsatia.components.repository.LoginManager;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.rx.observables.InspirationManager;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

import app.background.LastLoginStore;
import app.notifications.scheduler.NotificationScheduler;

/**
 * Mixes database, network, observable and notification dependencies. The field, constructor,
 * create, newInstance and get() orders all mirror LoginManager's constructor and must change
 * together.
 */
public final class LoginManagerFactory implements Factory<LoginManager> {
  public final Provider<AppDatabase> databaseHelper;

  public final Provider<GalsatiaDatabase> database;

  /**
   * Supplies the LoginApi for the third slot, right after the database pair.
   */
  public final Provider<LoginApi> loginApi;

  public final Provider<ItineraryObservables> itineraryObservables;

  public final Provider<InspirationManager> observablesSource;

  public final Provider<ItineraryHolder> itineraryHolder;

  public final Provider<LastLoginStore> dataProvider;

  public final Provider<ReferenceHistoryService> referenceHistoryService;

  /**
   * Holds the NotificationScheduler provider; its value takes the ninth slot, just before
   * FirebaseManager.
   */
  public final Provider<NotificationScheduler> loginProvider;

  public final Provider<FirebaseManager> firebaseManager;

  /**
   * Stores the providers only. None is resolved or null-checked here, so a null provider surfaces
   * as NullPointerException in get().
   */
  public LoginManagerFactory(Provider<AppDatabase> databaseHelper,
      Provider<GalsatiaDatabase> database, Provider<LoginApi> loginApi,
      Provider<ItineraryObservables> itineraryObservables,
      Provider<InspirationManager> observablesSource,
      Provider<ItineraryHolder> itineraryHolder, Provider<LastLoginStore> dataProvider,
      Provider<ReferenceHistoryService> referenceHistoryService,
      Provider<NotificationScheduler> loginProvider, Provider<FirebaseManager> firebaseManager) {
    this.databaseHelper = databaseHelper;
    this.database = database;
    this.loginApi = loginApi;
    this.itineraryObservables = itineraryObservables;
    this.observablesSource = observablesSource;
    this.itineraryHolder = itineraryHolder;
    this.dataProvider = dataProvider;
    this.referenceHistoryService = referenceHistoryService;
    this.loginProvider = loginProvider;
    this.firebaseManager = firebaseManager;
  }

  /**
   * Forwards to the constructor. With ten distinct Provider types, a swapped pair of arguments is
   * a compile error, not a silent misorder.
   */
  public static LoginManagerFactory create(Provider<AppDatabase> databaseHelper,
      Provider<GalsatiaDatabase> database, Provider<LoginApi> loginApi,
      Provider<ItineraryObservables> itineraryObservables,
      Provider<InspirationManager> observablesSource,
      Provider<ItineraryHolder> itineraryHolder, Provider<LastLoginStore> dataProvider,
      Provider<ReferenceHistoryService> referenceHistoryService,
      Provider<NotificationScheduler> loginProvider, Provider<FirebaseManager> firebaseManager) {
    return new LoginManagerFactory(databaseHelper, database, loginApi, itineraryObservables, observablesSource, itineraryHolder, dataProvider, referenceHistoryService, loginProvider, firebaseManager);
  }

  /**
   * Bypasses the providers, letting a caller with resolved values build a LoginManager directly;
   * the arguments pass through by position, unchanged.
   */
  public static LoginManager newInstance(AppDatabase databaseHelper, GalsatiaDatabase database,
      LoginApi loginApi, ItineraryObservables itineraryObservables,
      InspirationManager observablesSource, ItineraryHolder itineraryHolder,
      LastLoginStore dataProvider, ReferenceHistoryService referenceHistoryService,
      NotificationScheduler loginProvider, FirebaseManager firebaseManager) {
    return new LoginManager(databaseHelper, database, loginApi, itineraryObservables, observablesSource, itineraryHolder, dataProvider, referenceHistoryService, loginProvider, firebaseManager);
  }

  @Override
  public LoginManager get() {
    // Resolves all ten providers afresh on each call, left to right. A throwing provider aborts
    // the build before later ones are asked, and whether a dependency is shared is decided by its
    // provider.
    return newInstance(databaseHelper.get(), database.get(), loginApi.get(), itineraryObservables.get(), observablesSource.get(), itineraryHolder.get(), dataProvider.get(), referenceHistoryService.get(), loginProvider.get(), firebaseManager.get());
  }
}
