/*
 * Injects members into FlightsActivity; the nested Builder, an AndroidInjector.Factory, creates
 * the injector from the activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity;

public interface FlightsActivitySubcomponent extends AndroidInjector<FlightsActivity> {
  interface Builder extends AndroidInjector.Factory<FlightsActivity> {
  }
}
