/*
 * Dagger factory that turns an interceptor list into an OkHttpClient by passing it to
 * NetworkModule.provideShortTimeoutClient. get() takes the list from its provider and hands it to
 * the static provideAltHttpClient, which callers holding a ready list can also use directly.
 */
package app.di;

import java.util.ArrayList;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;

/**
 * Builds an OkHttpClient through provideShortTimeoutClient. It is the counterpart of
 * HttpClientFactory and takes the same interceptor list; only the module call differs.
 */
public final class AltHttpClientFactory implements Factory<OkHttpClient> {
  public final NetworkModule module;

  public final Provider<ArrayList<okhttp3.Interceptor>> interceptorsProvider;

  public AltHttpClientFactory(NetworkModule module,
      Provider<ArrayList<okhttp3.Interceptor>> interceptorsProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
  }

  @Override
  public OkHttpClient get() {
    // The provider is asked again on every call, and this class keeps no client between calls.
    return provideAltHttpClient(module, interceptorsProvider.get());
  }

  public static AltHttpClientFactory create(NetworkModule module,
      Provider<ArrayList<okhttp3.Interceptor>> interceptorsProvider) {
    return new AltHttpClientFactory(module, interceptorsProvider);
  }

  public static OkHttpClient provideAltHttpClient(NetworkModule instance,
      ArrayList<okhttp3.Interceptor> interceptors) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null client never reaches a caller.
    return Preconditions.checkNotNullFromProvides(instance.provideShortTimeoutClient(interceptors));
  }
}
