/*
 * Members-injection subcomponent for SyncJournalService; the nested Builder creates its injector
 * from the service.
 */
package app.di;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService;

public interface SyncJournalServiceSubcomponent extends AndroidInjector<SyncJournalService> {
  interface Builder extends AndroidInjector.Factory<SyncJournalService> {
  }
}
