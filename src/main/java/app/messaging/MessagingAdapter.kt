package app.messaging

import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import galsatia.pgs.com.galsatia.model.MessageType
import messages.Message

/**
 * Chat rows of one conversation: own messages on the right, the operator's replies and
 * notifications on the left, each with its time relative to when the list was loaded.
 */
class MessagingAdapter : RecyclerView.Adapter<MessagingAdapter.MessageViewHolder>() {

    private val messages = mutableListOf<Message>()
    private var now = System.currentTimeMillis()

    /** Replaces the rows; [loadedAt] (ms) is the reference for the relative times. */
    fun setItems(items: List<Message>, loadedAt: Long) {
        messages.clear()
        messages.addAll(items)
        now = loadedAt
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) = holder.bind(messages[position])

    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val bubble = view.findViewById<View>(R.id.message_bubble)
        private val text = view.findViewById<TextView>(R.id.message_text)
        private val time = view.findViewById<TextView>(R.id.message_time)

        fun bind(message: Message) {
            text.text = message.text.orEmpty()
            // Timestamps are stored in seconds.
            val millis = if (message.timestamp < 100_000_000_000L) message.timestamp * 1000 else message.timestamp
            time.text = DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS)
            val sent = message.type == MessageType.SENT
            (bubble.layoutParams as FrameLayout.LayoutParams).gravity = if (sent) Gravity.END else Gravity.START
            bubble.setBackgroundResource(if (sent) R.color.accent_color else R.color.black_40_color)
            bubble.requestLayout()
        }
    }
}
