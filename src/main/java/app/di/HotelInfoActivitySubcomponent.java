/*
 * Members-injection subcomponent for HotelInfoActivity; the nested Builder creates its injector
 * from the activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity;

public interface HotelInfoActivitySubcomponent extends AndroidInjector<HotelInfoActivity> {
  interface Builder extends AndroidInjector.Factory<HotelInfoActivity> {
  }
}
