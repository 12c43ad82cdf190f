/*
 * Base coroutine context element whose key is set at construction and is final.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

abstract class ContextElement(final override val key: Key<*>) : Element
