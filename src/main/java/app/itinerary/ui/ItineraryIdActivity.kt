/*
 * Base activity for screens tied to one itinerary. The id travels in a Long intent extra written
 * through the companion's helpers, and onCreate makes the itinerary holder agree with it.
 */
package app.itinerary.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

@SuppressLint("Registered")
open class ItineraryIdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val realId = itineraryId
        // A mismatch is logged as a throwable rather than thrown, and then the holder is
        // overwritten so later reads see this screen's itinerary.
        if (itineraryHolder.getOrRestoreItineraryId() != realId) {
            LogUtils.logThrowable(Exception("Holder has " + itineraryHolder.getOrRestoreItineraryId() + " " +
                "but activity is expecting $realId. Resetting."))
            itineraryHolder.setItineraryId(realId)
        }
    }

    val itineraryId: Long get() {
        // Read fresh on every access; -1 is the default for a missing extra, so a launch without
        // putItineraryId throws here.
        val itineraryId = intent.getLongExtra(EXTRA_INTENT_ID, -1)

        if (itineraryId == -1L) {
            throw IllegalStateException("BaseItineraryActivity has no itinerary id")
        }

        return itineraryId
    }

    companion object {

        private const val EXTRA_INTENT_ID = "EXTRA_INTENT_ID"

        fun putItineraryId(intent: Intent, itineraryId: Long) {
            // Negative ids are refused, which keeps -1 free to mean that the id is absent.
            if (itineraryId < 0) throw IllegalStateException("Itinerary id is not correct")

            intent.putExtra(EXTRA_INTENT_ID, itineraryId)
        }

        // The forms the screens' start helpers call: set(intent, id), launcher.putItineraryId(intent, id)
        // and launcher(intent, id).
        fun set(intent: Intent, itineraryId: Long) = putItineraryId(intent, itineraryId)
        /**
         * Returns the companion itself, so launcher.putItineraryId(...) and launcher(...) resolve
         * to its members.
         */
        val launcher get() = this
        operator fun invoke(intent: Intent, itineraryId: Long) = putItineraryId(intent, itineraryId)

    }
}
