package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.provider.ValueProvider;

/**
 * Supplies SharedPreferences through PreferencesModule.getDefaultPreferences. It shares its type
 * with the other preference factories, which differ only in the module method they call.
 */
public final class SecureSharedPreferencesFactory implements InstanceFactory<SharedPreferences> {
  public final PreferencesModule module;

  public final ValueProvider<Context> contextProvider;

  public SecureSharedPreferencesFactory(PreferencesModule module,
      ValueProvider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSecureSharedPreferences(module, contextProvider.get());
  }

  public static SecureSharedPreferencesFactory create(PreferencesModule module,
      ValueProvider<Context> contextProvider) {
    return new SecureSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideSecureSharedPreferences(PreferencesModule instance,
      Context context) {
    return ProvisionChecks.requireNonNull(instance.getDefaultPreferences(context));
  }
}
