/*
 * Retrofit call that POSTs an OfflineMapBody to map/ and emits one OfflineMapResponse as an RxJava
 * Single.
 */
package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface OfflineMapRequest {

    @POST("map/")
    fun getOfflineMap(@Body body: OfflineMapBody): Single<OfflineMapResponse>
}
