/*
 * Dagger factory that obtains the interceptor list by passing an injected Context to
 * NetworkModule.provideInterceptors. Because get() runs the module method each time, this class
 * keeps no list of its own between calls.
 */
package app.di;

import android.content.Context;

import java.util.ArrayList;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the okhttp3.Interceptor list that both HttpClientFactory and AltHttpClientFactory consume.
 */
public final class OkHttpInterceptorListFactory implements Factory<ArrayList<okhttp3.Interceptor>> {
  public final NetworkModule module;

  public final Provider<Context> contextProvider;

  public OkHttpInterceptorListFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ArrayList<okhttp3.Interceptor> get() {
    // The Context is fetched from its provider at call time, so the list is built only when first
    // requested.
    return provideOkHttpInterceptors(module, contextProvider.get());
  }

  public static OkHttpInterceptorListFactory create(NetworkModule module,
      Provider<Context> contextProvider) {
    return new OkHttpInterceptorListFactory(module, contextProvider);
  }

  public static ArrayList<okhttp3.Interceptor> provideOkHttpInterceptors(NetworkModule instance, Context context) {
    // The return type is ArrayList rather than List, so the module method must declare that
    // concrete type; a null return throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideInterceptors(context));
  }
}
