package injection;

import q9.c_2;

import app.itinerary3.SchedulerPair;

import galsatia.pgs.com.galsatia.components.repository.LoginManager;
import galsatia.pgs.com.galsatia.features.login.LoginViewModel;

public final class LoginViewModelFactory implements c_2<LoginViewModel> {
  public final ra.a_2<SchedulerPair> schedulersProvider;
  public final ra.a_2<LoginManager> loginManagerProvider;

  public LoginViewModelFactory(ra.a_2<SchedulerPair> schedulersProvider, ra.a_2<LoginManager> loginManagerProvider) {
    this.schedulersProvider = schedulersProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  public static LoginViewModelFactory create(ra.a_2<SchedulerPair> schedulersProvider, ra.a_2<LoginManager> loginManagerProvider) {
    return new LoginViewModelFactory(schedulersProvider, loginManagerProvider);
  }

  /**
   * Builds straight from already resolved values, so callers can skip the providers.
   */
  public static LoginViewModel newInstance(SchedulerPair schedulers, LoginManager loginManager) {
    return new LoginViewModel(schedulers, loginManager);
  }

  @Override
  public LoginViewModel get() {
    // Each call fetches both dependencies afresh and builds a new LoginViewModel; nothing here
    // caches the instance.
    return newInstance(schedulersProvider.get(), loginManagerProvider.get());
  }
}
