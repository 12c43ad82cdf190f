/*
 * Members-injection subcomponent for FlightDetailsFragment; the nested Builder creates its
 * injector from a fragment instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsFragment;

public interface FlightDetailsFragmentSubcomponent extends AndroidInjector<FlightDetailsFragment> {
  interface Builder extends AndroidInjector.Factory<FlightDetailsFragment> {
  }
}
