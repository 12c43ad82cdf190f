/*
 * Members-injection subcomponent for FlightDetailsActivity, with a nested AndroidInjector.Factory
 * that builds the injector from the activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity;

public interface FlightDetailsActivitySubcomponent extends AndroidInjector<FlightDetailsActivity> {
  interface Builder extends AndroidInjector.Factory<FlightDetailsActivity> {
  }
}
