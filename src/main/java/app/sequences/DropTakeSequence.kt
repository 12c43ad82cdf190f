package app.sequences

/** A sequence that supports drop(n) operation, composing the counts instead of nesting wrappers. */
interface DropTakeSequence<T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}
