/*
 * Dagger factory that builds a WeatherRequest by passing an injected Retrofit.Builder to
 * NetworkModule.provideWeatherRequest. The builder is fetched when get() runs, not at
 * construction.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.network.retrofit.WeatherRequest;

public final class WeatherRequestFactory implements Factory<WeatherRequest> {
  public final NetworkModule module;

  public final Provider<retrofit2.Retrofit.Builder> builderProvider;

  public WeatherRequestFactory(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public WeatherRequest get() {
    // Each call fetches a builder and calls the module again; no WeatherRequest is kept here.
    return provideWeatherRequest(module, builderProvider.get());
  }

  public static WeatherRequestFactory create(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    return new WeatherRequestFactory(module, builderProvider);
  }

  public static WeatherRequest provideWeatherRequest(NetworkModule instance,
      retrofit2.Retrofit.Builder builder) {
    // The static form takes a builder directly; a null from the module throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideWeatherRequest(builder));
  }
}
