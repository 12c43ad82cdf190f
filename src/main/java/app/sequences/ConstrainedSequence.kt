package app.sequences

import java.util.concurrent.atomic.AtomicReference

/** A wrapper for a [Sequence] that can be iterated only once. */
class ConstrainedSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        // getAndSet hands the sequence to exactly one caller, even across threads. Every later
        // call finds null and throws.
        sequenceRef.getAndSet(null)?.let {
            return it.iterator()
        }
        throw IllegalStateException("This sequence can be consumed only once.")
    }
}
