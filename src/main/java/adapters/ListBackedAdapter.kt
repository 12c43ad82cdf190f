/*
 * RecyclerView adapter base whose rows live in an internal list; positions and counts read it
 * directly, and replaceItems swaps the whole contents and then redraws every row.
 */
package adapters

import androidx.recyclerview.widget.RecyclerView

abstract class ListBackedAdapter<T, V : RecyclerView.ViewHolder> : RecyclerView.Adapter<V>() {

    companion object {
        private val lock = Any()
    }

    @get:JvmName("itemList") protected val items: MutableList<T> = ArrayList()

    fun getItem(position: Int) = items[position]

    fun getItems() = items

    fun replaceItems(collection: Collection<T>) {
        synchronized(lock) {
            getItems().clear()
            getItems().addAll(collection)
        }

        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

}
