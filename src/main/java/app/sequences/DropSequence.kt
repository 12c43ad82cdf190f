package app.sequences

/** A sequence that returns the values from the underlying [sequence], drops the first [count] values. */
class DropSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int
) : Sequence<T>, DropTakeSequence<T> {

    init {
        // Zero is allowed and drops nothing.
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    // Wraps this sequence instead of merging the counts when their sum overflows.
    override fun drop(n: Int): Sequence<T> =
        (count + n).let { if (it < 0) DropSequence(this, n) else DropSequence(sequence, it) }

    /**
     * Dropping is deferred until the first hasNext or next call. After that, left stays at 0 and
     * the loop is skipped.
     */
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var left = count

        private fun drop() {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            drop()
            return iterator.hasNext()
        }

        override fun next(): T {
            drop()
            return iterator.next()
        }
    }
}
