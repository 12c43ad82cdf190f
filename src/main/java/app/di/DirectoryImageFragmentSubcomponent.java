/*
 * Members-injection subcomponent for DirectoryImageFragment, built by its nested
 * AndroidInjector.Factory from the fragment instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryImageFragment;

public interface DirectoryImageFragmentSubcomponent extends AndroidInjector<DirectoryImageFragment
    > {
  interface Builder extends AndroidInjector.Factory<DirectoryImageFragment> {
  }
}
