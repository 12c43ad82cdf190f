package app.config

import android.content.pm.ApplicationInfo
import app.core.GalsatiaApplication

/** Build flavour of the running app, read from the installed package (debuggable = test build). */
object BuildEnvironment {

    @JvmStatic
    fun isRelease(): Boolean =
        GalsatiaApplication.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0
}
