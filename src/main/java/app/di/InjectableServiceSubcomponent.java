/*
 * Members-injection subcomponent for OverlayInnerFragment, created by the nested
 * InjectableServiceSubcomponentBuilder from a fragment instance.
 */
package app.di;

import app.overlay.OverlayInnerFragment;

import dagger.android.AndroidInjector;

public interface InjectableServiceSubcomponent extends AndroidInjector<OverlayInnerFragment
    > {
  interface InjectableServiceSubcomponentBuilder
      extends AndroidInjector.Factory<OverlayInnerFragment> { }
}
