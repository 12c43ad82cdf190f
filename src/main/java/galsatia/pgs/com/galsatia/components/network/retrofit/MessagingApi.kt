/*
 * Declares, for Retrofit, the two message calls, one posting a message and one fetching messages.
 * Both address the same resource, built from four path segments (operator code, reference code,
 * app id and notification id), and they differ only by method and payload.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import galsatia.pgs.com.galsatia.components.network.model.messaging.MessagesResponse
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessageData
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessageResponse

interface MessagingApi {

    @POST("messages/{operator_code}/{reference_code}/{app_id}/{notification_id}")
    fun postMessage(@Path("operator_code") operatorCode: String,
                    @Path("reference_code") referenceCode: String,
                    @Path("app_id") appId: String,
                    @Path("notification_id") notificationId: String,
                    @Body postMessageData: PostMessageData): Observable<Response<PostMessageResponse>>

    /**
     * A null since drops the query parameter, so the request carries no since filter. Both calls
     * wrap Response, so non-2xx statuses arrive as values.
     */
    @GET("messages/{operator_code}/{reference_code}/{app_id}/{notification_id}")
    fun getMessages(@Path("operator_code") operatorCode: String,
                    @Path("reference_code") referenceCode: String,
                    @Path("app_id") appId: String,
                    @Path("notification_id") notificationId: String,
                    @Query("since") since: Long?): Observable<Response<MessagesResponse>>

}
