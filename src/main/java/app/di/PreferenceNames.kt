package app.di

/**
 * @Named qualifiers of the SharedPreferences files (PreferencesModule). A class taking one of them
 * marks its parameter, e.g. `@Named(PreferenceNames.APP) prefs: SharedPreferences`.
 */
object PreferenceNames {
    /** "SettingsPrefManager": SettingsPrefManager. */
    const val SETTINGS = "settings_preferences"
    /** "ItineraryHolder": ItineraryHolder (current itinerary id). */
    const val ITINERARY_HOLDER = "itinerary_holder_preferences"
    /** "DownloadTaskManager": ItineraryTaskManager (download tasks). */
    const val DOWNLOAD_TASKS = "download_task_preferences"
    /** "APP": LastLoginStore. */
    const val APP = "app_preferences"
    /** "device": FirebaseManager and ReferenceHistoryService (device registration / "TOKEN"). */
    const val DEVICE = "device_preferences"
    /** "POI_ICONS": ItineraryObservables.poiSharedPreferences. */
    const val POI_ICONS = "poi_icons_preferences"
    /** The default preferences file: DefaultSharedPreferencesManager. */
    const val DEFAULT = "default"
}
