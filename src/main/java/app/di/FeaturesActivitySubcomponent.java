/*
 * Members-injection subcomponent for FeaturesActivity; the nested Builder creates its injector
 * from the activity instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity;

public interface FeaturesActivitySubcomponent extends AndroidInjector<FeaturesActivity> {
  interface Builder extends AndroidInjector.Factory<FeaturesActivity> {
  }
}
