package app.coroutines2

import db.c_2
import db.e_2
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.internal.ThreadContextKt
import tb.g0_2
import tb.g1_2
import tb.u_2
import wb.s_2
import wb.t_2

/**
 * Runs block in the caller's frame. A throw is captured as a value, so it goes through scope.M
 * like a normal result instead of escaping directly.
 */
internal fun <T, R> invokeUninterceptedOrReturn(
    scope: s_2<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        u_2(e, false)
    }
    // The block will resume scope later, so nothing is passed to scope.M now.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val token = scope.M(result)
    return when {
        token === g1_2.b -> COROUTINE_SUSPENDED // suspended
        token is u_2 -> {
            val cause = token.a
            val frame = scope.o
            throw if (g0_2.d() && frame is c_2) t_2.a(cause, frame) else cause
        }
        else -> g1_2.h(token) // direct result
    }
}

internal fun <R, T> runSuspendBlock(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    val actualCompletion = e_2.a(completion)
    val result = try {
        val context = completion.context
        // Only the synchronous part runs under completion's thread context. The finally restores
        // the previous context even when block throws.
        val yieldContext = ThreadContextKt.c(context, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            ThreadContextKt.a(context, yieldContext)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes actualCompletion itself, so resuming here as well would complete
    // it twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}
