/*
 * Members-injection subcomponent for GalleryActivity; its Builder creates the injector from the
 * activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity;

public interface GalleryActivitySubcomponent extends AndroidInjector<GalleryActivity> {
  interface Builder extends AndroidInjector.Factory<GalleryActivity> {
  }
}
