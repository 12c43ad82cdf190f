/*
 * Injects members into JournalActivity; the nested Builder creates the injector from that
 * activity.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity;

public interface JournalActivitySubcomponent extends AndroidInjector<JournalActivity> {
  interface Builder extends AndroidInjector.Factory<JournalActivity> {
  }
}
