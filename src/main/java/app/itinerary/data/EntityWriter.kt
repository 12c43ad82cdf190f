package app.itinerary.data

import io.reactivex.Single

/**
 * Write operations for one entity type; removeAll deletes the given rows and accepts a null list.
 */
interface EntityWriter<T> {
    fun insert(item: T)
    fun update(item: T)
    fun delete(item: T)
    fun insertAll(items: List<T>): Single<List<Long>>
    fun removeAll(items: List<T>?)

}
