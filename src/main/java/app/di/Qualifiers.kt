package app.di

import javax.inject.Qualifier

/** The application Context (not an Activity). */
@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationContext

/** Retrofit.Builder with the Moshi converter. */
@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class NamedForMoshi

/** OkHttpClient with 60 s timeouts (downloads). */
@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class NamedForLongTimeout

/** OkHttpClient with 15 s timeouts (API calls). */
@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class NamedForShortTimeout

/** Retrofit.Builder with the Gson converter. */
@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class NamedGson
