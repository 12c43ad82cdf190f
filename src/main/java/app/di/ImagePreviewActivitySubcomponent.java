/*
 * Members-injection subcomponent for ImagePreviewActivity, whose nested AndroidInjector.Factory
 * builds the injector from the activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.view.activity.ImagePreviewActivity;

public interface ImagePreviewActivitySubcomponent extends AndroidInjector<ImagePreviewActivity> {
  interface Builder extends AndroidInjector.Factory<ImagePreviewActivity> {
  }
}
