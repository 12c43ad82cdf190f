/*
 * Members-injection subcomponent for OverlayFragment; the nested Builder creates its injector from
 * the fragment instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment;

public interface OverlayFragmentSubcomponent extends AndroidInjector<OverlayFragment> {
  interface Builder extends AndroidInjector.Factory<OverlayFragment> {
  }
}
