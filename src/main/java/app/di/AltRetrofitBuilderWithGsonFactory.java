/*
 * Dagger factory that combines an OkHttpClient and a Gson into a Retrofit.Builder through
 * NetworkModule.provideGsonRetrofitBuilderAlt. Both inputs come from providers on each get() call,
 * while the static method accepts them ready-made.
 */
package app.di;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;

public final class AltRetrofitBuilderWithGsonFactory implements Factory<Retrofit.Builder> {
  public final NetworkModule module;

  public final Provider<OkHttpClient> httpClientProvider;

  public final Provider<Gson> gsonProvider;

  public AltRetrofitBuilderWithGsonFactory(NetworkModule module,
      Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Java evaluates arguments left to right, so the client provider is queried before the Gson
    // provider.
    return provideAltRetrofitBuilderWithGson(module, httpClientProvider.get(), gsonProvider.get());
  }

  public static AltRetrofitBuilderWithGsonFactory create(NetworkModule module,
      Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
    return new AltRetrofitBuilderWithGsonFactory(module, httpClientProvider, gsonProvider);
  }

  public static Retrofit.Builder provideAltRetrofitBuilderWithGson(NetworkModule instance,
      OkHttpClient httpClient, Gson gson) {
    // A null builder from the module raises NullPointerException here instead of being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideGsonRetrofitBuilderAlt(httpClient, gson));
  }
}
