package app.di

import android.content.Context
import android.content.SharedPreferences

import dagger.Module
import dagger.Provides

import javax.inject.Named

import preference.DefaultPreferences

/**
 * The file names are the storage keys; renaming one starts from an empty file and leaves stored
 * values behind.
 */
@Module
class PreferencesModule {
    @Named(SettingsPreferenceManager.NAMED_SHARED_PREFERENCES)
    @Provides
    fun getSettingsPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("SettingsPrefManager", Context.MODE_PRIVATE)


    @Named(ItineraryHolder.NAMED_SHARED_PREFERENCES)
    @Provides
    fun getItineraryPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("ItineraryHolder", Context.MODE_PRIVATE)


    @Named(DownloadTaskManager.NAMED_SHARED_PREFERENCES)
    @Provides
    fun getDownloadPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("DownloadTaskManager", Context.MODE_PRIVATE)


    @Named(SharedPreferenceManager.NAMED_SHARED_PREFERENCES)
    @Provides
    fun getAppPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("APP", Context.MODE_PRIVATE)

    @Named(DeviceStatus.NAMED_SHARED_PREFERENCES)
    @Provides
    fun getDevicePreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("device", Context.MODE_PRIVATE)

    @Named(DeviceStatus.NAMED_SHARED_PREFERENCES_BLE_POINTS)
    @Provides
    fun getPoiIconPreferences(context: Context) : SharedPreferences =
        context.getSharedPreferences("POI_ICONS", Context.MODE_PRIVATE)

    @Named("default")
    @Provides
    fun getDefaultPreferences(context: Context) : SharedPreferences =
        DefaultPreferences.getDefaultSharedPreferences(context)

}
