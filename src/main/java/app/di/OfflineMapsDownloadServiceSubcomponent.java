/*
 * Members-injection subcomponent for OfflineMapsDownloadService; the nested Builder creates its
 * injector from the service instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService;

public interface OfflineMapsDownloadServiceSubcomponent extends AndroidInjector<OfflineMapsDownloadService> {
  interface Builder extends AndroidInjector.Factory<OfflineMapsDownloadService> {
  }
}
