/*
 * Dagger factory that supplies SharedPreferences by calling
 * PreferencesModule.getDefaultPreferences with an injected Context. get() resolves the Context
 * each time and forwards it to the static method.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SecureSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final PreferencesModule module;

  public final Provider<Context> contextProvider;

  public SecureSharedPreferencesFactory(PreferencesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // No SharedPreferences instance is held here; each call goes back to the module.
    return provideSecureSharedPreferences(module, contextProvider.get());
  }

  public static SecureSharedPreferencesFactory create(PreferencesModule module,
      Provider<Context> contextProvider) {
    return new SecureSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideSecureSharedPreferences(PreferencesModule instance,
      Context context) {
    // This calls getDefaultPreferences, not getAppPreferences or getDevicePreferences as the other
    // preference factories do; a null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.getDefaultPreferences(context));
  }
}
