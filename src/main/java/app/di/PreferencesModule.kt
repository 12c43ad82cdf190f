/*
 * Dagger module that maps each PreferenceNames key to a private SharedPreferences file, plus the
 * platform default preferences under DEFAULT. No provider is scoped, so each injection calls
 * getSharedPreferences again; Android caches preferences by file name, so callers still share one
 * object per file.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences

import dagger.Module
import dagger.Provides

import javax.inject.Named

import android.preference.PreferenceManager as DefaultPreferences

@Module
class PreferencesModule {
    /**
     * The string is the on-disk file name; changing it makes readers start from an empty file and
     * leaves the old data unread.
     */
    @Named(PreferenceNames.SETTINGS)
    @Provides
    fun getSettingsPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("SettingsPrefManager", Context.MODE_PRIVATE)


    /**
     * Keyed by ITINERARY_HOLDER but stored in the file "ItineraryHolder"; the qualifier and the
     * file name are separate strings.
     */
    @Named(PreferenceNames.ITINERARY_HOLDER)
    @Provides
    fun getItineraryPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("ItineraryHolder", Context.MODE_PRIVATE)


    @Named(PreferenceNames.DOWNLOAD_TASKS)
    @Provides
    fun getDownloadPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("DownloadTaskManager", Context.MODE_PRIVATE)


    @Named(PreferenceNames.APP)
    @Provides
    fun getAppPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("APP", Context.MODE_PRIVATE)

    @Named(PreferenceNames.DEVICE)
    @Provides
    fun getDevicePreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("device", Context.MODE_PRIVATE)

    @Named(PreferenceNames.POI_ICONS)
    @Provides
    fun getPoiIconPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("POI_ICONS", Context.MODE_PRIVATE)

    /**
     * The default file is named by the platform from the package, not by a string in this module.
     */
    @Named(PreferenceNames.DEFAULT)
    @Provides
    fun getDefaultPreferences(context: Context) : SharedPreferences =
        DefaultPreferences.getDefaultSharedPreferences(context)

}
