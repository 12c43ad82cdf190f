package app.di;

import java.util.ArrayList;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.http.HttpClient;
import app.provider.ValueProvider;

/**
 * Builds an HttpClient through provideLongTimeoutClient. It takes the same interceptor list type
 * as AltHttpClientFactory and differs from it only in that module call.
 */
public final class HttpClientFactory implements InstanceFactory<HttpClient> {
  public final NetworkModule module;

  public final ValueProvider<ArrayList<okhttp3.g_2>> interceptorsProvider;

  public HttpClientFactory(NetworkModule module,
      ValueProvider<ArrayList<okhttp3.g_2>> interceptorsProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
  }

  @Override
  public HttpClient get() {
    return provideHttpClient(module, interceptorsProvider.get());
  }

  public static HttpClientFactory create(NetworkModule module,
      ValueProvider<ArrayList<okhttp3.g_2>> interceptorsProvider) {
    return new HttpClientFactory(module, interceptorsProvider);
  }

  public static HttpClient provideHttpClient(NetworkModule instance,
      ArrayList<okhttp3.g_2> interceptors) {
    return ProvisionChecks.requireNonNull(instance.provideLongTimeoutClient(interceptors));
  }
}
