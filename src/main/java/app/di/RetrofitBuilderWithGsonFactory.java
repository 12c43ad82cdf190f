/*
 * Dagger factory that combines an OkHttpClient and a Gson into a Retrofit.Builder via
 * NetworkModule.provideGsonRetrofitBuilder. It mirrors AltRetrofitBuilderWithGsonFactory except
 * for the module method it calls.
 */
package app.di;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;

public final class RetrofitBuilderWithGsonFactory implements Factory<Retrofit.Builder> {
  public final NetworkModule module;

  public final Provider<OkHttpClient> httpClientProvider;

  public final Provider<Gson> gsonProvider;

  public RetrofitBuilderWithGsonFactory(NetworkModule module,
      Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Arguments are evaluated left to right, so the client is obtained before the Gson; both
    // providers are asked on every call.
    return provideRetrofitBuilderWithGson(module, httpClientProvider.get(), gsonProvider.get());
  }

  public static RetrofitBuilderWithGsonFactory create(NetworkModule module,
      Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
    return new RetrofitBuilderWithGsonFactory(module, httpClientProvider, gsonProvider);
  }

  public static Retrofit.Builder provideRetrofitBuilderWithGson(NetworkModule instance,
      OkHttpClient httpClient, Gson gson) {
    // The static form lets a caller pass ready values; a null builder from the module raises
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideGsonRetrofitBuilder(httpClient, gson));
  }
}
