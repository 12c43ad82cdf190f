/*
 * Injects members into DailyFragment; the nested Builder creates the injector from that fragment.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.daily.view.DailyFragment;

public interface DailyFragmentSubcomponent extends AndroidInjector<DailyFragment> {
  interface Builder extends AndroidInjector.Factory<DailyFragment> {
  }
}
