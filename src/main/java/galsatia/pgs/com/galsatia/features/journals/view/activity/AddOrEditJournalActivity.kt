/*
 * Runs the screen for writing a new journal note or editing an existing one, with an optional
 * photo over a blurred full-screen background. onCreate reads the intent extras and restores a
 * picked photo path after recreation. It then wires the note view, the background and the view
 * model observers, and in edit mode asks the view model for the existing journal. Photos come from
 * the camera or the gallery through two activity result launchers, and the view model reports
 * paths, journals and errors back through LiveData. When a save succeeds, the journalData event
 * returns the journal to the caller with RESULT_OK and closes the screen.
 */
package galsatia.pgs.com.galsatia.features.journals.view.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary3.EventObserver
import app.itinerary3.ScreenSize
import app.itinerary3.ViewModelFactory
import app.binding.JournalSendBinding
import app.image.BlurTransformation
import app.image.BrightnessTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import app.rx.SimpleObserver
import app.storage.startCameraCapture
import app.ui.ToolbarUtils
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import journal.viewmodel.JournalViewModel
import journal.viewmodel.*
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView
import galsatia.pgs.com.galsatia.features.journals.view.custom.listener
import galsatia.pgs.com.galsatia.features.journals.view.custom.photoBtnMode
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.journal.Journal
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import java.io.File
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class AddOrEditJournalActivity : ItineraryIdActivity() {

    lateinit var binding: JournalSendBinding
    @Inject lateinit var viewModelInjectionFactory: ViewModelFactory<JournalViewModel>
    val viewModel: JournalViewModel by viewModels { viewModelInjectionFactory }
    private val disposables5 = CompositeDisposable()
    /**
     * Stays -1 when the caller gave no position, and is passed unchanged to loadJournal.
     */
    private var position = -1

    /**
     * Both launchers are registered in field initializers, so registration happens before the
     * activity reaches STARTED, which the result API requires.
     */
    private val cameraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onCameraResult(result) }

    val galleryLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onGalleryResult(result) }

    /**
     * noteDraft holds the KEY_BG_IMAGE extra, not note text. When it is null or empty the
     * itinerary image is used. Otherwise Glide loads it cropped to the screen-sized view, then
     * blurred and darkened or brightened by the two transformations.
     */
    private fun setupBackground() {
        binding.editJournalDailyImage.layoutParams.height = ScreenSize.getHeight()
        binding.editJournalDailyImage.layoutParams.width = ScreenSize.getWidth()

        if (TextUtils.isEmpty(viewModel.noteDraft)) {
            loadDefaultBackground()
        } else {

            val requestBuilder = Glide.with(this)
                    .load(viewModel.noteDraft)
                    .dontAnimate()
                    .priority(Priority.IMMEDIATE)
                    .transform(CenterCrop(), BlurTransformation, BrightnessTransformation)

            requestBuilder.into(binding.editJournalDailyImage)
        }
    }

    /**
     * The request builder is produced on the io scheduler and applied to the view on the main
     * thread. The subscription goes into disposables5, so onDestroy cancels it before it can touch
     * a destroyed view.
     */
    private fun loadDefaultBackground() {
        itineraryHolder.getItineraryImage()
                .backgroundSource(true, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                    override fun onSubscribe(d: Disposable) {
                        disposables5.add(d)
                    }

                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(binding.editJournalDailyImage)
                    }
                })
    }

    /**
     * A null or empty path does nothing and leaves noteLoading as it was. Both Glide caches are
     * bypassed, so a file rewritten at the same path is decoded again rather than served stale.
     * noteLoading is cleared as soon as the load is queued, not when it finishes.
     */
    private fun showPhoto(path: String?) {
        if (!TextUtils.isEmpty(path)) {

            binding.apply {
                editJournalAddNoteView.photoBtnMode = AddNoteView.PhotoBtnMode.MODE_PHOTO_REMOVE
                editJournalAddNoteView.imageVisibility = View.VISIBLE

                val options = RequestOptions.skipMemoryCacheOf(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontTransform()
                Glide.with(this@AddOrEditJournalActivity)
                    .load(path)
                    .apply(options)
                    .into(editJournalAddNoteView.photoIv!!)

                editJournalAddNoteView.noteLoading = false
            }
        }
    }

    /**
     * If no photo was picked, the existing journal's image url, which bindJournal stored in
     * journalTitle, is sent instead. For example, editing a journal that has an image and saving
     * without touching the photo sends that url. After a photo removal both values are null, so a
     * null path is sent.
     */
    private fun saveJournal() {
        binding.apply {
            editJournalAddNoteView.noteLoading = true

            val noteText = editJournalAddNoteView.noteText


            var photoPath = viewModel.pickedImagePath

            // photoPath can be a url (Glide can load url image and we don't need to do anything)
            // if we have journal title, but no photo, then add journal title as url for photo
            if (TextUtils.isEmpty(viewModel.pickedImagePath) && !TextUtils.isEmpty(viewModel.journalTitle)) {
                photoPath = viewModel.journalTitle
            }

            // Despite its name this is the save call. Its outcome arrives through journalData on
            // success or errorData on failure.
            viewModel.loadJournal(
                position,
                noteText,
                photoPath
            )
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar.
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun observeViewModel() {
        viewModel.pathData.observe(this, EventObserver { path ->
            val f = File(path)
            // Registers the saved file with the media provider so that other apps can list it.
            MediaScannerConnection.scanFile(this@AddOrEditJournalActivity, arrayOf(f.toString()),
                null, null)
        })
        // A resource message takes precedence over the second value's message. If both are null,
        // no toast appears, but the loading state is still cleared.
        viewModel.errorData.observe(this, EventObserver { (res, value) ->
            binding.editJournalAddNoteView.noteLoading = false
            if (res == null) {
                if (value != null) {
                    Toast.makeText(this, value.message, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
            }
        })
        // This is a plain observer, not EventObserver, so the form is rebound on every emission.
        viewModel.journalLiveData.observe(this, { journal -> bindJournal(journal) })
        // A successful save hands the journal back to the launching screen under
        // KEY_CREATED_OR_UPDATED_JOURNAL.
        viewModel.journalData.observe(this, EventObserver { journal ->
            val intent = Intent()
            intent.putExtra(KEY_CREATED_OR_UPDATED_JOURNAL, journal)
            setResult(RESULT_OK, intent)
            finish()
        })
        viewModel.imagePathData.observe(this, EventObserver { path ->
            showPhoto(path)
        })
    }

    /**
     * Every branch ends the loading state. The photo branch does it through showPhoto, and the
     * other branches do it directly. The image url is kept in journalTitle so that saveJournal can
     * reuse it.
     */
    private fun bindJournal(journal: Journal) {

        binding.editJournalAddNoteView.noteText = journal.note
        if (journal.image != null) {
            viewModel.journalTitle = journal.image.url
            if (!TextUtils.isEmpty(viewModel.journalTitle)) {
                showPhoto(viewModel.journalTitle)
            } else {
                binding.editJournalAddNoteView.noteLoading = false
            }
        } else {
            binding.editJournalAddNoteView.noteLoading = false
        }
    }

    private fun setupAddNoteView() {
        binding.editJournalAddNoteView.listener = object : AddNoteView.Listener {
            override fun onSendClick() {
                saveJournal()
            }

            // In remove mode both photo sources are cleared, so a later save sends no photo unless
            // a new one is picked.
            override fun onPhotoClick(photoBtnMode: AddNoteView.PhotoBtnMode) {
                if (photoBtnMode == AddNoteView.PhotoBtnMode.MODE_PHOTO_ADD) {
                    showPhotoSourceDialog()
                } else {
                    binding.editJournalAddNoteView.clearPhoto()
                    binding.editJournalAddNoteView.imageVisibility = View.GONE
                    viewModel.pickedImagePath = null
                    viewModel.journalTitle = null
                    binding.editJournalAddNoteView.photoBtnMode =
                        AddNoteView.PhotoBtnMode.MODE_PHOTO_ADD
                }
            }
        }

        // A non-null uuid means an existing journal is being edited.
        if (viewModel.cachedJournalUuid != null) { // edit journal mode
            binding.editJournalAddNoteView.saveBtnMode =
                AddNoteView.SaveBtnMode.MODE_SAVE_CHANGES
        }

        setupToolbar()
    }

    private fun showPhotoSourceDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.take_picture))
            .setItems(R.array.add_photo_journal_options) { dialog, which ->
                onSourceChosen(
                    dialog,
                    which
                )
            }
            .show()
    }

    /**
     * Index 0 of the options array starts the camera, and any other index opens the gallery. The
     * camera callback records its path as pickedImagePath, which onCameraResult reads back.
     */
    private fun onSourceChosen(dialog: DialogInterface, which: Int) {
        if (which == 0) {
            startCameraCapture(
                this,
                cameraLauncher
            ) { path -> viewModel.pickedImagePath = path }
        } else {

            // GET_CONTENT with an image MIME type, wrapped in a chooser, lets the user pick from
            // any app that serves images.
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            val chooser = Intent.createChooser(
                intent,
                getString(R.string.select_picture)
            )
            galleryLauncher.launch(chooser)
        }
    }

    /**
     * On success the captured file is shown and saved through the content resolver. On cancel the
     * path is dropped so that a later save cannot send a file that was never written.
     */
    private fun onCameraResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.pickedImagePath?.let { picturePath ->
                showPhoto(picturePath)


                viewModel.saveImage(picturePath, contentResolver)
            }
        } else {
            viewModel.pickedImagePath = null
        }
    }

    /**
     * photoPicked records whether the result carried a uri. An OK result without one shows a
     * toast, and a cancelled pick does nothing. The loaded image path comes back through
     * imagePathData, and showPhoto then clears the loading state.
     */
    private fun onGalleryResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            var photoPicked: Unit? = null
            result.data?.data?.let { selectedImageUri ->
                binding.editJournalAddNoteView.noteLoading = true
                val displayMetrics = ScreenSize.getDisplayMetrics2(this)
                viewModel.loadImage(applicationContext, selectedImageUri, displayMetrics)
                photoPicked = Unit
            }
            if (photoPicked == null) {
                Toast.makeText(this, getString(R.string.picked_image_not_available), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 30 the window draws behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        }


        binding = JournalSendBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // get bundle data and initialize views by it
        viewModel.cachedJournalUuid = intent.getStringExtra(KEY_JOURNAL)
        viewModel.noteDraft = intent.getStringExtra(KEY_BG_IMAGE)
        position = intent.getIntExtra(KEY_POSITION, -1)
        // Restores the picked photo path from saved state. This covers the case where the view
        // model itself did not survive, such as process death while the camera app was in front.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CURRENT_PHOTO_PATH)) {
                viewModel.pickedImagePath = savedInstanceState.getString(KEY_CURRENT_PHOTO_PATH)
            }
        }

        // set up

        setupAddNoteView()

        setupBackground()
        observeViewModel()

        // Edit mode shows the loading state until journalLiveData delivers the stored journal to
        // bindJournal.
        viewModel.cachedJournalUuid?.let { journalUuid ->
            setTitle(R.string.edit_note)
            binding.editJournalAddNoteView.noteLoading = true
            viewModel.loadJournalByUuid(journalUuid)
        }
    }

    override fun onDestroy() {
        // Cancels the background image subscription before the view hierarchy goes away.
        disposables5.dispose()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // camera permission request
            9122 -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                startCameraCapture(
                    this,
                    cameraLauncher
                ) { path -> viewModel.pickedImagePath = path }

            } else {
                Toast.makeText(
                    this,
                    getString(R.string.camera_permission_rational),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs a screen view on every resume, not only on first creation.
        firebaseManager.logEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_journal_activity_name, null
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The value may be null, and onCreate then restores null through the same key.
        outState.putString(KEY_CURRENT_PHOTO_PATH, viewModel.pickedImagePath)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val KEY_CURRENT_PHOTO_PATH = "CURRENT_PHOTO_PATH"
        const val KEY_JOURNAL = "EXTRA_JOURNAL"
        const val KEY_BG_IMAGE = "EXTRA_BG_IMAGE"
        const val KEY_POSITION = "EXTRA_POSITION"
        const val KEY_CREATED_OR_UPDATED_JOURNAL = "EXTRA_CREATED_OR_UPDATED_JOURNAL"
        /**
         * Builds the launch intent. KEY_JOURNAL is put only when a uuid is given, and its absence
         * is what makes the screen run in create mode. The background source and the position are
         * always put, even when noteDraft is null.
         */
        fun createIntent(
            context: Context, position: Int, itineraryId: Long, cachedJournalUuid: String?,
            noteDraft: String?
        ): Intent {
            val intent = Intent(context, AddOrEditJournalActivity::class.java)
            ItineraryIdActivity.launcher.putItineraryId(intent, itineraryId)
            intent.putExtra(KEY_BG_IMAGE, noteDraft)
            cachedJournalUuid?.let { journalUuid -> intent.putExtra(KEY_JOURNAL, journalUuid) }
            intent.putExtra(KEY_POSITION, position)
            return intent
        }
    }
}
