/*
 * Dagger module that builds the HTTP stack. One shared interceptor list feeds two OkHttp clients
 * with 15-second and 60-second timeouts, and each client is wrapped by a Retrofit builder. Each
 * API interface is then created from one of those builders, with a base URL passed through
 * serverUrl. The NamedGson builder pairs the short client with the customised Gson. The
 * NamedForMoshi builder pairs the short client with Moshi and already carries a base URL. The
 * NamedForLongTimeout builder pairs the long client with Gson.
 */
package app.di

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Response as HttpResponse
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

import app.itinerary3.DeviceInfo

import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi
import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi
import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi
import galsatia.pgs.com.galsatia.components.network.retrofit.Networking
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.WeatherRequest
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

@Module
class NetworkModule {

    @Provides
    @Singleton
    fun provideDeviceRegistrationApi(@NamedForMoshi moshiBuilder: Retrofit.Builder): DeviceRegistrationApi =
        moshiBuilder.build().create(DeviceRegistrationApi::class.java)

    /**
     * Registers Networking's adapters for Long and ByteArray, so every Retrofit client built on
     * this Gson converts those types through them.
     */
    @Provides
    @NamedGson
    @Singleton
    fun provideGson(): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(Long::class.java, Networking.LongTypeAdapter())
            .registerTypeAdapter(ByteArray::class.java, Networking.ByteArrayToBase64Serializer())
        return builder.create()
    }

    /**
     * newBuilder copies the NamedGson settings and adapters; serializeNulls writes null fields as
     * JSON null instead of omitting them, and a new Gson is made per injection.
     */
    @Provides
    fun provideNullSerializingGson(@NamedGson gson: Gson): Gson {
        return gson.newBuilder().serializeNulls().create()
    }

    /**
     * Singleton list shared by both clients, so both run the interceptors in this order: the
     * logger is outermost, so it logs each request before the User-Agent and Accept-Language
     * headers are added.
     */
    @Provides
    @Singleton
    fun provideInterceptors(applicationContext: Context): ArrayList<Interceptor> {
        val interceptors = ArrayList<Interceptor>()
        interceptors.add(HttpLoggingInterceptor(HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BASIC))
        interceptors.add(UserAgentInterceptor(applicationContext))
        return interceptors
    }

    /**
     * The NamedGson builder is one shared object and baseUrl changes it in place, so LoginApi,
     * GalsatiaApiRequest and WeatherRequest each set their own base URL right before build.
     */
    @Provides
    @Singleton
    fun provideLoginApi(@NamedGson retrofitBuilder: Retrofit.Builder): LoginApi {

        return retrofitBuilder.baseUrl(serverUrl("https://live.travel.example/v3/api/")).build().create(LoginApi::class.java)
    }

    @Provides
    @Singleton
    fun provideMessagingApi(@NamedForMoshi moshiBuilder: Retrofit.Builder): MessagingApi =
        moshiBuilder.build().create(MessagingApi::class.java)

    /**
     * Unlike the Gson builders, this one gets its base URL at creation, so DeviceRegistrationApi
     * and MessagingApi call build directly and both resolve against the v3 root.
     */
    @Provides
    @NamedForMoshi
    @Singleton
    fun provideMoshiRetrofitBuilder(@NamedForShortTimeout okHttpClient: HttpClient): Retrofit.Builder {
        val builder = Retrofit.Builder()
        builder.baseUrl(serverUrl("https://live.travel.example/v3/"))
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
        return builder
    }

    /**
     * The only API built on the 60-second client, pointed at its own map cache host.
     */
    @Provides
    @Singleton
    fun provideOfflineMapRequest(@NamedForLongTimeout retrofitBuilder: Retrofit.Builder): OfflineMapRequest =
        retrofitBuilder.baseUrl(serverUrl("https://mapcache.travel.example/")).build().create(OfflineMapRequest::class.java)

    @Provides
    @NamedForLongTimeout
    @Singleton
    fun provideLongTimeoutClient(interceptors: ArrayList<Interceptor>): HttpClient {
        val builder = HttpClient.Builder()
        // OkHttp applies each of these per phase, so a slow transfer that keeps receiving bytes is
        // not cut off after 60 seconds.
        builder.connectTimeout(60, TimeUnit.SECONDS)
        builder.readTimeout(60, TimeUnit.SECONDS)
        builder.writeTimeout(60, TimeUnit.SECONDS)
        // A new Builder starts with no interceptors, so the shared list ends up as the only set on
        // the client.
        if (builder.interceptors().isNotEmpty()) {
            builder.interceptors().clear()
        }

        interceptors.forEach {
            builder.addInterceptor(it)
        }

        return builder.build()
    }

    /** The client injected without a qualifier (file downloads) is the long-timeout one. */
    @Provides
    fun provideHttpClient(@NamedForLongTimeout client: HttpClient): HttpClient = client

    /**
     * Same construction as the long client but with 15-second timeouts; every API here except
     * OfflineMapRequest goes through it.
     */
    @Provides
    @NamedForShortTimeout
    @Singleton
    fun provideShortTimeoutClient(interceptors: ArrayList<Interceptor>): HttpClient {
        val builder = HttpClient.Builder()
        builder.connectTimeout(15, TimeUnit.SECONDS)
        builder.readTimeout(15, TimeUnit.SECONDS)
        builder.writeTimeout(15, TimeUnit.SECONDS)
        if (builder.interceptors().isNotEmpty()) {
            builder.interceptors().clear()
        }

        interceptors.forEach {
            builder.addInterceptor(it)
        }

        return builder.build()
    }


    /**
     * Carries no base URL, so each consumer must call baseUrl before build, or Retrofit's build
     * throws.
     */
    @Provides
    @NamedGson
    @Singleton
    fun provideGsonRetrofitBuilder(@NamedForShortTimeout okHttpClient: HttpClient, @NamedGson gson: Gson): Retrofit.Builder {
        val builder = Retrofit.Builder()
        builder.client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))

        return builder
    }

    /**
     * Also has no base URL; provideOfflineMapRequest sets one before building.
     */
    @Provides
    @NamedForLongTimeout
    @Singleton
    fun provideGsonRetrofitBuilderAlt(@NamedForLongTimeout okHttpClient: HttpClient, @NamedGson gson: Gson): Retrofit.Builder {
        val builder = Retrofit.Builder()
        builder.client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))

        return builder
    }

    @Provides
    @Singleton
    fun provideGalsatiaApiRequest(@NamedGson retrofitBuilder: Retrofit.Builder): GalsatiaApiRequest = retrofitBuilder
        .baseUrl(serverUrl("https://live.travel.example/v3/api/")).build().create(GalsatiaApiRequest::class.java)

    /**
     * Runs on every request of both clients; addHeader appends rather than replaces, so a header
     * already set on the request stays alongside the new value.
     */
    class UserAgentInterceptor
        constructor(val applicationContext: Context) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): HttpResponse {
            val originalRequest = chain.request()
            val newRequest = originalRequest.newBuilder()
                .addHeader("User-Agent", DeviceInfo.getUserAgent(applicationContext))
                .addHeader("Accept-Language", DeviceInfo.getLanguageTag(applicationContext))
                .build()

            return chain.proceed(newRequest)
        }

    }

    /**
     * Forwards each line that the logging interceptor produces to LogUtils.logDebug, tagged with
     * Networking.networkingClass.
     */
    class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            LogUtils.logDebug(Networking.networkingClass, message)
        }
    }

    /**
     * Even this third-party host is redirected when the server-root property is set, because
     * serverUrl rewrites any host.
     */
    @Provides
    @Singleton
    fun provideWeatherRequest(@NamedGson retrofitBuilder: Retrofit.Builder): WeatherRequest {

        return retrofitBuilder
            .baseUrl(serverUrl("https://api.openweathermap.org/data/2.5/"))
            .build()
            .create(WeatherRequest::class.java)
    }

    companion object {
        /**
         * The one setting for the server: a root such as "http://127.0.0.1:8080" given as this Java
         * system property replaces the scheme and host of every server address; the paths stay.
         * Without it the fixed hosts written in the code are used.
         */
        const val SERVER_ROOT_PROPERTY = "travel.server.root"

        @JvmStatic
        fun serverUrl(url: String): String {
            val root = System.getProperty(SERVER_ROOT_PROPERTY)?.trim()?.trimEnd('/')
            if (root.isNullOrEmpty()) return url
            return root + "/" + url.substringAfter("://").substringAfter('/', "")
        }
    }

}

