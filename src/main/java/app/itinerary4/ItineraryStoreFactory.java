/*
 * Supplies ItineraryRefResolver objects from seven held providers. The constructor or create
 * stores the providers, and get() resolves them and hands the values to newInstance, which calls
 * the resolver constructor in the same order.
 */
package app.itinerary4;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.rx.observables.InspirationManager;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

import app.background.LastLoginStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Produces ItineraryRefResolver objects, a new one per get() call. Its parameter order begins with
 * LastLoginStore, ItineraryHolder and LocalBroadcastManager, not the database pair that leads the other
 * factories here. Follow ItineraryRefResolver's constructor, not the sibling factories, when
 * changing it.
 */
public final class ItineraryStoreFactory implements Factory<ItineraryRefResolver> {
  public final Provider<LastLoginStore> dataProvider;

  public final Provider<ItineraryHolder> itineraryHolder;

  /**
   * Supplies the LocalBroadcastManager that fills the third slot, ahead of the two database
   * providers.
   */
  public final Provider<LocalBroadcastManager> itinerarySource;

  public final Provider<AppDatabase> databaseHelper;

  public final Provider<GalsatiaDatabase> database;

  public final Provider<ItineraryObservables> itineraryObservables;

  public final Provider<InspirationManager> observablesSource;

  /**
   * Stores the providers without calling or null-checking them; a null provider only fails when
   * get() dereferences it.
   */
  public ItineraryStoreFactory(Provider<LastLoginStore> dataProvider,
      Provider<ItineraryHolder> itineraryHolder, Provider<LocalBroadcastManager> itinerarySource,
      Provider<AppDatabase> databaseHelper, Provider<GalsatiaDatabase> database,
      Provider<ItineraryObservables> itineraryObservables,
      Provider<InspirationManager> observablesSource) {
    this.dataProvider = dataProvider;
    this.itineraryHolder = itineraryHolder;
    this.itinerarySource = itinerarySource;
    this.databaseHelper = databaseHelper;
    this.database = database;
    this.itineraryObservables = itineraryObservables;
    this.observablesSource = observablesSource;
  }

  /**
   * Forwards to the constructor. Each parameter has a different Provider type, so swapping two of
   * them fails to compile instead of failing at runtime.
   */
  public static ItineraryStoreFactory create(Provider<LastLoginStore> dataProvider,
      Provider<ItineraryHolder> itineraryHolder, Provider<LocalBroadcastManager> itinerarySource,
      Provider<AppDatabase> databaseHelper, Provider<GalsatiaDatabase> database,
      Provider<ItineraryObservables> itineraryObservables,
      Provider<InspirationManager> observablesSource) {
    return new ItineraryStoreFactory(dataProvider, itineraryHolder, itinerarySource, databaseHelper, database, itineraryObservables, observablesSource);
  }

  /**
   * Needs no providers, so code that already holds resolved values can build a resolver directly.
   * Every argument goes to the constructor by position, unchanged.
   */
  public static ItineraryRefResolver newInstance(LastLoginStore dataProvider,
      ItineraryHolder itineraryHolder, LocalBroadcastManager itinerarySource,
      AppDatabase databaseHelper, GalsatiaDatabase database,
      ItineraryObservables itineraryObservables, InspirationManager observablesSource) {
    return new ItineraryRefResolver(dataProvider, itineraryHolder, itinerarySource, databaseHelper, database, itineraryObservables, observablesSource);
  }

  @Override
  public ItineraryRefResolver get() {
    // Asks all seven providers on each call, left to right. A provider that throws stops the build
    // before the later ones run, and any sharing between resolvers comes from the providers
    // themselves.
    return newInstance(dataProvider.get(), itineraryHolder.get(), itinerarySource.get(), databaseHelper.get(), database.get(), itineraryObservables.get(), observablesSource.get());
  }
}
