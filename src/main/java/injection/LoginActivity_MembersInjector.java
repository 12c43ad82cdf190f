/*
 * Assigns a given ViewModelFactory to a LoginActivity's viewModelInjectionFactory field, replacing
 * any earlier value.
 */
package injection;

import app.itinerary3.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.login.LoginViewModel;

public final class LoginActivity_MembersInjector {
  public static void injectViewModel(LoginActivity instance, ViewModelFactory<LoginViewModel> viewModel) {
    instance.viewModelInjectionFactory = viewModel;
  }
}
