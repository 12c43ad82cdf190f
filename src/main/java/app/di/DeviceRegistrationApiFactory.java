/*
 * Dagger factory that asks NetworkModule.provideDeviceRegistrationApi to build a
 * DeviceRegistrationApi from an injected Retrofit.Builder. Each get() call fetches a builder and
 * calls the module again, so this class holds no instance between calls.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi;

public final class DeviceRegistrationApiFactory implements Factory<DeviceRegistrationApi> {
  public final NetworkModule module;

  public final Provider<retrofit2.Retrofit.Builder> builderProvider;

  public DeviceRegistrationApiFactory(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public DeviceRegistrationApi get() {
    return provideDeviceRegistrationApi(module, builderProvider.get());
  }

  public static DeviceRegistrationApiFactory create(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    return new DeviceRegistrationApiFactory(module, builderProvider);
  }

  public static DeviceRegistrationApi provideDeviceRegistrationApi(NetworkModule instance,
      retrofit2.Retrofit.Builder builder) {
    // The static form takes a builder directly; a null result from the module raises
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceRegistrationApi(builder));
  }
}
