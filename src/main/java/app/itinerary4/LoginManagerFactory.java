package app.itinerary4;

import q9.c_2;

import ra.a_2;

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
 * Builds a LoginManager from ten held dependencies. No instance is cached, so each get() call
 * returns a separate LoginManager.
 */
public final class LoginManagerFactory implements c_2<LoginManager> {
  public final a_2<AppDatabase> databaseHelper;

  public final a_2<GalsatiaDatabase> database;

  public final a_2<LoginApi> loginApi;

  public final a_2<ItineraryObservables> itineraryObservables;

  public final a_2<InspirationManager> observablesSource;

  public final a_2<ItineraryHolder> itineraryHolder;

  public final a_2<LastLoginStore> dataProvider;

  public final a_2<ReferenceHistoryService> referenceHistoryService;

  public final a_2<NotificationScheduler> loginProvider;

  public final a_2<FirebaseManager> firebaseManager;

  /**
   * Stores each argument as given. Nulls are not rejected here and only fail later, when get()
   * dereferences the field.
   */
  public LoginManagerFactory(a_2<AppDatabase> databaseHelper,
      a_2<GalsatiaDatabase> database, a_2<LoginApi> loginApi,
      a_2<ItineraryObservables> itineraryObservables,
      a_2<InspirationManager> observablesSource,
      a_2<ItineraryHolder> itineraryHolder, a_2<LastLoginStore> dataProvider,
      a_2<ReferenceHistoryService> referenceHistoryService,
      a_2<NotificationScheduler> loginProvider, a_2<FirebaseManager> firebaseManager) {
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

  public static LoginManagerFactory create(a_2<AppDatabase> databaseHelper,
      a_2<GalsatiaDatabase> database, a_2<LoginApi> loginApi,
      a_2<ItineraryObservables> itineraryObservables,
      a_2<InspirationManager> observablesSource,
      a_2<ItineraryHolder> itineraryHolder, a_2<LastLoginStore> dataProvider,
      a_2<ReferenceHistoryService> referenceHistoryService,
      a_2<NotificationScheduler> loginProvider, a_2<FirebaseManager> firebaseManager) {
    return new LoginManagerFactory(databaseHelper, database, loginApi, itineraryObservables, observablesSource, itineraryHolder, dataProvider, referenceHistoryService, loginProvider, firebaseManager);
  }

  /**
   * Arguments are bound by position to LoginManager's constructor. The declared types, not the
   * parameter names, show which value lands where. Keep this list, create() and the constructor in
   * the same order.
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
    // Java evaluates these get() calls left to right, from databaseHelper through firebaseManager.
    // Moving an argument therefore changes both the constructor slot it fills and the order in
    // which it is resolved.
    return newInstance(databaseHelper.get(), database.get(), loginApi.get(), itineraryObservables.get(), observablesSource.get(), itineraryHolder.get(), dataProvider.get(), referenceHistoryService.get(), loginProvider.get(), firebaseManager.get());
  }
}
