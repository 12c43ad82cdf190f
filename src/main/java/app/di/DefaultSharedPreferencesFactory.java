package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import app.binding.InstanceFactory;
import app.binding.ProvisionChecks;
import app.provider.ValueProvider;

/**
 * Supplies SharedPreferences through PreferencesModule.getAppPreferences. It shares its return
 * type with the other two preference factories, so the binding decides which one a consumer
 * receives.
 */
public final class DefaultSharedPreferencesFactory implements InstanceFactory<SharedPreferences> {
  public final PreferencesModule module;

  public final ValueProvider<Context> contextProvider;

  public DefaultSharedPreferencesFactory(PreferencesModule module,
      ValueProvider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideDefaultSharedPreferences(module, contextProvider.get());
  }

  public static DefaultSharedPreferencesFactory create(PreferencesModule module,
      ValueProvider<Context> contextProvider) {
    return new DefaultSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideDefaultSharedPreferences(PreferencesModule instance,
      Context context) {
    return ProvisionChecks.requireNonNull(instance.getAppPreferences(context));
  }
}
