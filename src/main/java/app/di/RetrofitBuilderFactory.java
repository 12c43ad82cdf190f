/*
 * Dagger factory that yields a Retrofit.Builder from an injected OkHttpClient through
 * NetworkModule.provideMoshiRetrofitBuilder. The client is fetched on each get() call.
 */
package app.di;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;

public final class RetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  public final NetworkModule module;

  public final Provider<OkHttpClient> httpClientProvider;

  public RetrofitBuilderFactory(NetworkModule module, Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Nothing is cached, so every call yields a builder from a fresh module call.
    return provideRetrofitBuilder(module, httpClientProvider.get());
  }

  public static RetrofitBuilderFactory create(NetworkModule module,
      Provider<OkHttpClient> httpClientProvider) {
    return new RetrofitBuilderFactory(module, httpClientProvider);
  }

  public static Retrofit.Builder provideRetrofitBuilder(NetworkModule instance,
      OkHttpClient httpClient) {
    // Unlike the Gson variants, only the client is passed to the module here; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMoshiRetrofitBuilder(httpClient));
  }
}
