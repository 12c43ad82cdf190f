/*
 * Exposes the coroutine suspension marker through a plain function returning Any.
 */
package coroutines

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

fun suspended(): Any = COROUTINE_SUSPENDED
