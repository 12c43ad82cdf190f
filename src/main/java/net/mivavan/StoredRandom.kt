package net.mivavan

import java.util.Random

class StoredRandom : DelegatingRandom() {

    @JvmField
    val storage: Storage = Storage()

    /**
     * Read through storage on every access, never cached in this class.
     */
    override val delegate: Random
        get() = storage.get()
}

/** Keeps one java.util.Random per thread, made on first use. */
class Storage : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
