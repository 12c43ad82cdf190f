/*
 * Members-injection subcomponent for VouchersDownloadService; the nested Builder creates its
 * injector from the service instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService;

public interface VouchersDownloadServiceSubcomponent extends AndroidInjector<VouchersDownloadService> {
  interface Builder extends AndroidInjector.Factory<VouchersDownloadService> {
  }
}
