package app.sequences

/** Creates a sequence from the specified [Iterator]. */
fun <T> Iterator<T>.asSequence(): Sequence<T> {
    // The lambda returns the same iterator every time, so a second pass would resume where the
    // first stopped. Constraining makes that second pass throw instead.
    return Sequence { this }.constrainOnce()
}

/**
 * Returns a sequence wrapping the given sequence, but ensuring it can be iterated only once.
 *
 * The operation is _intermediate_ and _stateless_.
 */
fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    // An already constrained sequence is returned as is, so wrapping it again adds no extra layer.
    return if (this is ConstrainedSequence<T>) this else ConstrainedSequence<T>(this)
}
