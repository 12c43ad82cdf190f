/*
 * Members-injection subcomponent for RemoveTokensJobIntentService; its nested Builder creates the
 * injector from the service instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.services.RemoveTokensJobIntentService;

public interface RemoveTokensJobIntentServiceSubcomponent extends AndroidInjector<RemoveTokensJobIntentService> {
  interface Builder extends AndroidInjector.Factory<RemoveTokensJobIntentService> {
  }
}
