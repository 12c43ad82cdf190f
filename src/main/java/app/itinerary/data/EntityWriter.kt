package app.itinerary.data

import io.reactivex.Single

/**
 * Write operations for one entity type; updateAll accepts a null list.
 */
interface EntityWriter<T> {
    fun insert(item: T)
    fun update(item: T)
    fun delete(item: T)
    fun insertAll(items: List<T>): Single<List<Long>>
    fun updateAll(items: List<T>?)

}
