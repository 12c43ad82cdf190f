/*
 * Members-injection subcomponent for MainActivity; the nested Builder creates its injector from
 * the activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.home.view.MainActivity;

public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
  interface Builder extends AndroidInjector.Factory<MainActivity> {
  }
}
