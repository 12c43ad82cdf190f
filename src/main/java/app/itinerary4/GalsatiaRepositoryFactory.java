/*
 * Wires fifteen dependency providers into GalsatiaRepository construction. The constructor or
 * create stores the providers. get() resolves each one and passes the results to newInstance,
 * which calls the repository constructor with the values in the same positions. That fifteen-slot
 * order repeats in the fields, the constructor, create, newInstance and get(), so adding, removing
 * or moving a dependency means editing all of them together.
 */
package app.itinerary4;

import android.content.SharedPreferences;

import app.itinerary3.AppIdentity;
import app.itinerary3.ClockProvider;
import app.background.LastLoginStore;
import app.storage.MapFilePaths;

import dagger.internal.Factory;

import javax.inject.Provider;

import ui.helpers.CarouselItineraryRepository;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager;
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager;

/**
 * Builds a GalsatiaRepository from fifteen held dependencies. The factory keeps no instance of its
 * own, and every get() call constructs a new repository, so any sharing has to happen wherever
 * this factory is held.
 */
public final class GalsatiaRepositoryFactory implements Factory<GalsatiaRepository> {
  /**
   * Kept as a Provider rather than a value, so the AppDatabase is only requested when get() builds
   * a repository.
   */
  public final Provider<AppDatabase> databaseHelper;

  /**
   * Second slot. GalsatiaDatabase is requested separately from AppDatabase, so the repository
   * receives whatever each provider returns.
   */
  public final Provider<GalsatiaDatabase> database;

  public final Provider<ItineraryHolder> itineraryHolder;

  /**
   * Supplies the LastLoginStore placed fourth, right after the ItineraryHolder.
   */
  public final Provider<LastLoginStore> dataProvider;

  public final Provider<FirebaseManager> firebaseManager;

  public final Provider<SettingsPrefManager> settingsPrefManager;

  /**
   * The raw SharedPreferences travels alongside the two preference manager providers, and get()
   * resolves each of the three on its own.
   */
  public final Provider<SharedPreferences> sharedPreferences;

  public final Provider<DefaultSharedPreferencesManager> defaultSharedPreferencesManager;

  /**
   * Supplies MapFilePaths for the ninth slot, between the preferences group and the two network
   * API providers.
   */
  public final Provider<MapFilePaths> observablesSource;

  public final Provider<MessagingApi> messagingApi;

  public final Provider<GalsatiaApiRequest> galsatiaApiRequest;

  /**
   * Typed AppIdentity and resolved twelfth, after the two network API providers.
   */
  public final Provider<AppIdentity> connectionProvider;

  public final Provider<ClockProvider> syncProvider;

  public final Provider<ReferenceHistoryService> referenceHistoryService;

  /**
   * Last slot; its CarouselItineraryRepository value is the final argument in both newInstance and
   * the repository constructor.
   */
  public final Provider<CarouselItineraryRepository> itineraryObservablesProvider;

  /**
   * Only stores the providers. None is called here and none is null-checked, so a missing provider
   * fails with NullPointerException later, when get() dereferences it.
   */
  public GalsatiaRepositoryFactory(Provider<AppDatabase> databaseHelper,
      Provider<GalsatiaDatabase> database, Provider<ItineraryHolder> itineraryHolder,
      Provider<LastLoginStore> dataProvider, Provider<FirebaseManager> firebaseManager,
      Provider<SettingsPrefManager> settingsPrefManager,
      Provider<SharedPreferences> sharedPreferences,
      Provider<DefaultSharedPreferencesManager> defaultSharedPreferencesManager,
      Provider<MapFilePaths> observablesSource, Provider<MessagingApi> messagingApi,
      Provider<GalsatiaApiRequest> galsatiaApiRequest, Provider<AppIdentity> connectionProvider,
      Provider<ClockProvider> syncProvider, Provider<ReferenceHistoryService> referenceHistoryService,
      Provider<CarouselItineraryRepository> itineraryObservablesProvider) {
    this.databaseHelper = databaseHelper;
    this.database = database;
    this.itineraryHolder = itineraryHolder;
    this.dataProvider = dataProvider;
    this.firebaseManager = firebaseManager;
    this.settingsPrefManager = settingsPrefManager;
    this.sharedPreferences = sharedPreferences;
    this.defaultSharedPreferencesManager = defaultSharedPreferencesManager;
    this.observablesSource = observablesSource;
    this.messagingApi = messagingApi;
    this.galsatiaApiRequest = galsatiaApiRequest;
    this.connectionProvider = connectionProvider;
    this.syncProvider = syncProvider;
    this.referenceHistoryService = referenceHistoryService;
    this.itineraryObservablesProvider = itineraryObservablesProvider;
  }

  /**
   * Forwards straight to the constructor. Every parameter has a distinct Provider type, and
   * generic types do not convert into each other, so passing them in the wrong order is caught at
   * compile time rather than at runtime.
   */
  public static GalsatiaRepositoryFactory create(
      Provider<AppDatabase> databaseHelper, Provider<GalsatiaDatabase> database,
      Provider<ItineraryHolder> itineraryHolder, Provider<LastLoginStore> dataProvider,
      Provider<FirebaseManager> firebaseManager,
      Provider<SettingsPrefManager> settingsPrefManager,
      Provider<SharedPreferences> sharedPreferences,
      Provider<DefaultSharedPreferencesManager> defaultSharedPreferencesManager,
      Provider<MapFilePaths> observablesSource, Provider<MessagingApi> messagingApi,
      Provider<GalsatiaApiRequest> galsatiaApiRequest, Provider<AppIdentity> connectionProvider,
      Provider<ClockProvider> syncProvider,
      Provider<ReferenceHistoryService> referenceHistoryService,
      Provider<CarouselItineraryRepository> itineraryObservablesProvider) {
    return new GalsatiaRepositoryFactory(databaseHelper, database, itineraryHolder, dataProvider, firebaseManager, settingsPrefManager, sharedPreferences, defaultSharedPreferencesManager, observablesSource, messagingApi, galsatiaApiRequest, connectionProvider, syncProvider, referenceHistoryService, itineraryObservablesProvider);
  }

  /**
   * Builds a repository straight from resolved values, without using the held fields. Java binds
   * these arguments by position, not by name, so this order must match GalsatiaRepository's
   * constructor parameter for parameter.
   */
  public static GalsatiaRepository newInstance(AppDatabase databaseHelper,
      GalsatiaDatabase database, ItineraryHolder itineraryHolder, LastLoginStore dataProvider,
      FirebaseManager firebaseManager, SettingsPrefManager settingsPrefManager,
      SharedPreferences sharedPreferences, DefaultSharedPreferencesManager defaultSharedPreferencesManager,
      MapFilePaths observablesSource, MessagingApi messagingApi,
      GalsatiaApiRequest galsatiaApiRequest, AppIdentity connectionProvider,
      ClockProvider syncProvider, ReferenceHistoryService referenceHistoryService,
      CarouselItineraryRepository itineraryObservablesProvider) {
    // Passes every argument through unchanged, so nulls or other values supplied by a direct
    // caller reach the GalsatiaRepository constructor as given.
    return new GalsatiaRepository(databaseHelper, database, itineraryHolder, dataProvider, firebaseManager, settingsPrefManager, sharedPreferences, defaultSharedPreferencesManager, observablesSource, messagingApi, galsatiaApiRequest, connectionProvider, syncProvider, referenceHistoryService, itineraryObservablesProvider);
  }

  @Override
  public GalsatiaRepository get() {
    // All fifteen providers are asked on every call, left to right as Java evaluates arguments. If
    // one throws, the ones after it are never asked and no repository is returned. Whether two
    // repositories share, say, the same FirebaseManager depends on what that provider returns, not
    // on this method.
    return newInstance(databaseHelper.get(), database.get(), itineraryHolder.get(), dataProvider.get(), firebaseManager.get(), settingsPrefManager.get(), sharedPreferences.get(), defaultSharedPreferencesManager.get(), observablesSource.get(), messagingApi.get(), galsatiaApiRequest.get(), connectionProvider.get(), syncProvider.get(), referenceHistoryService.get(), itineraryObservablesProvider.get());
  }
}
