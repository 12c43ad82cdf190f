package app.di

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import shared.ContextSingleton

@Module
class ApplicationModule {

    @Provides
    @ApplicationContext
    fun provideApplicationContext(application: Application): Context = application.applicationContext

    @Provides
    @Singleton
    @Named("files_dir")
    fun provideFilesDirPath(@ApplicationContext applicationContext: Context): String = applicationContext.filesDir.path


    @Provides
    @Singleton
    fun provideSharedInstance(applicationContext: Context): ContextSingleton
        = ContextSingleton.getInstance(applicationContext)
}
