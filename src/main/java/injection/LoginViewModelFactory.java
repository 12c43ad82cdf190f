/*
 * Builds LoginViewModel instances for Dagger: each get call pulls a SchedulerPair and a
 * LoginManager from the stored providers and passes them to newInstance. create wraps providers;
 * newInstance builds directly from ready values.
 */
package injection;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.itinerary3.SchedulerPair;

import galsatia.pgs.com.galsatia.components.repository.LoginManager;
import galsatia.pgs.com.galsatia.features.login.LoginViewModel;

public final class LoginViewModelFactory implements Factory<LoginViewModel> {
  public final Provider<SchedulerPair> schedulersProvider;
  public final Provider<LoginManager> loginManagerProvider;

  public LoginViewModelFactory(Provider<SchedulerPair> schedulersProvider, Provider<LoginManager> loginManagerProvider) {
    this.schedulersProvider = schedulersProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  public static LoginViewModelFactory create(Provider<SchedulerPair> schedulersProvider, Provider<LoginManager> loginManagerProvider) {
    return new LoginViewModelFactory(schedulersProvider, loginManagerProvider);
  }

  public static LoginViewModel newInstance(SchedulerPair schedulers, LoginManager loginManager) {
    return new LoginViewModel(schedulers, loginManager);
  }

  @Override
  public LoginViewModel get() {
    // Java evaluates arguments left to right, so the schedulers are fetched before the login
    // manager; whether each call returns a shared or new object depends on the provider.
    return newInstance(schedulersProvider.get(), loginManagerProvider.get());
  }
}
