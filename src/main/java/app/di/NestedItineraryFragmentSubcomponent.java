/*
 * Members-injection subcomponent for NestedItineraryFragment, with a nested
 * AndroidInjector.Factory that builds the injector from the fragment.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.maps.view.mapdetail.NestedItineraryFragment;

public interface NestedItineraryFragmentSubcomponent extends AndroidInjector<NestedItineraryFragment
    > {
  interface Builder extends AndroidInjector.Factory<NestedItineraryFragment> {
  }
}
