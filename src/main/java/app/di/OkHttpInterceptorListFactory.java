package app.di;

import android.content.Context;

import java.util.ArrayList;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.provider.ValueProvider;

/**
 * Supplies the okhttp3.g_2 list that both HttpClientFactory and AltHttpClientFactory consume.
 */
public final class OkHttpInterceptorListFactory implements InstanceFactory<ArrayList<okhttp3.g_2>> {
  public final NetworkModule module;

  public final ValueProvider<Context> contextProvider;

  public OkHttpInterceptorListFactory(NetworkModule module, ValueProvider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ArrayList<okhttp3.g_2> get() {
    // The result is a mutable ArrayList. If the module hands back one shared list, a change made
    // through one client's list reaches the other.
    return provideOkHttpInterceptors(module, contextProvider.get());
  }

  public static OkHttpInterceptorListFactory create(NetworkModule module,
      ValueProvider<Context> contextProvider) {
    return new OkHttpInterceptorListFactory(module, contextProvider);
  }

  public static ArrayList<okhttp3.g_2> provideOkHttpInterceptors(NetworkModule instance, Context context) {
    return ProvisionChecks.requireNonNull(instance.provideInterceptors(context));
  }
}
