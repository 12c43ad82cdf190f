/*
 * Dagger factory that turns an injected Retrofit.Builder into an OfflineMapRequest via
 * NetworkModule.provideOfflineMapRequest. get() resolves the builder and forwards it to the static
 * method, usable on its own with a ready builder.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapRequest;

public final class OfflineMapRequestFactory implements Factory<OfflineMapRequest> {
  public final NetworkModule module;

  public final Provider<retrofit2.Retrofit.Builder> builderProvider;

  public OfflineMapRequestFactory(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public OfflineMapRequest get() {
    // The builder provider is queried anew on every call, and no OfflineMapRequest is cached.
    return provideOfflineMapRequest(module, builderProvider.get());
  }

  public static OfflineMapRequestFactory create(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    return new OfflineMapRequestFactory(module, builderProvider);
  }

  public static OfflineMapRequest provideOfflineMapRequest(NetworkModule instance,
      retrofit2.Retrofit.Builder builder) {
    // A null from the module surfaces as NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideOfflineMapRequest(builder));
  }
}
