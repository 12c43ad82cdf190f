package net.mivavan

import kotlin.random.Random

/**
 * Only nextInt() (and nextBits, from its upper bits) is forwarded here; every call reads delegate again, so its getter may return a
 * different source each time.
 */
abstract class DelegatingRandom : Random() {
    abstract val delegate: java.util.Random
    public override fun nextInt(): Int = delegate.nextInt()
    override fun nextBits(bitCount: Int): Int = delegate.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
