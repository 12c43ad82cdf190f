/*
 * Members-injection subcomponent for TravelOrDestinationDownloadService; its nested Builder, an
 * AndroidInjector.Factory, creates the injector from the service instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService;

public interface TravelOrDestinationDownloadServiceSubcomponent extends AndroidInjector<TravelOrDestinationDownloadService> {
  interface Builder extends AndroidInjector.Factory<TravelOrDestinationDownloadService> {
  }
}
