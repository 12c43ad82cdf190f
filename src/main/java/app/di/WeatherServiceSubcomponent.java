/*
 * Members-injection subcomponent for WeatherService; its Builder creates the injector from the
 * service.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.weather.service.WeatherService;

public interface WeatherServiceSubcomponent extends AndroidInjector<WeatherService> {
  interface Builder extends AndroidInjector.Factory<WeatherService> {
  }
}
