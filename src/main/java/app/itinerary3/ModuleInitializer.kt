package app.itinerary3

import android.app.Application
import shared.ContextSingleton

/** Set-up of the app's own modules that keep the application Context (GalsatiaApplication.onCreate). */
object ModuleInitializer {

    @JvmStatic
    fun init(application: Application) {
        ContextSingleton.getInstance(application)
    }
}
