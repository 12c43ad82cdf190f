/*
 * Dagger module that binds application-wide objects: the application context under the
 * ApplicationContext qualifier, the files directory path under the name "files_dir", and
 * singletons for Android system services and shared helpers. MapFilePaths is built from that
 * files_dir string, so both resolve to the same directory.
 */
package app.di

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import shared.ContextSingleton
import android.app.AlarmManager
import android.app.NotificationManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.storage.MapFilePaths

@Module
class ApplicationModule {

    @Provides
    @ApplicationContext
    fun provideApplicationContext(application: Application): Context = application.applicationContext

    /**
     * Singleton scope means filesDir is read once and the same string is reused, including by
     * provideMapFilePaths.
     */
    @Provides
    @Singleton
    @Named("files_dir")
    fun provideFilesDirPath(@ApplicationContext applicationContext: Context): String = applicationContext.filesDir.path


    /**
     * Takes the unqualified Context, which provideContext binds to the Application itself.
     */
    @Provides
    @Singleton
    fun provideSharedInstance(applicationContext: Context): ContextSingleton
        = ContextSingleton.getInstance(applicationContext)

    /** Unqualified Context (the application) for the modules and classes that ask for one. */
    @Provides
    fun provideContext(application: Application): Context = application

    /**
     * The cast is unchecked at compile time; if getSystemService returned null, the Kotlin cast
     * would throw when this is first injected.
     */
    @Provides
    @Singleton
    fun provideNotificationManager(application: Application): NotificationManager =
        application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Provides
    @Singleton
    fun provideLocalBroadcastManager(application: Application): LocalBroadcastManager =
        LocalBroadcastManager.getInstance(application)

    @Provides
    @Singleton
    fun provideMapFilePaths(@Named("files_dir") filesDir: String): MapFilePaths = MapFilePaths(filesDir)

    /**
     * Same cast rule as the notification manager; the singleton scope keeps one manager for the
     * whole graph.
     */
    @Provides
    @Singleton
    fun provideAlarmManager(application: Application): AlarmManager =
        application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
