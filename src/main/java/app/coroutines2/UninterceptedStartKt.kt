/*
 * Starts suspend blocks directly in the calling thread, without dispatching.
 * invokeUninterceptedOrReturn runs a block with a ScopeCoroutine as its completion. It turns the
 * block's immediate outcome into one of three things: the suspend marker, a returned value or a
 * thrown exception. runSuspendBlock runs a block under its completion's thread context. It sends
 * any immediate result or failure to that completion instead of returning it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines2

import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs block in the caller's frame. A throw is captured as a value, so it goes through scope.makeCompletingOnce
 * like a normal result instead of escaping directly.
 */
internal fun <T, R> invokeUninterceptedOrReturn(
    scope: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        // The false flag records this exception as not yet handled, so the scope's completion
        // logic still processes it.
        CompletedExceptionally(e, false)
    }
    // The block will resume scope later, so nothing is passed to scope.makeCompletingOnce now.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // makeCompletingOnce returns a waiting marker while children are still running, a
    // CompletedExceptionally on failure, or the boxed final value.
    val token = scope.makeCompletingOnce(result)
    return when {
        // The scope will resume its caller once the remaining children finish.
        token === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED // suspended
        token is CompletedExceptionally -> {
            val cause = token.cause
            val frame = scope.uCont
            // With stack-trace recovery enabled and a real stack frame available, the cause is
            // rebuilt to include the caller's frame before it is thrown.
            throw if (RECOVER_STACK_TRACES && frame is CoroutineStackFrame) recoverStackTrace(cause, frame) else cause
        }
        else -> token.unboxState() // direct result
    }
}

internal fun <R, T> runSuspendBlock(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    // The probe may return a wrapped continuation, so every later resume goes to actualCompletion
    // rather than completion.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Context elements such as thread-local values are installed for the block's synchronous
        // part, and the finally restores them even when the block throws.
        val yieldContext = updateThreadContext(context, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, yieldContext)
        }
    } catch (e: Throwable) {
        // A synchronous throw completes the continuation with a failure instead of reaching the
        // caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}
