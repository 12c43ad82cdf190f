/*
 * Dagger factory that derives a Gson from an injected one by passing it through
 * NetworkModule.provideNullSerializingGson. get() fetches the base Gson on each call.
 */
package app.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DecoratedGsonFactory implements Factory<Gson> {
  public final NetworkModule module;

  public final Provider<Gson> gsonProvider;

  public DecoratedGsonFactory(NetworkModule module, Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Gson get() {
    return provideDecoratedGson(module, gsonProvider.get());
  }

  public static DecoratedGsonFactory create(NetworkModule module, Provider<Gson> gsonProvider) {
    return new DecoratedGsonFactory(module, gsonProvider);
  }

  public static Gson provideDecoratedGson(NetworkModule instance, Gson gson) {
    // Fails with NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideNullSerializingGson(gson));
  }
}
