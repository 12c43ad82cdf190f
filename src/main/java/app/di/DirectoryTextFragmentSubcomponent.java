/*
 * Members-injection subcomponent for DirectoryTextFragment; the nested Builder creates the
 * injector from a fragment instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryTextFragment;

public interface DirectoryTextFragmentSubcomponent extends AndroidInjector<DirectoryTextFragment
    > {
  interface Builder extends AndroidInjector.Factory<DirectoryTextFragment> {
  }
}
