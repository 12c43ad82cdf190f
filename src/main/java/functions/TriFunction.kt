/*
 * Three-argument function type whose operator invoke allows the call syntax f(a, b, c).
 */
package functions

interface TriFunction<P1, P2, P3, R> : Function<R> {
    operator fun invoke(first: P1, second: P2, third: P3): R
}
