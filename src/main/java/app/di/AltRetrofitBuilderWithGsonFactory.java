package app.di;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.http.HttpClient;
import app.provider.ValueProvider;

/**
 * Takes the same inputs as RetrofitBuilderWithGsonFactory but calls provideGsonRetrofitBuilderAlt
 * instead.
 */
public final class AltRetrofitBuilderWithGsonFactory implements InstanceFactory<Retrofit.Builder> {
  public final NetworkModule module;

  public final ValueProvider<HttpClient> httpClientProvider;

  public final ValueProvider<Gson> gsonProvider;

  public AltRetrofitBuilderWithGsonFactory(NetworkModule module,
      ValueProvider<HttpClient> httpClientProvider, ValueProvider<Gson> gsonProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Both providers are read on every call, client first, then Gson. Nothing is cached, so each
    // get() produces a builder straight from the module.
    return provideAltRetrofitBuilderWithGson(module, httpClientProvider.get(), gsonProvider.get());
  }

  public static AltRetrofitBuilderWithGsonFactory create(NetworkModule module,
      ValueProvider<HttpClient> httpClientProvider, ValueProvider<Gson> gsonProvider) {
    return new AltRetrofitBuilderWithGsonFactory(module, httpClientProvider, gsonProvider);
  }

  public static Retrofit.Builder provideAltRetrofitBuilderWithGson(NetworkModule instance,
      HttpClient httpClient, Gson gson) {
    return ProvisionChecks.requireNonNull(instance.provideGsonRetrofitBuilderAlt(httpClient, gson));
  }
}
