/*
 * Dagger factory that produces a MessagingApi by passing an injected Retrofit.Builder to
 * NetworkModule.provideMessagingApi. The builder is pulled at call time, not when the factory is
 * constructed.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi;

public final class MessagingApiFactory implements Factory<MessagingApi> {
  public final NetworkModule module;

  public final Provider<retrofit2.Retrofit.Builder> builderProvider;

  public MessagingApiFactory(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public MessagingApi get() {
    // Each call asks for a builder and invokes the module again; no MessagingApi is kept here.
    return provideMessagingApi(module, builderProvider.get());
  }

  public static MessagingApiFactory create(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    return new MessagingApiFactory(module, builderProvider);
  }

  public static MessagingApi provideMessagingApi(NetworkModule instance,
      retrofit2.Retrofit.Builder builder) {
    // NullPointerException is thrown if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideMessagingApi(builder));
  }
}
