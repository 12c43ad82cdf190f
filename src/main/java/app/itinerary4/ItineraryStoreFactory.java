package app.itinerary4;

import q9.c_2;

import ra.a_2;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.rx.observables.InspirationManager;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

import app.background.LastLoginStore;
import d1.ItinerarySource;

/**
 * Produces ItineraryRefResolver objects, a new one per get() call. Its parameter order begins with
 * LastLoginStore, ItineraryHolder and ItinerarySource, not the database pair that leads the other
 * factories here. Follow ItineraryRefResolver's constructor, not the sibling factories, when
 * changing it.
 */
public final class ItineraryStoreFactory implements c_2<ItineraryRefResolver> {
  public final a_2<LastLoginStore> dataProvider;

  public final a_2<ItineraryHolder> itineraryHolder;

  public final a_2<ItinerarySource> itinerarySource;

  public final a_2<AppDatabase> databaseHelper;

  public final a_2<GalsatiaDatabase> database;

  public final a_2<ItineraryObservables> itineraryObservables;

  public final a_2<InspirationManager> observablesSource;

  public ItineraryStoreFactory(a_2<LastLoginStore> dataProvider,
      a_2<ItineraryHolder> itineraryHolder, a_2<ItinerarySource> itinerarySource,
      a_2<AppDatabase> databaseHelper, a_2<GalsatiaDatabase> database,
      a_2<ItineraryObservables> itineraryObservables,
      a_2<InspirationManager> observablesSource) {
    this.dataProvider = dataProvider;
    this.itineraryHolder = itineraryHolder;
    this.itinerarySource = itinerarySource;
    this.databaseHelper = databaseHelper;
    this.database = database;
    this.itineraryObservables = itineraryObservables;
    this.observablesSource = observablesSource;
  }

  public static ItineraryStoreFactory create(a_2<LastLoginStore> dataProvider,
      a_2<ItineraryHolder> itineraryHolder, a_2<ItinerarySource> itinerarySource,
      a_2<AppDatabase> databaseHelper, a_2<GalsatiaDatabase> database,
      a_2<ItineraryObservables> itineraryObservables,
      a_2<InspirationManager> observablesSource) {
    return new ItineraryStoreFactory(dataProvider, itineraryHolder, itinerarySource, databaseHelper, database, itineraryObservables, observablesSource);
  }

  /**
   * Arguments are passed by position, so this sequence must match ItineraryRefResolver's
   * constructor exactly.
   */
  public static ItineraryRefResolver newInstance(LastLoginStore dataProvider,
      ItineraryHolder itineraryHolder, ItinerarySource itinerarySource,
      AppDatabase databaseHelper, GalsatiaDatabase database,
      ItineraryObservables itineraryObservables, InspirationManager observablesSource) {
    return new ItineraryRefResolver(dataProvider, itineraryHolder, itinerarySource, databaseHelper, database, itineraryObservables, observablesSource);
  }

  @Override
  public ItineraryRefResolver get() {
    // Dependencies resolve left to right, starting with dataProvider. A null field throws a
    // NullPointerException here, not at construction.
    return newInstance(dataProvider.get(), itineraryHolder.get(), itinerarySource.get(), databaseHelper.get(), database.get(), itineraryObservables.get(), observablesSource.get());
  }
}
