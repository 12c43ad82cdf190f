/*
 * Members-injection subcomponent for JournalsFragment; the nested Builder creates its injector
 * from the fragment.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment;

public interface JournalsFragmentSubcomponent extends AndroidInjector<JournalsFragment> {
  interface Builder extends AndroidInjector.Factory<JournalsFragment> {
  }
}
