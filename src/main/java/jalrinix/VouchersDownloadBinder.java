/*
 * Stores the given VoucherSync in the service's assetRepo field, replacing any earlier value.
 */
package jalrinix;

import app.itinerary4.VoucherSync;

import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService;

public final class VouchersDownloadBinder {
  public static void bindHandler(VouchersDownloadService $this, VoucherSync handler) {
    $this.assetRepo = handler;
  }
}
