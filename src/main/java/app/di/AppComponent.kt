/*
 * Dagger's root graph for the app, one instance held under @Singleton: it merges the listed
 * modules, injects GalsatiaApplication as an AndroidInjector, and is created through Builder.
 */
package app.di

import android.app.Application

import app.core.GalsatiaApplication

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

import javax.inject.Singleton

import galsatia.pgs.com.galsatia.helpers.ItineraryHelper

@Singleton
@Component(
    modules = [
        ApplicationModule::class,
        AndroidSupportInjectionModule::class,
        PreferencesModule::class,
        DatabaseModule::class,
        NetworkModule::class,
        AndroidBindingModule::class
    ]
)
interface AppComponent : AndroidInjector<GalsatiaApplication> {

    fun inject(itineraryHelper: ItineraryHelper)
    @Component.Builder
    interface Builder {
        // The Application bound here is what ApplicationModule uses to build its Context.
        @BindsInstance
        fun application(application: Application): Builder
        fun build(): AppComponent
    }
}
