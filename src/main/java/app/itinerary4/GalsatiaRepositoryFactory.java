package app.itinerary4;

import android.content.SharedPreferences;

import app.itinerary3.AppIdentity;
import app.itinerary3.ClockProvider;
import app.background.LastLoginStore;
import app.storage.MapFilePaths;

import q9.c_2;

import ra.a_2;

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
public final class GalsatiaRepositoryFactory implements c_2<GalsatiaRepository> {
  public final a_2<AppDatabase> databaseHelper;

  public final a_2<GalsatiaDatabase> database;

  public final a_2<ItineraryHolder> itineraryHolder;

  public final a_2<LastLoginStore> dataProvider;

  public final a_2<FirebaseManager> firebaseManager;

  public final a_2<SettingsPrefManager> settingsPrefManager;

  public final a_2<SharedPreferences> sharedPreferences;

  public final a_2<DefaultSharedPreferencesManager> defaultSharedPreferencesManager;

  public final a_2<MapFilePaths> observablesSource;

  public final a_2<MessagingApi> messagingApi;

  public final a_2<GalsatiaApiRequest> galsatiaApiRequest;

  public final a_2<AppIdentity> connectionProvider;

  public final a_2<ClockProvider> syncProvider;

  public final a_2<ReferenceHistoryService> referenceHistoryService;

  public final a_2<CarouselItineraryRepository> itineraryObservablesProvider;

  /**
   * Stores the arguments exactly as given, with no null check. A null slips through here and only
   * shows up as a NullPointerException when get() calls get() on that field.
   */
  public GalsatiaRepositoryFactory(a_2<AppDatabase> databaseHelper,
      a_2<GalsatiaDatabase> database, a_2<ItineraryHolder> itineraryHolder,
      a_2<LastLoginStore> dataProvider, a_2<FirebaseManager> firebaseManager,
      a_2<SettingsPrefManager> settingsPrefManager,
      a_2<SharedPreferences> sharedPreferences,
      a_2<DefaultSharedPreferencesManager> defaultSharedPreferencesManager,
      a_2<MapFilePaths> observablesSource, a_2<MessagingApi> messagingApi,
      a_2<GalsatiaApiRequest> galsatiaApiRequest, a_2<AppIdentity> connectionProvider,
      a_2<ClockProvider> syncProvider, a_2<ReferenceHistoryService> referenceHistoryService,
      a_2<CarouselItineraryRepository> itineraryObservablesProvider) {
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
   * Same as calling the constructor. The parameter order matches the fields and the constructor,
   * so both must be changed together.
   */
  public static GalsatiaRepositoryFactory create(
      a_2<AppDatabase> databaseHelper, a_2<GalsatiaDatabase> database,
      a_2<ItineraryHolder> itineraryHolder, a_2<LastLoginStore> dataProvider,
      a_2<FirebaseManager> firebaseManager,
      a_2<SettingsPrefManager> settingsPrefManager,
      a_2<SharedPreferences> sharedPreferences,
      a_2<DefaultSharedPreferencesManager> defaultSharedPreferencesManager,
      a_2<MapFilePaths> observablesSource, a_2<MessagingApi> messagingApi,
      a_2<GalsatiaApiRequest> galsatiaApiRequest, a_2<AppIdentity> connectionProvider,
      a_2<ClockProvider> syncProvider,
      a_2<ReferenceHistoryService> referenceHistoryService,
      a_2<CarouselItineraryRepository> itineraryObservablesProvider) {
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
    return new GalsatiaRepository(databaseHelper, database, itineraryHolder, dataProvider, firebaseManager, settingsPrefManager, sharedPreferences, defaultSharedPreferencesManager, observablesSource, messagingApi, galsatiaApiRequest, connectionProvider, syncProvider, referenceHistoryService, itineraryObservablesProvider);
  }

  @Override
  public GalsatiaRepository get() {
    // Java evaluates these arguments left to right. databaseHelper is resolved first and
    // itineraryObservablesProvider last, so reordering the list changes the order in which
    // dependencies are obtained.
    return newInstance(databaseHelper.get(), database.get(), itineraryHolder.get(), dataProvider.get(), firebaseManager.get(), settingsPrefManager.get(), sharedPreferences.get(), defaultSharedPreferencesManager.get(), observablesSource.get(), messagingApi.get(), galsatiaApiRequest.get(), connectionProvider.get(), syncProvider.get(), referenceHistoryService.get(), itineraryObservablesProvider.get());
  }
}
