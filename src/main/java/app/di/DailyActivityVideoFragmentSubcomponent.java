/*
 * Members-injection subcomponent for DailyActivityVideoFragment; the nested Builder factory
 * creates its injector from the fragment instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityVideoFragment;

public interface DailyActivityVideoFragmentSubcomponent extends AndroidInjector<DailyActivityVideoFragment
    > {
  interface Builder extends AndroidInjector.Factory<DailyActivityVideoFragment> {
  }
}
