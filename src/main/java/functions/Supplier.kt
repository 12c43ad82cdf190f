package functions

/**
 * Represents a supplier of results.
 *
 * @param R the type of results supplied by this supplier
 */
interface Supplier<R> : Function<R> {
    /**
     * Gets a result.
     *
     * @return a result
     */
    operator fun invoke(): R
}
