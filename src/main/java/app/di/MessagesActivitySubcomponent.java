/*
 * Members-injection subcomponent for MessagesActivity; the nested Builder builds its injector from
 * the activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;

public interface MessagesActivitySubcomponent extends AndroidInjector<MessagesActivity> {
  interface Builder extends AndroidInjector.Factory<MessagesActivity> {
  }
}
