/*
 * Two-argument function type; invoke lacks operator, so call it by name.
 */
package functions

interface BiFunction<P1, P2, R> : Function<R> {
		fun invoke(first: P1, second: P2): R
}
