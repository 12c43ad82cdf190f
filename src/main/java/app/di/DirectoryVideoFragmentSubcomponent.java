/*
 * Injects members into DirectoryVideoFragment; its Builder, an AndroidInjector.Factory, produces
 * the injector from the fragment.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryVideoFragment;

public interface DirectoryVideoFragmentSubcomponent extends AndroidInjector<DirectoryVideoFragment> {
  interface Builder extends AndroidInjector.Factory<DirectoryVideoFragment> {
  }
}
