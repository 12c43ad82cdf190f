package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.provider.ValueProvider;

/**
 * Supplies SharedPreferences through PreferencesModule.getDevicePreferences. Binding the wrong
 * preference factory compiles fine, because all three return the same SharedPreferences type.
 */
public final class UserSharedPreferencesFactory implements InstanceFactory<SharedPreferences> {
  public final PreferencesModule module;

  public final ValueProvider<Context> contextProvider;

  public UserSharedPreferencesFactory(PreferencesModule module,
      ValueProvider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideUserSharedPreferences(module, contextProvider.get());
  }

  public static UserSharedPreferencesFactory create(PreferencesModule module,
      ValueProvider<Context> contextProvider) {
    return new UserSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideUserSharedPreferences(PreferencesModule instance,
      Context context) {
    return ProvisionChecks.requireNonNull(instance.getDevicePreferences(context));
  }
}
