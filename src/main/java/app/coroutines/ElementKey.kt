package app.coroutines

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

/**
 * A key that matches elements stored under its base key, narrowed to E by safeCast.
 */
abstract class ElementKey<B : Element, E : B>(
    baseKey: Key<B>,
    private val safeCast: (element: Element) -> E?
) : Key<E> {

    // Nested keys all point back to the outermost base key
    private val topKey: Key<*> = (baseKey as? ElementKey<*, *>)?.topKey ?: baseKey

    fun tryCast(element: Element): E? = safeCast(element)

    /**
     * Compared by identity, against this key or the outermost base key.
     */
    fun isSubKeyOf(key: Key<*>): Boolean =
        key === this || topKey === key
}
