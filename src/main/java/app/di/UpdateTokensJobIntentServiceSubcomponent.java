/*
 * Members-injection subcomponent for UpdateTokensJobIntentService; the nested Builder creates its
 * injector from the service instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService;

public interface UpdateTokensJobIntentServiceSubcomponent extends AndroidInjector<UpdateTokensJobIntentService> {
  interface Builder extends AndroidInjector.Factory<UpdateTokensJobIntentService> {
  }
}
