/*
 * Declares, for Retrofit, the endpoints around passcode and itinerary access: passcode request,
 * itinerary and operator-type lookups, attachment size, download confirmation and detail changes.
 * Calls returning Completable only report success or failure, while the Response-wrapped ones let
 * the caller read the HTTP status.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import galsatia.pgs.com.galsatia.components.network.model.AttachmentSizeResponse
import galsatia.pgs.com.galsatia.components.network.model.FormDetailsChangesRequest
import galsatia.pgs.com.galsatia.components.network.model.FormRequest
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.OperatorTypeResponse

interface LoginApi {
    @POST("itineraries/passcode_request")
    fun requestPasscode(@Body formRequest: FormRequest): Completable

    @GET("itineraries/{refNumber}")
    fun getItinerary(@Path("refNumber") refNumber: String): Observable<Response<ItineraryResponse>>

    /**
     * Response wrapping keeps non-2xx replies as values whose body() is null, so callers check
     * isSuccessful before reading it.
     */
    @GET("itineraries/operator_type/{operatorCode}")
    fun getOperatorType(@Path("operatorCode") operatorCode: String): Single<Response<OperatorTypeResponse>>

    /**
     * Omitted arguments take Networking.DEVICE_NAME, so a call giving only refNumber X requests
     * itineraries/X/size?device=android; Retrofit just sees the filled-in values.
     */
    @GET("itineraries/{refNumber}/size")
    fun getAttachmentsSizeWithDefaults(@Path("refNumber") refNumber: String = Networking.DEVICE_NAME,
                           @Query("device") device: String = Networking.DEVICE_NAME): Observable<Response<AttachmentSizeResponse>>

    @POST("itineraries/{ref-num}/download_confirmation")
    fun userDownloadConfirmation(@Path("ref-num") refNumber: String,
                                 @Body formRequest: FormRequest): Completable

    @POST("itineraries/{ref-num}/new_details")
    fun userDetailsChanges(@Path("ref-num") refNumber: String,
                                 @Body formDetailsChangesRequest: FormDetailsChangesRequest): Completable
}
