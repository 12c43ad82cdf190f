/*
 * Members-injection subcomponent for LoginActivity; its Builder creates the injector from the
 * activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.login.LoginActivity;

public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
  interface Builder extends AndroidInjector.Factory<LoginActivity> {
  }
}
