/*
 * Provides a note-entry panel with a text field, a photo preview, a progress view and two buttons
 * whose clicks go to one Listener. Construction applies the default style and reads the compact
 * attribute. It then inflates one of two layouts, looks up the child views and wires the buttons,
 * so every other method relies on that having run. The photo and save buttons each follow a mode
 * enum, and setNoteLoading drives both together.
 */
package galsatia.pgs.com.galsatia.features.journals.view.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.appex.oliverstravels.R

class AddNoteView : LinearLayoutCompat {

    enum class PhotoBtnMode {
        MODE_PHOTO_ADD,
        MODE_PHOTO_REMOVE,
        MODE_PHOTO_DISABLED
    }

    enum class SaveBtnMode {
        MODE_SAVE,
        MODE_SAVE_CHANGES,
        MODE_SAVE_DISABLED
    }

    interface Listener {
        fun onSendClick()
        fun onPhotoClick(photoButtonMode: PhotoBtnMode)
    }

    private var listener : Listener? = null
    private var noteEditText: EditText? = null
    /**
     * Last enabled photo mode, starting as add. setPhotoBtnMode never stores MODE_PHOTO_DISABLED
     * here, so this is what a click reports and what ending a load restores.
     */
    private var photoBtnMode : PhotoBtnMode = PhotoBtnMode.MODE_PHOTO_ADD
    private var photoImage: ImageView? = null
    private var sendButton: TextView? = null
    private var photoButton: TextView? = null
    private var photoProgress: View? = null
    /**
     * True inflates the plain layout, false the one with a scroll container. It must be set before
     * inflateLayout runs.
     */
    private var compact = false

    // Property forms of the accessors below, as the screens use them.
    var noteText: String?
        @JvmName("noteTextValue") get() = getNoteText()
        @JvmName("noteTextValue") set(value) = setNoteText(value)
    /**
     * Reads the progress view's visibility, so it matches whatever setNoteLoading last set.
     */
    var noteLoading: Boolean
        get() = photoProgress?.visibility == VISIBLE
        @JvmName("noteLoadingValue") set(value) = setNoteLoading(value)
    var imageVisibility: Int
        get() = photoImage!!.visibility
        @JvmName("imageVisibilityValue") set(value) = setImageVisibility(value)
    val photoIv: ImageView?
        @JvmName("photoIvValue") get() = getPhotoIv()
    val noteEt: EditText?
        @JvmName("noteEtValue") get() = getNoteEt()
    var saveBtnMode: SaveBtnMode = SaveBtnMode.MODE_SAVE
        /**
         * The stored field changes only through this setter. setNoteLoading calls setSaveBtnMode
         * directly and leaves the field as it was.
         */
        @JvmName("saveBtnModeValue") set(value) { field = value; setSaveBtnMode(value) }

    /** Readers of the private state, for the property forms at the end of this file. */
    fun currentListener(): Listener? = listener
    fun currentPhotoBtnMode(): PhotoBtnMode = photoBtnMode

    constructor(context: Context, attrs: AttributeSet) : super( context, attrs) {
        initFromAttributes(attrs)
    }

    private fun initFromAttributes(attrs: AttributeSet?) {
        applyDefaultStyle()
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.AddNoteView).apply {
                // Reads the first entry of the AddNoteView styleable, defaulting to false, then
                // recycles the typed array.
                compact = getBoolean(0, false)
                recycle()
            }
        }else {
            compact = false
        }
        inflateLayout(context)
    }

    fun getNoteEt() :EditText? {
        return noteEditText
    }

    fun getNoteText() :String {
        return noteEditText!!.text.toString()
    }

    fun setNoteText(text :String?) {
        noteEditText!!.setText(text)
    }

    fun selectNoteText() {
        noteEditText!!.requestFocus()
        // Puts the cursor at the end with nothing selected; for 5 characters of text, both bounds
        // are 5.
        noteEditText!!.setSelection(noteEditText!!.text.length,noteEditText!!.text.length)
    }

    fun getPhotoIv() :ImageView? {
        return photoImage
    }

    private fun inflateLayout(context: Context) {
        if(compact) {
            View.inflate(context, R.layout.view_journals_add_note, this)
        }else{
            View.inflate(context, R.layout.view_journals_add_note_with_scroll, this)
        }

        // Both layouts must define these ids. findViewById returns null for a missing id, and the
        // !! calls below then throw.
        noteEditText = findViewById(R.id.noteEditText)
        photoImage = findViewById(R.id.photoTakenImage)
        sendButton = findViewById(R.id.sendButton)
        photoButton = findViewById(R.id.photoButton)
        photoProgress = findViewById(R.id.photoPb)

        bindClickListeners()
    }

    private fun bindClickListeners() {
        sendButton!!.setOnClickListener { v -> handleSendClick(v) }
        photoButton!!.setOnClickListener { v -> handlePhotoClick(v) }
    }

    private fun handleSendClick(v: View?) {
        listener?.onSendClick()
    }

    private fun handlePhotoClick(v: View?) {
        // Passes the stored mode so the listener can tell an add request from a remove request.
        listener?.onPhotoClick(photoBtnMode)
    }

    private fun applyDefaultStyle() {
        setBackgroundColor(Color.WHITE)
        orientation = VERTICAL
    }

    fun clearPhoto() {
        photoImage!!.setImageDrawable(null)
    }

    fun setImageVisibility(visibility : Int) {
        photoImage!!.visibility = visibility
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Loading shows the progress view and disables both buttons. Ending it always resets the send
     * label to the plain save text, even if save changes was shown before. It also restores the
     * photo button to the stored add or remove mode.
     */
    fun setNoteLoading(loading : Boolean) {
        photoProgress!!.visibility = if(loading) VISIBLE else GONE

        if(loading) {
            setSaveBtnMode(SaveBtnMode.MODE_SAVE_DISABLED)
        }else{
            setSaveBtnMode(SaveBtnMode.MODE_SAVE)
        }

        if(loading) {
            setPhotoBtnMode(PhotoBtnMode.MODE_PHOTO_DISABLED)
        }else{
            setPhotoBtnMode(photoBtnMode)
        }
    }

    fun setPhotoBtnMode(mode: PhotoBtnMode) {
        if(mode == PhotoBtnMode.MODE_PHOTO_DISABLED) {
            // Only disables the button. The label and the stored mode stay unchanged, so a later
            // enabled call can restore them.
            photoButton!!.isEnabled = false
        }else{
            photoBtnMode = mode
            photoButton!!.isEnabled = true
            if(photoBtnMode == PhotoBtnMode.MODE_PHOTO_ADD) {
                photoButton!!.setText(R.string.take_picture)
            }else{
                photoButton!!.setText(R.string.remove_picture)
            }
        }
    }

    fun setSaveBtnMode(mode: SaveBtnMode) {
        // Disabling keeps the current label. Either enabled mode sets the label to save note or
        // save changes.
        if(mode == SaveBtnMode.MODE_SAVE_DISABLED) {
            sendButton!!.isEnabled = false
        }else{
            sendButton!!.isEnabled = true
            if(mode == SaveBtnMode.MODE_SAVE) {
                sendButton!!.setText(R.string.save_note)
            }else{
                sendButton!!.setText(R.string.save_changes)
            }
        }
    }

}

// Property forms of setListener / setPhotoBtnMode, as the journal screens use them.
var AddNoteView.listener: AddNoteView.Listener?
    get() = currentListener()
    set(value) = setListener(value)
/**
 * Reads back the stored mode, which is never MODE_PHOTO_DISABLED. Writing goes through
 * setPhotoBtnMode.
 */
var AddNoteView.photoBtnMode: AddNoteView.PhotoBtnMode
    get() = currentPhotoBtnMode()
    set(value) = setPhotoBtnMode(value)
