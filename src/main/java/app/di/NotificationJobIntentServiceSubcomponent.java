/*
 * Members-injection subcomponent for NotificationJobIntentService; its nested Builder creates the
 * injector from the service instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationJobIntentService;

public interface NotificationJobIntentServiceSubcomponent extends AndroidInjector<NotificationJobIntentService> {
  interface Builder extends AndroidInjector.Factory<NotificationJobIntentService> {
  }
}
