/*
 * Dagger factory that supplies SharedPreferences by calling PreferencesModule.getAppPreferences
 * with a Context from its provider. get() resolves the Context and forwards it to the static
 * method, which also serves callers that already hold a Context.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DefaultSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final PreferencesModule module;

  public final Provider<Context> contextProvider;

  public DefaultSharedPreferencesFactory(PreferencesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideDefaultSharedPreferences(module, contextProvider.get());
  }

  public static DefaultSharedPreferencesFactory create(PreferencesModule module,
      Provider<Context> contextProvider) {
    return new DefaultSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideDefaultSharedPreferences(PreferencesModule instance,
      Context context) {
    // The module result is null-checked, and a null throws NullPointerException instead of
    // reaching an injection site.
    return Preconditions.checkNotNullFromProvides(instance.getAppPreferences(context));
  }
}
