/*
 * Members-injection subcomponent for VoucherTextFragment, whose nested AndroidInjector.Factory
 * builds the injector from the fragment.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherTextFragment;

public interface VoucherTextFragmentSubcomponent extends AndroidInjector<VoucherTextFragment> {
  interface Builder extends AndroidInjector.Factory<VoucherTextFragment> {
  }
}
