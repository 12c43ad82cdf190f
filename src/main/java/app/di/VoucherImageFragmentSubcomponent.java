/*
 * Members-injection subcomponent for VoucherImageFragment; the nested Builder creates its injector
 * from a fragment instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherImageFragment;

public interface VoucherImageFragmentSubcomponent extends AndroidInjector<VoucherImageFragment> {
  interface Builder extends AndroidInjector.Factory<VoucherImageFragment> {
  }
}
