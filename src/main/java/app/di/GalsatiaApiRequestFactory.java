/*
 * Dagger binding that turns a Retrofit.Builder into a GalsatiaApiRequest through
 * NetworkModule.provideGalsatiaApiRequest. The builder is obtained at each get() call rather than
 * at construction, so constructing this factory only stores references.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;

/**
 * Builds a GalsatiaApiRequest from the injected Retrofit.Builder. The create method and the
 * constructor do the same thing, and the fields are set once.
 */
public final class GalsatiaApiRequestFactory implements Factory<GalsatiaApiRequest> {
  public final NetworkModule module;

  public final Provider<retrofit2.Retrofit.Builder> builderProvider;

  public GalsatiaApiRequestFactory(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public GalsatiaApiRequest get() {
    // Nothing is cached here; every call fetches a builder and runs the module method again.
    return provideGalsatiaApiRequest(module, builderProvider.get());
  }

  public static GalsatiaApiRequestFactory create(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    return new GalsatiaApiRequestFactory(module, builderProvider);
  }

  public static GalsatiaApiRequest provideGalsatiaApiRequest(NetworkModule instance,
      retrofit2.Retrofit.Builder builder) {
    // A null from the module becomes a NullPointerException rather than a null dependency.
    return Preconditions.checkNotNullFromProvides(instance.provideGalsatiaApiRequest(builder));
  }
}
