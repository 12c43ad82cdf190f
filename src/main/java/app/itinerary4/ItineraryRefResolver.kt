/*
 * Works out what to open at start-up as one Rx chain: it forces an itinerary DAO upgrade, picks
 * the last ref code, and looks that code up. The code comes from the last-login store, or else
 * from the held itinerary. A found itinerary is checked against its directory booking record. A
 * miss falls back to an inspiration lookup with the same code. The class also registers and
 * unregisters local broadcast receivers, separate from that chain.
 */
package app.itinerary4

import android.content.BroadcastReceiver
import android.content.IntentFilter
import app.background.LastLoginStore
import app.booking.Booking
import app.resource.Resource
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.sql.SQLException
import javax.inject.Inject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.rx.observables.InspirationManager
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ItineraryRefResolver @Inject constructor(
    private val lastLoggedHolder: LastLoginStore,
    private val itineraryHolder: ItineraryHolder,
    private val localBroadcastManager: LocalBroadcastManager,
    private val database: AppDatabase,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val itineraryObservables: ItineraryObservables,
    private val inspirationObservables: InspirationManager
) {
  /**
   * The upgrade must complete before lastRefCodeSingle is subscribed, so an upgrade error ends the
   * stream and no lookup runs.
   */
  fun loadResult(): Observable<ResolveResult> {
    return forceDbUpgrade2()
        .andThen(lastRefCodeSingle())
        .toObservable()
        .flatMap { resolveLastRefCode(it) }
  }

  /**
   * forceUpgrade runs synchronously when subscribed; only an SQLException is logged before being
   * passed to onError.
   */
  private fun forceDbUpgrade2(): Completable {
    return Completable.create {
      try {
        database.getItineraryDao().forceUpgrade()
        it.onComplete()
      } catch (e: SQLException) {
        LogUtils.logThrowable(e)
        it.onError(e)
      }
    }
  }

  /**
   * isLogged is false only when neither the store nor the holder supplied a code, giving
   * NotFound(null) because there is no code to report.
   */
  private fun resolveLastRefCode(data: LastRefCodeData): ObservableSource<ResolveResult> {
    return if ((data.isLogged)) fetchItineraryByRefCode(data.lastRefCode)
    else Observable.just(ResolveResult.NotFound(null))
  }

  private fun fetchItineraryByRefCode(refCode: String): Observable<ResolveResult> {
    return itineraryObservables
        .getItineraryByRefCode(refCode)
        .toObservable()
        .flatMap { resolveItineraryByRefCode(refCode, it) }
  }

  private fun resolveItineraryByRefCode(
      refCode: String,
      itRes: LookupResult
  ): ObservableSource<ResolveResult> {
    // Only an ItineraryResult leads to the directory lookup by itinerary id; any other lookup
    // result retries the same ref code as an inspiration.
    return if (itRes is LookupResult.ItineraryResult) {
      galsatiaDatabase
          .getDirectoryDao()
          .findByItineraryId(itRes.itinerary.id.toLong())
          .toObservable()
          .map { buildItineraryResult(itRes, it) }
    } else {
      // If the inspiration lookup misses too, buildInspirationResult returns NotFound carrying
      // this ref code.
      inspirationObservables.getInspirationByRef(refCode).toObservable().map {
        buildInspirationResult(refCode, it)
      }
    }
  }

  // A stay whose user data lacks either mandatory field is reported separately.
  private fun buildItineraryResult(
      itRes: LookupResult,
      data: Resource<Booking?>
  ): ResolveResult {
    // The cast holds because this is only reached from the ItineraryResult branch above.
    itRes as LookupResult.ItineraryResult
    // Example: a stay whose booking has primary "A" and a blank secondary takes this branch; a
    // null booking value or a non-stay itinerary always gives ItineraryResult.
    if ((data.value != null &&
        itRes.itinerary.isStay &&
        (data.value!!.primaryMandatoryField.isNullOrBlank() ||
            data.value!!.secondaryMandatoryField.isNullOrBlank())))
    {
      // Only this branch puts the itinerary into the holder before returning.
      itineraryHolder.setItinerary(itRes.itinerary)
      return ResolveResult.StayWithoutMandatoryFieldsResult(itRes.itinerary)
    } else {
      return ResolveResult.ItineraryResult(itRes.itinerary, itRes.newlyLogged)
    }
  }

  private fun buildInspirationResult(refCode: String, entry: LookupResult): ResolveResult {
    return if (entry is LookupResult.InspirationResult)
      ResolveResult.InspirationResult(entry.inspiration, entry.newlyLogged)
    else ResolveResult.NotFound(refCode)
  }

  /**
   * A non-blank stored code wins with isLogged true; otherwise readLastRefCodeData decides, and
   * any exception from either path becomes onError.
   */
  private fun lastRefCodeSingle(): Single<LastRefCodeData> {
    return Single.create {
      try {
        val settings = lastLoggedHolder.lastLoggedRefCode
        it.onSuccess(
            if (!settings.isNullOrBlank())
              LastRefCodeData(settings, true)
            else readLastRefCodeData())
      } catch (e: Exception) {
        it.onError(e)
      }
    }
  }

  private fun readLastRefCodeData(): LastRefCodeData {
    return if (itineraryHolder.hasItinerary()) {
      val lastRefCode = itineraryHolder.currentRefNumber.orEmpty()
      // The held itinerary's ref number is saved back through saveLastLogin as the last ref code.
      lastLoggedHolder.saveLastLogin(lastRefCode, false)
      LastRefCodeData(lastRefCode, true)
    } else {
      LastRefCodeData("", false)
    }
  }

  /**
   * Pairs the chosen code with whether an itinerary lookup should be attempted.
   */
  private data class LastRefCodeData(val lastRefCode: String, val isLogged: Boolean)

  /**
   * Every emission of loadResult is one of these; newlyLogged is copied straight from the lookup
   * result.
   */
  sealed class ResolveResult {
    data class NotFound(val refNumber: String?) : ResolveResult()

    data class ItineraryResult(val itinerary: Itinerary, val newlyLogged: Boolean) :
        ResolveResult()

    data class StayWithoutMandatoryFieldsResult(val itinerary: Itinerary) : ResolveResult()

    data class InspirationResult(
        val inspiration: Inspiration,
        val newlyLogged: Boolean
    ) : ResolveResult()
  }

  /**
   * Each receiver is registered with its own filter; the same receiver instances must be passed to
   * unregisterReceivers to remove them.
   */
  fun registerReceivers(vararg receivers: Pair<BroadcastReceiver, IntentFilter>) {
    receivers.forEach {
      localBroadcastManager.registerReceiver(it.first, it.second)
    }
  }

  fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
    receivers.forEach {
      localBroadcastManager.unregisterReceiver(it)
    }
  }
}
