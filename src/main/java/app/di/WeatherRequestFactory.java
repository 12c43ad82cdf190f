package app.di;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.provider.ValueProvider;

import galsatia.pgs.com.galsatia.components.network.retrofit.WeatherRequest;

/**
 * Builds a WeatherRequest from the injected Retrofit.Builder. Which HTTP client and converter the
 * builder carries depends on the provider bound at create.
 */
public final class WeatherRequestFactory implements InstanceFactory<WeatherRequest> {
  public final NetworkModule module;

  public final ValueProvider<retrofit2.Retrofit.Builder> builderProvider;

  public WeatherRequestFactory(NetworkModule module,
      ValueProvider<retrofit2.Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public WeatherRequest get() {
    return provideWeatherRequest(module, builderProvider.get());
  }

  public static WeatherRequestFactory create(NetworkModule module,
      ValueProvider<retrofit2.Retrofit.Builder> builderProvider) {
    return new WeatherRequestFactory(module, builderProvider);
  }

  public static WeatherRequest provideWeatherRequest(NetworkModule instance,
      retrofit2.Retrofit.Builder builder) {
    return ProvisionChecks.requireNonNull(instance.provideWeatherRequest(builder));
  }
}
