/*
 * Background work that asks the API to drop this device's token for each code in a list of
 * reference codes. Callers use enqueue, which stores the codes in the intent under a fixed extra
 * key and schedules the job. onHandleWork then reads that list and sends one request per code
 * through ReferenceHistoryService, which is injected in onCreate.
 */
package galsatia.pgs.com.galsatia.components.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import javax.inject.Inject
import okhttp3.ResponseBody
import io.reactivex.Observable
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Service responsible for removing push tokens of the given ref codes from the api
 */
class RemoveTokensJobIntentService : JobIntentService() {

    @Inject
    lateinit var referenceHistoryService: ReferenceHistoryService

    companion object {
        fun enqueue(context: Context, work: Intent, tokens: ArrayList<String>) {
            work.putExtra("REF_CODES_EXTRA", tokens)
            // JobIntentService requires every enqueue for the same service class to use the same
            // job ID.
            enqueueWork(context, RemoveTokensJobIntentService::class.java, 66698, work)
        }
    }

    override fun onHandleWork(intent: Intent) {
        val refCodes: ArrayList<String>? = intent.getStringArrayListExtra("REF_CODES_EXTRA")

        //no codes added, do not proceed
        refCodes?: return

        // flatMapSingle runs the requests concurrently. The first failure ends the stream and logs
        // all the codes together, and successful responses are ignored.
        Observable.fromIterable(refCodes)
            .flatMapSingle(::sendRemoveInfo)
            .subscribe(::onRemoveSuccess) { logRemoveError(refCodes, it) }
    }

    override fun onCreate() {
        // Injection runs before super.onCreate, so referenceHistoryService is set before any work
        // is handled.
        dagger.android.AndroidInjection.inject(this)
        super.onCreate()
    }

    private fun sendRemoveInfo(it: String) = referenceHistoryService.sendRemoveInfoToServer(it)

    private fun onRemoveSuccess(responseBody: ResponseBody) { }

    private fun logRemoveError(refCodes: ArrayList<String>, it: Throwable) {
        // The wrapping exception keeps the original's stack trace but not its message.
        val throwable = Exception("Couldn't remove ref codes: $refCodes")
        throwable.stackTrace = it.stackTrace
        LogUtils.logThrowable(throwable)
    }
}
