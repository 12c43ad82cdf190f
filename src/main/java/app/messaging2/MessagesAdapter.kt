/*
 * Lists message threads, one row per MessagingThread, binding title, unread badge and message text
 * by looking views up by id on each bind. setThreads replaces the whole list and rebinds every
 * row. Tapping a row asks the view model to load that thread's itinerary.
 */
package app.messaging2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import messages.MessagingThread
import galsatia.pgs.com.galsatia.features.messages.MessagesViewModel
import galsatia.pgs.com.galsatia.model.MessageType

class MessagesAdapter(val viewModel: MessagesViewModel) : RecyclerView.Adapter<MessagesAdapter.ThreadViewHolder>() {

    private val threads = mutableListOf<MessagingThread>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreadViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_messaging_thread, parent, false)
        return ThreadViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThreadViewHolder, position: Int) {
        val thread = threads[position]
        holder.bind(thread)
    }

    override fun getItemCount(): Int = threads.size

    fun setThreads(data: List<MessagingThread>) {
        this.threads.clear()
        this.threads.addAll(data)
        notifyDataSetChanged()
    }

    inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(thread: MessagingThread) {
            itemView.findViewById<TextView>(R.id.messaging_thread_title).text = thread.title

            // The badge shows the count only when it is positive; zero or a negative count hides
            // it with GONE, freeing its space.
            if (thread.unreadCount > 0) {
                itemView.findViewById<TextView>(R.id.messaging_thread_badge).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.messaging_thread_badge).text = thread.unreadCount.toString()
            } else {
                itemView.findViewById<TextView>(R.id.messaging_thread_badge).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.messaging_thread_message).text = thread.text
            // Sent messages get the accent tint and every other type gets black_40_color, so a
            // recycled row always receives the tint for its current thread.
            itemView.findViewById<TextView>(R.id.messaging_thread_message).background.setTint(if (thread.type == MessageType.SENT) itemView.context.getColor(R.color.accent_color) else itemView.context.getColor(
                R.color.black_40_color))

            itemView.setOnClickListener {
                // A null title is passed on as an empty string.
                viewModel.loadItinerary(thread.itineraryId, thread.title ?: "")
            }
        }
    }

}
