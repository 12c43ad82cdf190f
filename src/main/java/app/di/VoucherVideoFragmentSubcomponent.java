/*
 * Injects members into VoucherVideoFragment; the nested Builder creates the injector from that
 * fragment instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherVideoFragment;

public interface VoucherVideoFragmentSubcomponent extends AndroidInjector<VoucherVideoFragment> {
  interface Builder extends AndroidInjector.Factory<VoucherVideoFragment> {
  }
}
