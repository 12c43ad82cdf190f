/*
 * Coroutine context element that wraps continuations, found either under its companion Key or
 * under a polymorphic ElementKey whose chain leads back to this element's own key. In both lookup
 * and removal the element acts as a one-element context. A match gives back the element itself or
 * an empty context. Any other key gives null, or the element unchanged.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.EmptyCoroutineContext

interface Interceptor : Element {
    /**
     * A [key][Element.key] to identify [Interceptor] instances.
     */
    companion object Key : CoroutineContext.Key<Interceptor>

    override operator fun <E : Element> get(key: CoroutineContext.Key<E>): E? {
        // A polymorphic key matches when this element's key is its sub key and the cast succeeds
        if (key is ElementKey<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return if (key.isSubKeyOf(this.key)) key.tryCast(this) as? E else null
        }
        /**
         * A plain key matches only when it is the companion Key object itself.
         */
        @Suppress("UNCHECKED_CAST")
        return if (Key === key) this as E else null
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is ElementKey<*, *>) {
            return if (key.isSubKeyOf(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        }
        return if (Key === key) EmptyCoroutineContext else this
    }

    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * The default does nothing with the released continuation.
     */
    fun releaseInterceptedContinuation(continuation: Continuation<*>) {
    }
}
