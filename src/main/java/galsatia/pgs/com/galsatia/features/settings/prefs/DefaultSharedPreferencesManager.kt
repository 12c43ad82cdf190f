/*
 * Stores everything in one SharedPreferences instance. Onboarding progress is a single int bitmask
 * that each method reads, modifies and writes back with apply(). Per-itinerary values use a key
 * made of a prefix plus the itinerary id. Those per-itinerary reads and writes return Single or
 * Completable and touch preferences only when subscribed.
 */
package galsatia.pgs.com.galsatia.features.settings.prefs

import app.di.PreferenceNames
import javax.inject.Singleton
import javax.inject.Named
import javax.inject.Inject
import android.content.SharedPreferences
import io.reactivex.Completable
import io.reactivex.Single
import app.resource.optional

/*
 * Reads and writes onboarding progress, the background location permission flag
 * and per-itinerary message state in the given shared preferences.
 */

@Singleton
class DefaultSharedPreferencesManager @Inject constructor(@Named(PreferenceNames.DEFAULT) private val sharedPreferences: SharedPreferences) {

    /**
     * Moves onboarding one stage forward unless the complete bit is set. With bits 0 it sets step
     * 1 (gives 1). With 3 (steps 1 and 2) it sets pending (gives 7). With 7 neither branch changes
     * anything.
     */
    fun updateOnboardingBits() {
        val bits = sharedPreferences.getInt(ONBOARDING_BITS_KEY, 0)
        if ((bits and ONBOARDING_COMPLETE_FLAG) == 0) {
            if ((bits and ONBOARDING_STEP_PENDING_FLAG) == 0
                    && (bits and ONBOARDING_STEP_2_FLAG) == ONBOARDING_STEP_2_FLAG) {
                sharedPreferences.edit().putInt(ONBOARDING_BITS_KEY, bits or ONBOARDING_STEP_PENDING_FLAG).apply()
            } else if ((bits and ONBOARDING_STEP_1_FLAG) == 0) {
                sharedPreferences.edit().putInt(ONBOARDING_BITS_KEY, bits or ONBOARDING_STEP_1_FLAG).apply()
            }
        }
    }

    fun hasAskedForBackgroundLocation() =
            sharedPreferences.getBoolean(ASKED_FOR_BACKGROUND_LOCATION_PERMISSION_KEY, false)

    /**
     * Only moves from step 1 to step 2: 1 becomes 3, while 0 stays 0. Step 1 must therefore
     * already be set.
     */
    fun markOnboardingStep2() {
        val bits = sharedPreferences.getInt(ONBOARDING_BITS_KEY, 0)
        if ((bits and ONBOARDING_STEP_1_FLAG) == ONBOARDING_STEP_1_FLAG
                && (bits and ONBOARDING_STEP_2_FLAG) == 0) {
            sharedPreferences.edit().putInt(ONBOARDING_BITS_KEY, bits or ONBOARDING_STEP_2_FLAG).apply()
        }
    }

    /**
     * Deferred: the lambda runs with the Editor as receiver only on subscription, and the final
     * apply() persists asynchronously.
     */
    fun editPreference(newValue: SharedPreferences.Editor.() -> Unit) =
            Completable.fromCallable {
                sharedPreferences
                        .edit()
                        .apply {
                            newValue()
                        }
                        .apply()
            }

    /**
     * The key is the prefix plus the decimal id, e.g. id 42 gives MESSAGE_INPUT_KEY_42; an empty
     * string is returned when nothing is saved.
     */
    fun getMessageInput(itineraryId: Long) =
            getPreference { getString(MESSAGE_INPUT_KEY_PREFIX+itineraryId, "") }

    /**
     * -1 stands for no timestamp saved for this itinerary.
     */
    fun getMessagesSyncTimestamp(itineraryId: Long) =
            getPreference { getLong(MESSAGES_SYNC_TIMESTAMP_KEY_PREFIX+itineraryId, -1) }

    /**
     * getValue runs at subscription time, and its possibly null result is wrapped by optional()
     * before being emitted.
     */
    fun <T> getPreference(getValue: SharedPreferences.() -> T?) =
            Single.fromCallable {
                getValue(sharedPreferences)
                        .optional()
            }

    /**
     * True for 7 (pending, not complete), false for 15 once the complete bit is set.
     */
    fun isOnboardingStepPending(): Boolean {
        val bits = sharedPreferences.getInt(ONBOARDING_BITS_KEY, 0)
        return (bits and ONBOARDING_COMPLETE_FLAG) == 0 && (bits and ONBOARDING_STEP_PENDING_FLAG) == ONBOARDING_STEP_PENDING_FLAG
    }

    fun isOnboardingIncomplete(): Boolean {
        val bits = sharedPreferences.getInt(ONBOARDING_BITS_KEY, 0)
        return (bits and ONBOARDING_COMPLETE_FLAG) == 0
    }

    fun clearOnboardingStepPending() {
        val bits = sharedPreferences.getInt(ONBOARDING_BITS_KEY, 0)
        // inv() keeps every bit except the pending bit, so 7 becomes 3.
        sharedPreferences.edit().putInt(ONBOARDING_BITS_KEY, bits and ONBOARDING_STEP_PENDING_FLAG.inv()).apply()
    }

    /**
     * Writes under the same key that getMessageInput reads, once the Completable is subscribed.
     */
    fun saveMessageInput(itineraryId: Long, message: String) =
            editPreference {
                putString(MESSAGE_INPUT_KEY_PREFIX+itineraryId, message)
                        .apply()
            }

    /**
     * Pairs with getMessagesSyncTimestamp through the same prefix-plus-id key.
     */
    fun saveMessagesSyncTimestamp(itineraryId: Long, timestmp: Long) =
            editPreference {
                putLong(MESSAGES_SYNC_TIMESTAMP_KEY_PREFIX+itineraryId, timestmp)
            }

    fun markAskedForBackgroundLocation() {
        sharedPreferences.edit().putBoolean(ASKED_FOR_BACKGROUND_LOCATION_PERMISSION_KEY, true).apply()
    }

    /**
     * ORs in the complete bit and keeps the others, e.g. 3 becomes 11. After this,
     * updateOnboardingBits and isOnboardingStepPending no longer act.
     */
    fun markOnboardingComplete() {
        val bits = sharedPreferences.getInt(ONBOARDING_BITS_KEY, 0)
        sharedPreferences.edit().putInt(ONBOARDING_BITS_KEY, bits or ONBOARDING_COMPLETE_FLAG).apply()
    }
}

private const val ONBOARDING_BITS_KEY = "ONBOARDING_BITS_VALUE"
private const val ASKED_FOR_BACKGROUND_LOCATION_PERMISSION_KEY = "ASKED_FOR_BACKGROUND_LOCATION_PERMISSION"
private const val MESSAGE_INPUT_KEY_PREFIX = "MESSAGE_INPUT_KEY_"
private const val MESSAGES_SYNC_TIMESTAMP_KEY_PREFIX = "MESSAGES_SYNC_TIMESTAMP_KEY_"

// Bits stored under ONBOARDING_BITS_KEY
private const val ONBOARDING_STEP_1_FLAG = 1
/**
 * Each flag is a distinct power of two, so each occupies its own bit of the stored int.
 */
private const val ONBOARDING_STEP_2_FLAG = 2
private const val ONBOARDING_STEP_PENDING_FLAG = 4
private const val ONBOARDING_COMPLETE_FLAG = 8
