package app.di;

import com.google.gson.Gson;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.provider.ValueProvider;

/**
 * Wraps a Gson taken from another binding through provideNullSerializingGson.
 */
public final class DecoratedGsonFactory implements InstanceFactory<Gson> {
  public final NetworkModule module;

  public final ValueProvider<Gson> gsonProvider;

  public DecoratedGsonFactory(NetworkModule module, ValueProvider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Gson get() {
    // gsonProvider must not resolve back to this factory. If it did, get() would call itself until
    // the stack overflows.
    return provideDecoratedGson(module, gsonProvider.get());
  }

  public static DecoratedGsonFactory create(NetworkModule module, ValueProvider<Gson> gsonProvider) {
    return new DecoratedGsonFactory(module, gsonProvider);
  }

  public static Gson provideDecoratedGson(NetworkModule instance, Gson gson) {
    return ProvisionChecks.requireNonNull(instance.provideNullSerializingGson(gson));
  }
}
