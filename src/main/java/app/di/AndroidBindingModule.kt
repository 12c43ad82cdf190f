/*
 * Registers one dagger-android injector for each listed class, grouped as activities, fragments,
 * services and workers. Dagger reads each abstract method only for its return type. For each one
 * it builds a subcomponent and an injector factory, and adds the factory to the map that
 * AndroidInjection and DaggerFragment consult at runtime. The framework, not Dagger, creates these
 * classes, so their dependencies arrive by member injection once the injector is found. A class
 * that is injected but absent here still compiles. It then throws IllegalArgumentException when
 * its injection runs.
 */
package app.di

import dagger.Module
import dagger.android.ContributesAndroidInjector
import app.overlay.OverlayInnerFragment
import galsatia.pgs.com.galsatia.components.services.RemoveTokensJobIntentService
import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService
import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService
import galsatia.pgs.com.galsatia.components.webview.WebViewActivity
import galsatia.pgs.com.galsatia.features.daily.service.DailyDownloadService
import galsatia.pgs.com.galsatia.features.daily.view.DailyFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListActivity
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityImageFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityTextFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityVideoFragment
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryImageFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryListActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectorySearchActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryTextFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryVideoFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherImageFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherTextFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherVideoFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VouchersListActivity
import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity
import galsatia.pgs.com.galsatia.features.documents.activity.PdfViewerActivity
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity
import galsatia.pgs.com.galsatia.features.flights.services.DownloadFlightMapsWorker
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsFragment
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryGridActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment
import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity
import galsatia.pgs.com.galsatia.features.journals.service.JournalDownloadService
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.features.journals.view.activity.AddOrEditJournalActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.ImagePreviewActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.maps.service.MapAssetsDownloadService
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity
import galsatia.pgs.com.galsatia.features.maps.view.mapdetail.NestedItineraryFragment
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.messages.threads.MessagingThreadsActivity
import galsatia.pgs.com.galsatia.features.notifications.broadcasts.BootJobIntentService
import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationJobIntentService
import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService
import galsatia.pgs.com.galsatia.features.poilist.PoiListActivity
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity
import galsatia.pgs.com.galsatia.features.start.StartActivity
import galsatia.pgs.com.galsatia.features.summary.SummaryActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherActivity
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity

/**
 * Binds an AndroidInjector for every activity, fragment, service and worker that is injected
 * (DaggerAppCompatActivity / DaggerFragment bases, AndroidInjection.inject, HasAndroidInjector).
 * The injector is looked up by the runtime class, so each concrete class is listed.
 */
@Module
abstract class AndroidBindingModule {

    // Activities
    @ContributesAndroidInjector abstract fun addOrEditJournalActivity(): AddOrEditJournalActivity
    /**
     * None of these methods is ever called. The annotation lists no modules, so each subcomponent
     * injects only from the bindings of the component that installs this module.
     */
    @ContributesAndroidInjector abstract fun dailyActivitiesListActivity(): DailyActivitiesListActivity
    /**
     * The entries are sorted by name, but Dagger ignores their order; sorting only makes
     * duplicates easy to spot. A second entry for the same class would be a duplicate map key,
     * which Dagger rejects at compile time.
     */
    @ContributesAndroidInjector abstract fun dailyActivity(): DailyActivity
    @ContributesAndroidInjector abstract fun dailyActivityDetailsActivity(): DailyActivityDetailsActivity
    @ContributesAndroidInjector abstract fun directoryDetailsActivity(): DirectoryDetailsActivity
    @ContributesAndroidInjector abstract fun directoryListActivity(): DirectoryListActivity
    @ContributesAndroidInjector abstract fun directorySearchActivity(): DirectorySearchActivity
    @ContributesAndroidInjector abstract fun doNotDisturbActivity(): DoNotDisturbActivity
    @ContributesAndroidInjector abstract fun documentsActivity(): DocumentsActivity
    @ContributesAndroidInjector abstract fun faqTermsAboutActivity(): FaqTermsAboutActivity
    @ContributesAndroidInjector abstract fun featuresActivity(): FeaturesActivity
    /**
     * FlightDetailsActivity and FlightDetailsFragment are injected separately, so each needs its
     * own line. Removing one breaks only that class's injection.
     */
    @ContributesAndroidInjector abstract fun flightDetailsActivity(): FlightDetailsActivity
    @ContributesAndroidInjector abstract fun flightsActivity(): FlightsActivity
    @ContributesAndroidInjector abstract fun galleryActivity(): GalleryActivity
    @ContributesAndroidInjector abstract fun galleryGridActivity(): GalleryGridActivity
    @ContributesAndroidInjector abstract fun hotelInfoActivity(): HotelInfoActivity
    @ContributesAndroidInjector abstract fun imagePreviewActivity(): ImagePreviewActivity
    @ContributesAndroidInjector abstract fun inspirationsActivity(): InspirationsActivity
    @ContributesAndroidInjector abstract fun journalActivity(): JournalActivity
    @ContributesAndroidInjector abstract fun loginActivity(): LoginActivity
    @ContributesAndroidInjector abstract fun mainActivity(): MainActivity
    @ContributesAndroidInjector abstract fun mapActivity(): MapActivity
    @ContributesAndroidInjector abstract fun messagesActivity(): MessagesActivity
    @ContributesAndroidInjector abstract fun messagingThreadsActivity(): MessagingThreadsActivity
    @ContributesAndroidInjector abstract fun pdfViewerActivity(): PdfViewerActivity
    @ContributesAndroidInjector abstract fun poiListActivity(): PoiListActivity
    @ContributesAndroidInjector abstract fun savedTripsActivity(): SavedTripsActivity
    @ContributesAndroidInjector abstract fun settingsActivity(): SettingsActivity
    @ContributesAndroidInjector abstract fun startActivity(): StartActivity
    @ContributesAndroidInjector abstract fun summaryActivity(): SummaryActivity
    @ContributesAndroidInjector abstract fun voucherDetailsActivity(): VoucherDetailsActivity
    @ContributesAndroidInjector abstract fun vouchersListActivity(): VouchersListActivity
    @ContributesAndroidInjector abstract fun weatherActivity(): WeatherActivity
    @ContributesAndroidInjector abstract fun weatherItemActivity(): WeatherItemActivity
    @ContributesAndroidInjector abstract fun webViewActivity(): WebViewActivity

    // Fragments
    @ContributesAndroidInjector abstract fun dailyActivitiesListFragment(): DailyActivitiesListFragment
    /**
     * For fragments built on DaggerFragment, such as BaseFragment's subclasses, injection runs in
     * onAttach. A fragment missing from this group therefore fails when it is first attached, not
     * at app start.
     */
    @ContributesAndroidInjector abstract fun dailyActivityImageFragment(): DailyActivityImageFragment
    @ContributesAndroidInjector abstract fun dailyActivityTextFragment(): DailyActivityTextFragment
    @ContributesAndroidInjector abstract fun dailyActivityVideoFragment(): DailyActivityVideoFragment
    /**
     * DailyPagerAdapter creates these pages through DailyFragment.newInstance. ViewPager2 may
     * destroy and recreate them, and each recreated page is a new object that needs injecting
     * through this same entry.
     */
    @ContributesAndroidInjector abstract fun dailyFragment(): DailyFragment
    /**
     * The directory, voucher and daily-activity screens each come with image, text and video
     * fragments. Each of those nine fragment classes has its own line in this group.
     */
    @ContributesAndroidInjector abstract fun directoryImageFragment(): DirectoryImageFragment
    @ContributesAndroidInjector abstract fun directoryTextFragment(): DirectoryTextFragment
    @ContributesAndroidInjector abstract fun directoryVideoFragment(): DirectoryVideoFragment
    @ContributesAndroidInjector abstract fun flightDetailsFragment(): FlightDetailsFragment
    /**
     * JournalPagerAdapter builds these with arguments from createDailyArgs. Injection supplies
     * only dependencies; the day, participant and offline data still come from those arguments.
     */
    @ContributesAndroidInjector abstract fun journalsFragment(): JournalsFragment
    @ContributesAndroidInjector abstract fun nestedItineraryFragment(): NestedItineraryFragment
    @ContributesAndroidInjector abstract fun overlayFragment(): OverlayFragment
    /**
     * Listed apart from OverlayFragment even though the names pair up. An injector bound for one
     * class is never used for another.
     */
    @ContributesAndroidInjector abstract fun overlayInnerFragment(): OverlayInnerFragment
    @ContributesAndroidInjector abstract fun voucherImageFragment(): VoucherImageFragment
    @ContributesAndroidInjector abstract fun voucherTextFragment(): VoucherTextFragment
    @ContributesAndroidInjector abstract fun voucherVideoFragment(): VoucherVideoFragment

    // Services
    @ContributesAndroidInjector abstract fun itineraryRefreshService(): ItineraryRefreshService
    /**
     * Services that call AndroidInjection.inject get their injector from the Application, which
     * must implement HasAndroidInjector. These entries therefore have to be reachable from the
     * component behind the application.
     */
    @ContributesAndroidInjector abstract fun updateTokensJobIntentService(): UpdateTokensJobIntentService
    @ContributesAndroidInjector abstract fun removeTokensJobIntentService(): RemoveTokensJobIntentService
    @ContributesAndroidInjector abstract fun syncJournalService(): SyncJournalService
    /**
     * Firebase messaging creates this service itself, so its dependencies cannot come through a
     * constructor; they rely on this entry.
     */
    @ContributesAndroidInjector abstract fun myFcmListenerService(): MyFcmListenerService
    @ContributesAndroidInjector abstract fun bootJobIntentService(): BootJobIntentService
    @ContributesAndroidInjector abstract fun notificationJobIntentService(): NotificationJobIntentService
    @ContributesAndroidInjector abstract fun flightsRefreshService(): FlightsRefreshService
    @ContributesAndroidInjector abstract fun weatherService(): WeatherService
    @ContributesAndroidInjector abstract fun offlineMapsDownloadService(): OfflineMapsDownloadService
    @ContributesAndroidInjector abstract fun journalDownloadService(): JournalDownloadService
    @ContributesAndroidInjector abstract fun directoryDownloadService(): DirectoryDownloadService
    @ContributesAndroidInjector abstract fun dailyActivitiesDownloadService(): DailyActivitiesDownloadService
    @ContributesAndroidInjector abstract fun mapAssetsDownloadService(): MapAssetsDownloadService
    @ContributesAndroidInjector abstract fun vouchersDownloadService(): VouchersDownloadService
    @ContributesAndroidInjector abstract fun travelOrDestinationDownloadService(): TravelOrDestinationDownloadService
    /**
     * Adding another injected service takes one more line in this group; nothing else in this
     * module needs to change.
     */
    @ContributesAndroidInjector abstract fun dailyDownloadService(): DailyDownloadService

    // Workers (injected through HasAndroidInjector)
    @ContributesAndroidInjector abstract fun inspirationWorker(): InspirationWorker
    /**
     * Workers are constructed outside Dagger, so, like the services, their fields are filled after
     * construction using the injector bound here.
     */
    @ContributesAndroidInjector abstract fun downloadFlightMapsWorker(): DownloadFlightMapsWorker
}
