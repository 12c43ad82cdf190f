/*
 * Shows a journal as a RecyclerView list: one or two header rows (an optional day indicator, then
 * an add-note row) followed by journal entries, all held in a single list so that list indexes
 * equal adapter positions. The add-note row's draft text, picked photo path, loading flag and
 * one-shot clear flag live in the adapter. Each setter stores its value and then calls
 * notifyItemChanged on the add row, and the next bind copies that state into the AddNoteView.
 * Send, photo, arrow and delete taps are passed to JournalViewModel rather than changing the list
 * directly.
 */
package galsatia.pgs.com.galsatia.features.journals.view.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.ViewJournalsAddNewBinding
import app.binding.ViewJournalsDayBinding
import app.binding.ViewJournalsItemBinding
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import journal.viewmodel.JournalViewModel
import ui.helpers.ObservingTextWatcher
import ui.helpers.setTextWithLinks
import java.nio.ByteBuffer
import java.security.MessageDigest
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.view.activity.ImagePreviewActivity
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView
import galsatia.pgs.com.galsatia.features.journals.view.custom.listener
import galsatia.pgs.com.galsatia.features.journals.view.custom.photoBtnMode
import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

@SuppressLint("DefaultLocale")
class JournalListAdapter(
    private val viewModel: JournalViewModel,
    model: DailyViewModel?
) : RecyclerView.Adapter<JournalListAdapter.ViewHolder>() {

    /**
     * Header rows are stored here too, so entries start at index headerCount. Writes take the
     * shared lock; reads do not.
     */
    private val items = ArrayList<JournalItem>()
    private val headerCount: Int
    private val addPosition: Int

    /**
     * The header layout is fixed here and cannot change later. Offline mode, or a null model,
     * gives [add]; otherwise the list is [day, add]. The arrow mode is read once from
     * model.arrowMode.value, and a null dayNumber shows as day 0.
     */
    init {
        if (model == null || viewModel.isOfflineMode()) {
            items.add(0, JournalItem())
            headerCount = 1
            addPosition = 0
        } else {
            items.add(
                0, JournalItem(
                    dayNumber = model.dayNumber ?: 0,
                    headerDateText = model.dateText,
                    arrowMode = model.arrowMode.value
                )
            )
            items.add(1, JournalItem())
            headerCount = 2
            addPosition = 1
        }
    }

    /**
     * State for the add-note row. It survives rebinds and recycling because it lives in the
     * adapter, not in the view.
     */
    private var noteText: String? = null
    private var imagePath: String? = null
    private var noteLoading = false
    private var clearNote = false
    private var dayIndicator: DayIndicatorView? = null

    fun clearNoteText() {
        LogUtils.logDebugTag(TAG, "set clearNoteText true")

        // A one-shot flag: the next bindAddNote empties the field and resets it.
        clearNote = true
        notifyItemChanged(addPosition)
    }

    fun addItem(item: JournalItem) {
        synchronized(lock) {
            // New entries go directly under the headers, so the newest entry shows first. The add
            // row is then rebound.
            items.add(headerCount, item)
        }
        notifyItemInserted(headerCount)
        notifyItemChanged(addPosition)
    }

    fun removeItem(adapterPosition: Int) {
        synchronized(lock) {
            // The adapter position is used as the list index, which is valid because headers are
            // list members. Position 0 on a one-header list would remove the add row itself.
            items.removeAt(adapterPosition)
        }
        notifyItemRemoved(adapterPosition)
        notifyItemChanged(addPosition)
    }

    /**
     * A single watcher instance is shared across binds, so removing it before adding it again
     * leaves at most one registration per EditText.
     */
    private val noteTextWatcher = object : ObservingTextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateNoteText(s.toString())
        }
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION (-1) return null instead of throwing.
     */
    fun getItem(position: Int) = if (position < 0) null else items[position]

    inner class ViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Each viewType matches the binding that onCreateViewHolder inflated, so the casts below
         * hold. A journal row must have a non-null item.
         */
        internal fun bind(item: JournalItem?, viewType: Int) {
            when (viewType) {
                ViewType.JOURNAL_ITEM.ordinal -> bindJournalItem(itemView, item!!)
                ViewType.ADD_JOURNAL.ordinal -> bindAddNote(itemView, item)
                ViewType.DAY_INDICATOR.ordinal -> bindDayIndicator((binding as ViewJournalsDayBinding).dayIndicator, item)
            }
        }

        private fun bindAddNote(view: View, item: JournalItem?) {
            val binding = binding as ViewJournalsAddNewBinding
            val addNoteView = binding.addNoteView

            // With no item, the top margin becomes twice the bottom margin, for example bottom 8
            // gives top 16.
            if (item == null) {
                addNoteView.layoutParams.apply {
                    this as RecyclerView.LayoutParams
                    topMargin = bottomMargin * 2
                }
            }

            addNoteView.noteEt?.removeTextChangedListener(noteTextWatcher)
            addNoteView.noteEt?.addTextChangedListener(noteTextWatcher)
            addNoteView.noteText = currentNoteText()
            addNoteView.noteLoading = noteLoading
            addNoteView.listener = object : AddNoteView.Listener {
                override fun onSendClick() {
                    viewModel.postStringPair(
                        binding.addNoteView.noteText,
                        imagePath)
                }

                override fun onPhotoClick(photoBtnMode: AddNoteView.PhotoBtnMode) {
                    viewModel.setPhotoBtnMode(photoBtnMode)
                }
            }

            // Runs before the clearNote check, so a pending clear still selects the old text
            // first.
            if (!TextUtils.isEmpty(currentNoteText())) {
                addNoteView.selectNoteText()
            }

            if (clearNote) {
                addNoteView.noteText = null
                LogUtils.logDebugTag(TAG, "set clearNoteText false")

                clearNote = false
            }

            // A picked photo switches the button to remove mode. Memory cache, disk cache and a
            // fresh signature are all bypassed so that a changed file at the same path is
            // reloaded.
            if (!TextUtils.isEmpty(imagePath)) {
                addNoteView.clearPhoto()
                addNoteView.photoBtnMode = AddNoteView.PhotoBtnMode.MODE_PHOTO_REMOVE
                addNoteView.imageVisibility = View.VISIBLE
                Glide.with(view).load(imagePath)
                    .apply(
                        RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .signature(TimestampSignature()))
                    .into(addNoteView.photoIv!!)
            } else {
                addNoteView.clearPhoto()
                addNoteView.imageVisibility = View.GONE
                addNoteView.photoBtnMode = AddNoteView.PhotoBtnMode.MODE_PHOTO_ADD
            }
        }

        private fun bindDayIndicator(view: DayIndicatorView, item: JournalItem?) {
            // The view is kept so that updateArrowMode can change arrows without rebinding.
            dayIndicator = view
            if (item != null) {
                view.dateText = item.headerDateText
                view.dayText = view.resources.getString(R.string.day_format, item.dayNumber)
                view.arrowMode = DayIndicatorView.ArrowMode.fromJournalArrowMode(item.arrowMode)
            }

            view.leftArrowClickListener = { viewModel.showLoading() }
            view.rightArrowClickListener = { viewModel.hideLoading() }
        }

        private fun bindJournalItem(view: View, item: JournalItem) {
            val binding = binding as ViewJournalsItemBinding

            binding.dateText.text = item.dateText

            // Left padding is never changed here, so it gives a stable reference even on a
            // recycled holder. For example, left 16 gives bottom 16 with a photo and 0 without.
            val initialPadding = binding.itemContainer.paddingLeft
            bindNoteText(binding.journalItemNoteText, item.noteText)

            if (!TextUtils.isEmpty(item.imagePath)) {
                Glide.with(view).load(item.imagePath).into(binding.journalItemPhotoView)
                binding.journalItemPhotoView.setOnClickListener {
                    ImagePreviewActivity.open(binding.journalItemPhotoView.context, item.imagePath!!)
                }

                binding.itemContainer.setPadding(
                    binding.itemContainer.paddingLeft, binding.itemContainer.paddingTop,
                    binding.itemContainer.paddingRight, initialPadding
                )
            } else {
                binding.itemContainer.setPadding(
                    binding.itemContainer.paddingLeft, binding.itemContainer.paddingTop,
                    binding.itemContainer.paddingRight, 0
                )

                // Clears any image left over from a recycled holder.
                binding.journalItemPhotoView.setImageDrawable(null)
            }

            binding.deleteView.visibility = if (item.isOwner) View.VISIBLE else View.GONE
            binding.deleteView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects inserts and removals made
                // after binding.
                viewModel.postJournalItemPair(adapterPosition, item)
            }
        }
    }

    fun updateArrowMode(arrowMode: DayIndicatorView.ArrowMode) {
        dayIndicator?.applyArrowMode(arrowMode)
    }

    fun updateNoteText(text: String?) {
        noteText = text
    }

    fun currentNoteText() = noteText

    // The names the journal list fragment calls these by.
    fun setPhotoPath(path: String?) = updateImagePath(path)
    fun setItems(newItems: Collection<JournalItem>) = replaceItems(newItems)
    fun setLoading(loading: Boolean) = updateNoteLoading(loading)
    fun getAddText() = currentNoteText()
    fun setArrowMode(arrowMode: DayIndicatorView.ArrowMode) = updateArrowMode(arrowMode)
    fun refreshItem(position: Int) = removeItem(position)
    fun clearInput() = clearNoteText()
    fun addJournal(item: JournalItem) = addItem(item)

    /**
     * Rebinds the add row so the AddNoteView shows the new loading state.
     */
    fun updateNoteLoading(loading: Boolean) {
        LogUtils.logDebugTag(TAG, "set note loading $loading")

        noteLoading = loading
        notifyItemChanged(addPosition)
    }

    fun replaceItems(newItems: Collection<JournalItem>) {
        synchronized(lock) {
            // Header placeholders have no uuid and are kept; all journal entries are replaced.
            with(items.iterator()) {
                // iterator.remove() deletes during the loop without a
                // ConcurrentModificationException. For example, [day, add, a, b] plus [c] gives
                // [day, add, c].
                forEach {
                    if (it.uuid == null) return@forEach

                    remove()
                }
            }

            // New entries are appended after the headers in the order the collection gives them.
            items.addAll(newItems)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), getItemViewType(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when {
        viewType == ViewType.DAY_INDICATOR.ordinal -> ViewHolder(
            ViewJournalsDayBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        viewType == ViewType.ADD_JOURNAL.ordinal -> ViewHolder(
            ViewJournalsAddNewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        else -> ViewHolder(
            ViewJournalsItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Null or empty hides the photo on the next bind and returns the button to add mode.
     */
    fun updateImagePath(uriString: String?) {
        LogUtils.logDebugTag(TAG, "set image path $uriString")

        imagePath = uriString
        notifyItemChanged(addPosition)
    }

    /**
     * Both null and empty text hide the view, so a photo-only entry shows no blank text line.
     */
    private fun bindNoteText(view: TextView, noteText: String?) {
        when {
            noteText != null -> when {
                noteText.isNotEmpty() -> {
                    view.visibility = View.VISIBLE
                    view.setTextWithLinks(noteText)
                }
                else -> view.visibility = View.GONE
            }
            else -> view.visibility = View.GONE
        }
    }

    // A new signature per instance, so the picked photo is never served from cache.
    private class TimestampSignature: Key {
        /**
         * The value has millisecond resolution, so two signatures created in the same millisecond
         * compare equal.
         */
        private val timestamp = System.currentTimeMillis().toString()
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(ByteBuffer.wrap(timestamp.toByteArray(Charsets.UTF_8)))
        }

        /**
         * equals and hashCode both use only the timestamp, matching what updateDiskCacheKey
         * writes.
         */
        override fun equals(other: Any?) = when (other) {
            is TimestampSignature -> timestamp == other.timestamp
            else -> false
        }

        override fun hashCode() = timestamp.hashCode()
    }

    override fun getItemCount() = items.size

    /**
     * With two headers, position 0 is the day row, 1 is the add row, and 2 onward are entries.
     * With one header, 0 is the add row.
     */
    override fun getItemViewType(position: Int) = when {
        headerCount == 2 -> when(position) {
            0 -> ViewType.DAY_INDICATOR.ordinal
            1 -> ViewType.ADD_JOURNAL.ordinal
            else -> ViewType.JOURNAL_ITEM.ordinal
        }
        else -> when (position) {
            0 -> ViewType.ADD_JOURNAL.ordinal
            else -> ViewType.JOURNAL_ITEM.ordinal
        }
    }

    companion object {
        /**
         * This lock lives in the companion object, so every adapter instance shares it.
         */
        private val lock = Any()

        private val TAG = JournalListAdapter::class.java.simpleName

        /**
         * Ordinals serve as the integer view types, so reordering the constants changes those
         * integers consistently everywhere in this class.
         */
        enum class ViewType {
            DAY_INDICATOR,
            ADD_JOURNAL,
            JOURNAL_ITEM
        }
    }
}
