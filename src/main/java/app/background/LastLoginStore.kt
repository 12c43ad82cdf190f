/*
 * Saves the last logged reference code and an inspiration flag in the app SharedPreferences
 * injected under the APP name.
 */
package app.background

import android.annotation.SuppressLint
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class LastLoginStore @Inject constructor(@Named(app.di.PreferenceNames.APP) private val sharedPreferences: SharedPreferences) {

    companion object Defaults {

        private const val LAST_LOGIN_KEY = "LAST_LOGG"
        private const val INSPIRATION_KEY = "INSPIR"
    }

    /**
     * Null until saveLastLogin has been called once.
     */
    val lastLoggedRefCode: String? get() = sharedPreferences.getString(LAST_LOGIN_KEY, null)

    /**
     * commit writes synchronously and returns whether the write succeeded. The suppression covers
     * choosing commit over apply.
     */
    @SuppressLint("ApplySharedPref")
    fun saveLastLogin(lastLoggedRefCode: String, inspiration: Boolean): Boolean = sharedPreferences.edit()
        .putString(LAST_LOGIN_KEY, lastLoggedRefCode)
        .putBoolean(INSPIRATION_KEY, inspiration)
        .commit()

    /**
     * Removes every key in this preferences file, not only the two above, and returns the commit
     * result.
     */
    fun clearAll() = sharedPreferences.edit().clear().commit()
}
