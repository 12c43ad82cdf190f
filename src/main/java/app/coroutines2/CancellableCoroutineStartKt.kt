/*
 * Starts coroutines through their interceptor in a cancellable way: both functions resume the
 * intercepted continuation with Unit via resumeCancellableWith. runSafely catches any exception
 * thrown while creating or dispatching the coroutine and hands it to a completion continuation as
 * a failed Result, so the caller does not see the exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutines2

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

internal fun <R, T> (suspend R.() -> T).startCoroutineCancellableWithReceiver(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
): Unit =
    runSafely(completion) {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    }

internal fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>): Unit =
    runSafely(fatalCompletion) {
        // The continuation already exists here, so only interception or dispatch can throw, and
        // that failure goes to fatalCompletion rather than to this continuation.
        intercepted().resumeCancellableWith(Result.success(Unit), null)
    }

// Reports any failure while starting the coroutine to the given completion
private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
