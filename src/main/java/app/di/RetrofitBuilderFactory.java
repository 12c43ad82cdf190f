package app.di;

import retrofit2.Retrofit;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.http.HttpClient;
import app.provider.ValueProvider;

/**
 * Builds a Retrofit.Builder from the HTTP client alone. Unlike the two Gson builder factories, it
 * never receives a Gson instance.
 */
public final class RetrofitBuilderFactory implements InstanceFactory<Retrofit.Builder> {
  public final NetworkModule module;

  public final ValueProvider<HttpClient> httpClientProvider;

  public RetrofitBuilderFactory(NetworkModule module, ValueProvider<HttpClient> httpClientProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Retrofit.Builder get() {
    return provideRetrofitBuilder(module, httpClientProvider.get());
  }

  public static RetrofitBuilderFactory create(NetworkModule module,
      ValueProvider<HttpClient> httpClientProvider) {
    return new RetrofitBuilderFactory(module, httpClientProvider);
  }

  public static Retrofit.Builder provideRetrofitBuilder(NetworkModule instance,
      HttpClient httpClient) {
    // This calls provideMoshiRetrofitBuilder. Switching the module method here changes the builder
    // for every API bound to this factory.
    return ProvisionChecks.requireNonNull(instance.provideMoshiRetrofitBuilder(httpClient));
  }
}
