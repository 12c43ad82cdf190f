package app.di;

import com.google.gson.Gson;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;

/**
 * Supplies the base Gson from NetworkModule.provideGson. It takes no dependencies, and it keeps no
 * cached instance between get() calls.
 */
public final class GsonFactory implements InstanceFactory<Gson> {
  public final NetworkModule module;

  public GsonFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static GsonFactory create(NetworkModule module) {
    return new GsonFactory(module);
  }

  public static Gson provideGson(NetworkModule instance) {
    return ProvisionChecks.requireNonNull(instance.provideGson());
  }
}
