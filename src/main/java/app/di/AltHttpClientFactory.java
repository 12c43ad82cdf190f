package app.di;

import java.util.ArrayList;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.http.HttpClient;
import app.provider.ValueProvider;

/**
 * Builds an HttpClient through provideShortTimeoutClient. It is the counterpart of
 * HttpClientFactory and takes the same interceptor list; only the module call differs.
 */
public final class AltHttpClientFactory implements InstanceFactory<HttpClient> {
  public final NetworkModule module;

  public final ValueProvider<ArrayList<okhttp3.g_2>> interceptorsProvider;

  public AltHttpClientFactory(NetworkModule module,
      ValueProvider<ArrayList<okhttp3.g_2>> interceptorsProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
  }

  @Override
  public HttpClient get() {
    return provideAltHttpClient(module, interceptorsProvider.get());
  }

  public static AltHttpClientFactory create(NetworkModule module,
      ValueProvider<ArrayList<okhttp3.g_2>> interceptorsProvider) {
    return new AltHttpClientFactory(module, interceptorsProvider);
  }

  public static HttpClient provideAltHttpClient(NetworkModule instance,
      ArrayList<okhttp3.g_2> interceptors) {
    return ProvisionChecks.requireNonNull(instance.provideShortTimeoutClient(interceptors));
  }
}
