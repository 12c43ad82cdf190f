/*
 * Dagger factory that builds an OkHttpClient from an interceptor list through
 * NetworkModule.provideLongTimeoutClient. The list comes from an injected provider of the same
 * type that OkHttpInterceptorListFactory supplies.
 */
package app.di;

import java.util.ArrayList;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;

/**
 * Builds an OkHttpClient through provideLongTimeoutClient. It takes the same interceptor list type
 * as AltHttpClientFactory and differs from it only in that module call.
 */
public final class HttpClientFactory implements Factory<OkHttpClient> {
  public final NetworkModule module;

  public final Provider<ArrayList<okhttp3.Interceptor>> interceptorsProvider;

  public HttpClientFactory(NetworkModule module,
      Provider<ArrayList<okhttp3.Interceptor>> interceptorsProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
  }

  @Override
  public OkHttpClient get() {
    // The provider is consulted on every call, so each client is built from whatever list it
    // returns at that moment.
    return provideHttpClient(module, interceptorsProvider.get());
  }

  public static HttpClientFactory create(NetworkModule module,
      Provider<ArrayList<okhttp3.Interceptor>> interceptorsProvider) {
    return new HttpClientFactory(module, interceptorsProvider);
  }

  public static OkHttpClient provideHttpClient(NetworkModule instance,
      ArrayList<okhttp3.Interceptor> interceptors) {
    // A null client from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideLongTimeoutClient(interceptors));
  }
}
