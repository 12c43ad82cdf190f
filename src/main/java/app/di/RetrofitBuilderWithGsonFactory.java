package app.di;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.http.HttpClient;
import app.provider.ValueProvider;

/**
 * Builds a Retrofit.Builder from an HTTP client and a Gson through provideGsonRetrofitBuilder.
 */
public final class RetrofitBuilderWithGsonFactory implements InstanceFactory<Retrofit.Builder> {
  public final NetworkModule module;

  public final ValueProvider<HttpClient> httpClientProvider;

  public final ValueProvider<Gson> gsonProvider;

  public RetrofitBuilderWithGsonFactory(NetworkModule module,
      ValueProvider<HttpClient> httpClientProvider, ValueProvider<Gson> gsonProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // The HTTP client is taken from its provider before the Gson, as Java evaluates arguments left
    // to right. Both providers are queried again on every call.
    return provideRetrofitBuilderWithGson(module, httpClientProvider.get(), gsonProvider.get());
  }

  public static RetrofitBuilderWithGsonFactory create(NetworkModule module,
      ValueProvider<HttpClient> httpClientProvider, ValueProvider<Gson> gsonProvider) {
    return new RetrofitBuilderWithGsonFactory(module, httpClientProvider, gsonProvider);
  }

  public static Retrofit.Builder provideRetrofitBuilderWithGson(NetworkModule instance,
      HttpClient httpClient, Gson gson) {
    return ProvisionChecks.requireNonNull(instance.provideGsonRetrofitBuilder(httpClient, gson));
  }
}
