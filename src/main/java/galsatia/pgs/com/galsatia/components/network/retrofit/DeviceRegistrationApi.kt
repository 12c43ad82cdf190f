package galsatia.pgs.com.galsatia.components.network.retrofit

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

import galsatia.pgs.com.galsatia.components.network.model.gcm.DeviceData

interface DeviceRegistrationApi {

    /**
     * The raw Response lets callers read the status code; the body is ignored.
     */
    @POST("api/androidpn")
    fun registerDevice(@Body deviceData: DeviceData): Single<Response<Unit>>

}
