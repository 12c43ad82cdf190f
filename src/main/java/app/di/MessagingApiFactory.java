package app.di;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.provider.ValueProvider;

import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi;

/**
 * Builds a MessagingApi from the injected Retrofit.Builder. The static method lets callers reach
 * the module directly, without creating a factory instance.
 */
public final class MessagingApiFactory implements InstanceFactory<MessagingApi> {
  public final NetworkModule module;

  public final ValueProvider<retrofit2.Retrofit.Builder> builderProvider;

  public MessagingApiFactory(NetworkModule module,
      ValueProvider<retrofit2.Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public MessagingApi get() {
    return provideMessagingApi(module, builderProvider.get());
  }

  public static MessagingApiFactory create(NetworkModule module,
      ValueProvider<retrofit2.Retrofit.Builder> builderProvider) {
    return new MessagingApiFactory(module, builderProvider);
  }

  public static MessagingApi provideMessagingApi(NetworkModule instance,
      retrofit2.Retrofit.Builder builder) {
    return ProvisionChecks.requireNonNull(instance.provideMessagingApi(builder));
  }
}
