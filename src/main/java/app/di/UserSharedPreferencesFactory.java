/*
 * Dagger factory that supplies SharedPreferences from PreferencesModule.getDevicePreferences using
 * a Context taken from its provider. get() resolves that Context and delegates to the static
 * method.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final PreferencesModule module;

  public final Provider<Context> contextProvider;

  public UserSharedPreferencesFactory(PreferencesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context provider and the module are called anew on every call.
    return provideUserSharedPreferences(module, contextProvider.get());
  }

  public static UserSharedPreferencesFactory create(PreferencesModule module,
      Provider<Context> contextProvider) {
    return new UserSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideUserSharedPreferences(PreferencesModule instance,
      Context context) {
    // A null from getDevicePreferences throws NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.getDevicePreferences(context));
  }
}
