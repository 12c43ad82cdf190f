/*
 * Declares the main service's HTTP endpoints for Retrofit, which builds the implementation from
 * the annotations: each method's path template, path and query parameters, header and body produce
 * one request. The return type fixes how a result arrives. Completable drops the body, and
 * Observable or Single of Response hands over status, headers and body even for non-2xx codes.
 * Single of ResponseBody gives the raw body. The passcode and itinerary calls match those in
 * LoginApi.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import galsatia.pgs.com.galsatia.components.network.model.ClientHolder
import galsatia.pgs.com.galsatia.components.network.model.FormRequest
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.dnd.DNDCancelRequestBody
import galsatia.pgs.com.galsatia.components.network.model.dnd.DNDRequestBody
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightsJsonResponse
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalRequestBody
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalResponse
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalResponse

interface GalsatiaApiRequest {

    @POST("itineraries/passcode_request")
    fun requestPasscode(@Body formRequest: FormRequest): Completable

    @GET("itineraries/{refNumber}")
    fun getItinerary(@Path("refNumber") refNumber: String): Observable<Response<ItineraryResponse>>

    /**
     * The version query is fixed in the path, and the If-Modified-Since header makes the request
     * conditional, so a 304 with an empty body can come back. The Response wrapper lets callers
     * tell that apart from a fresh 200.
     */
    @GET("icons?version=android")
    fun getIcons(@Header("If-Modified-Since") modifiedSince: String): Single<Response<ResponseBody>>

    @GET("flight_alerts/{ref-num}")
    fun getFlights(@Path("ref-num") refNumber: String): Single<Response<FlightsJsonResponse>>

    /**
     * This call and the other Single<T> calls without Response report non-2xx statuses as
     * stream errors.
     */
    @GET("itineraries/{refNumber}/journal")
    fun getJournal(@Path("refNumber") refNumber: String?): Single<JournalResponse>

    @POST("itineraries/{refNumber}/journal")
    fun postJournal(@Path("refNumber") refNumber: String,
                    @Body journalRequestBody: JournalRequestBody): Single<PostJournalResponse>

    /**
     * When fullname is null, Retrofit leaves the query parameter out, which gives just
     * itineraries/<ref>/journal/<uuid>.
     */
    @DELETE("itineraries/{refNumber}/journal/{uuid}")
    fun deleteJournal(@Path("refNumber") refNumber: String,
                      @Path("uuid") uuid: String,
                      @Query("fullname") fullname: String?): Single<ResponseBody>

    @PUT("itineraries/{refNumber}/clients")
    fun putClient(@Path("refNumber") refNumber: String?,
                  @Body clientRequestBody: ClientHolder): Completable

    @POST("itineraries/{refNumber}/do_not_disturb_time")
    fun doNotDisturb(@Path("refNumber") refNumber: String,
                     @Body body: DNDRequestBody): Completable

    @POST("itineraries/{refNumber}/do_not_disturb_cancellation")
    fun cancelDoNotDisturb(@Path("refNumber") refNumber: String,
                           @Body body: DNDCancelRequestBody): Completable


    @DELETE("devices/{deviceToken}")
    fun removeTokenForEntry(@Path("deviceToken") deviceToken: String,
                            @Query("referenceNumber") referenceNumber: String): Single<ResponseBody>

}
