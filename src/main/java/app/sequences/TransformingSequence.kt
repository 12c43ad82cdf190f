package app.sequences

/**
 * A sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [sequence]. The [iterator] of [TransformingSequence] is a composition
 * of the original [iterator] and the [transformer] function. The [transformer] function
 * is applied to each value lazily at the moment of calling [Iterator.next] function
 * on the resulting [iterator]. Underlying [iterator] is obtained at the moment of the call
 * of [Sequence.iterator] function of this sequence.
 */
public class TransformingSequence<T, R>
constructor(private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {

    /**
     * Each next call applies transformer once and caches nothing. Iterating twice runs transformer
     * again on every value; hasNext never runs it.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next(): R {
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
