/*
 * Members-injection subcomponent for MyFcmListenerService; the nested Builder creates its injector
 * from the service instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService;

public interface MyFcmListenerServiceSubcomponent extends AndroidInjector<MyFcmListenerService> {
  interface Builder extends AndroidInjector.Factory<MyFcmListenerService> {
  }
}
