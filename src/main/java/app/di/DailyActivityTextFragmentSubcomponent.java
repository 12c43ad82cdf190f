/*
 * Members-injection subcomponent for DailyActivityTextFragment; its Builder, an
 * AndroidInjector.Factory, creates the injector from a fragment instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityTextFragment;

public interface DailyActivityTextFragmentSubcomponent extends AndroidInjector<DailyActivityTextFragment
    > {
  interface Builder extends AndroidInjector.Factory<DailyActivityTextFragment> {
  }
}
