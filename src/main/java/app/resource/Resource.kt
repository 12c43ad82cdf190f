package app.resource

/**
 * Wrapper of a value that may be absent, so it can travel through RxJava streams (which do not
 * accept null). `data` and `value` are the same value under the two names callers use.
 */
data class Resource<T>(val data: T?) {

    val value: T?
        get() = data

    val isPresent: Boolean
        get() = data != null

    val isEmpty: Boolean
        get() = data == null

    companion object {
        @JvmStatic
        fun <T> empty(): Resource<T> = Resource(null)

        @JvmStatic
        fun <T> of(value: T?): Resource<T> = Resource(value)
    }
}

/** Wraps a nullable value; a missing value becomes an empty Resource instead of a null. */
fun <T> T?.optional(): Resource<T> = Resource(this)

fun <T> T?.toResource(): Resource<T> = Resource(this)

@JvmName("toResourceOf")
fun <T> toResource(value: T?): Resource<T> = Resource(value)
