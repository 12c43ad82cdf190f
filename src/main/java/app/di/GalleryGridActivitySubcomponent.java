/*
 * Members-injection subcomponent for GalleryGridActivity; the nested Builder creates its injector
 * from the activity instance.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.gallery.view.GalleryGridActivity;

public interface GalleryGridActivitySubcomponent extends AndroidInjector<GalleryGridActivity> {
  interface Builder extends AndroidInjector.Factory<GalleryGridActivity> {
  }
}
