/*
 * Shows one itinerary's pictures in a gallery view that has a current item, with a share menu
 * action and a button that switches to the grid screen. onCreate inflates the binding and wires up
 * the views. On a fresh start it takes the initial picture from the launch intent, then registers
 * observers and starts the title and picture loads. When the pictures arrive, the adapter is
 * filled and the view moves to the ViewModel's currentPicture. The displayed picture is saved
 * under the same key the intent uses, so that onRestoreInstanceState can put it back after
 * recreation. The companion start functions build the intent with the itinerary id and,
 * optionally, a starting picture.
 */
package galsatia.pgs.com.galsatia.features.gallery.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import app.gallery.GalleryAdapter
import functions.Supplier
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import com.appex.oliverstravels.R
import app.binding.GalleryBinding
import app.share.ShareHelper
import app.ui.ToolbarUtils
import javax.inject.Inject
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel
import galsatia.pgs.com.galsatia.model.common.GalleryPicture
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class GalleryActivity : WindowDecorActivity() {

    private lateinit var binding: GalleryBinding

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<GalleryViewModel>

    /**
     * The factory is used lazily on first access, so viewModelInjectionFactory must be injected
     * before viewModel is first read.
     */
    private val viewModel: GalleryViewModel by viewModels { viewModelInjectionFactory }

    /**
     * Its contents are replaced only through onPicturesChanged.
     */
    private val adapter = GalleryAdapter(true)

    /** The launch arguments (the itinerary id) of this screen. */
    private val itineraryArgs get() = this

    private fun onTitleChanged(title: String) {
        setTitle(title)
    }

    private fun onGridButtonClicked(v: View) {
        GalleryGridActivity.start(this, itineraryArgs.itineraryId)
        // Finishing means the grid replaces this screen rather than stacking on top of it.
        finish()
    }

    private fun onPicturesChanged(pictures: List<GalleryPicture>) {
        adapter.setPictures(pictures)
        viewModel.currentPicture?.let {
            // indexOf matches using GalleryPicture equality. For example, if the saved picture
            // sits at index 3 of the new list, the view moves to item 3.
            val pos = pictures.indexOf(it)
            binding.gallery.currentItem = pos
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        // The action bar is present here because the line above has just set it from the toolbar.
        supportActionBar!!.run { ToolbarUtils.setupActionBar(this) }
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun registerObservers() {
        viewModel.title.observe(this, this::onTitleChanged)
        viewModel.errors.observe(this, EventObserver {
            // The message comes from the resource id in first, and the throwable in second is only
            // logged.
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logError(it.second)
        })
        viewModel.pictures.observe(this, this::onPicturesChanged)
    }

    private fun setupViews() {
        setupToolbar()
        // Tapping an arrow clears currentPicture, so later picture updates stop moving the view
        // back to it.
        binding.gallery.onArrowClickListener = object : Supplier<Unit> { override fun invoke() = viewModel.clearCurrentPicture() }
        // The binding field is nullable, so the listener is attached only in layouts that contain
        // the button.
        binding.galleryGridButton?.setOnClickListener(this::onGridButtonClicked)
    }

    private fun shareScreenshot() {
        val message = getString(R.string.gallery)
        ShareHelper.shareText(this, message)
        // The label maps the itinerary to its name, or to null when there is no itinerary.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_share,
            R.string.ga_event_action_share_gallery,
            { it?.name }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        // The intent picture is read only on a fresh start. After recreation,
        // onRestoreInstanceState supplies the saved picture instead.
        if (savedInstanceState == null) {
            (this.intent.getParcelableExtra(EXTRA_PICTURE) as GalleryPicture?)?.let {
                viewModel.currentPicture = it
            }
        }
        registerObservers()
        // Both loads start after currentPicture may have been set, so onPicturesChanged can
        // position the view on it.
        viewModel.loadTitle(Screen.GALLERY)
        viewModel.loadPictures()
        binding.gallery.setAdapter(adapter)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            shareScreenshot()
            // Returning true marks the share item as handled. Any other item falls through to the
            // superclass.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs after onCreate. When nothing was saved, the read gives null and the current
        // picture is left as it is.
        savedInstanceState.getParcelable<GalleryPicture>(EXTRA_PICTURE)?.let {
            viewModel.currentPicture = it
        }
    }

    override fun onResume() {
        super.onResume()
        // This is sent on every resume, so each return to the screen counts as a view, with no
        // label.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_gallery_activity_name
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The guard keeps the index inside the adapter. With 5 pictures, only items 0 to 4 are
        // saved. An empty adapter saves nothing, and restore then leaves currentPicture unchanged.
        if (adapter.itemCount > 0 && binding.gallery.currentItem < adapter.itemCount)
            outState.putParcelable(
                EXTRA_PICTURE,
                adapter.getPicture(binding.gallery.currentItem)
            )
        super.onSaveInstanceState(outState)
    }

    companion object {

        /**
         * The same key is used for the launch extra and the saved state, so both paths read a
         * GalleryPicture from it.
         */
        private const val EXTRA_PICTURE = "extra_picture"

        fun start(context: Context, itineraryId: Long) {
            Intent(context, GalleryActivity::class.java).run {
                // The itinerary id goes onto the intent through ItineraryIdActivity before the
                // activity is launched.
                ItineraryIdActivity.set(this, itineraryId)
                context.startActivity(this)
            }
        }

        /**
         * This overload only delegates to startWithPicture.
         */
        fun start(context: Context, itineraryId: Long, picture: GalleryPicture) =
            startWithPicture(context, itineraryId, picture)

        fun startWithPicture(context: Context, itineraryId: Long, picture: GalleryPicture) {
            Intent(context, GalleryActivity::class.java).run {
                ItineraryIdActivity.set(this, itineraryId)
                // The picture becomes the position to open at, and onCreate reads it only when
                // there is no saved state.
                putExtra(EXTRA_PICTURE, picture)
                context.startActivity(this)
            }
        }
    }
}
