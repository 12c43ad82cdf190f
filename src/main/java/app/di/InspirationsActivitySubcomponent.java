/*
 * Members-injection subcomponent for InspirationsActivity; its nested Builder creates the injector
 * from an activity instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity;

public interface InspirationsActivitySubcomponent extends AndroidInjector<InspirationsActivity> {
  interface Builder extends AndroidInjector.Factory<InspirationsActivity> {
  }
}
