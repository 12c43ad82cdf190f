/*
 * Dagger factory that builds a LoginApi by handing an injected Retrofit.Builder to
 * NetworkModule.provideLoginApi. get() fetches a builder on each call and delegates to the static
 * method, which rejects a null result with NullPointerException.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi;

public final class LoginApiFactory implements Factory<LoginApi> {
  public final NetworkModule module;

  public final Provider<retrofit2.Retrofit.Builder> builderProvider;

  public LoginApiFactory(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public LoginApi get() {
    return provideLoginApi(module, builderProvider.get());
  }

  public static LoginApiFactory create(NetworkModule module,
      Provider<retrofit2.Retrofit.Builder> builderProvider) {
    return new LoginApiFactory(module, builderProvider);
  }

  public static LoginApi provideLoginApi(NetworkModule instance,
      retrofit2.Retrofit.Builder builder) {
    return Preconditions.checkNotNullFromProvides(instance.provideLoginApi(builder));
  }
}
