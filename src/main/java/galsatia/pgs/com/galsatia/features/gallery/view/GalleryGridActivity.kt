/*
 * Shows an itinerary's gallery pictures as a grid of thumbnails over the itinerary's background
 * image, with data coming from GalleryViewModel. onCreate inflates the binding, creates the
 * disposable container, sets up the toolbar and grid, attaches observers and only then starts
 * loading. LiveData feeds the title, picture list and one-shot error and open-picture events back
 * into the views, and the thumbnail adapter receives the view model itself. An open-picture event
 * hands off to GalleryActivity and closes this screen. The background image load is an Rx
 * subscription that is cancelled in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.gallery.view

import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import app.gallery.SpacingItemDecoration
import app.gallery.ThumbnailAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.binding.GalleryGridBinding
import app.share.ShareHelper
import app.ui.ToolbarUtils
import app.rx.SimpleObserver
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel
import galsatia.pgs.com.galsatia.model.common.GalleryPicture
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class GalleryGridActivity : WindowDecorActivity() {

    companion object Launcher {
        fun start(context: Context, itineraryId: Long) {
            val intent = Intent(context, GalleryGridActivity::class.java)
            // The id is written through the shared ItineraryIdActivity launcher, not a local extra
            // key.
            ItineraryIdActivity.launcher.putItineraryId(intent, itineraryId)

            context.startActivity(intent)
        }
    }

    /**
     * Created in onCreate before initScreen so the image subscription can register here; reading
     * it earlier throws because it is lateinit.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<GalleryViewModel>
    /**
     * Lazy: the factory must be injected before the first read, which happens in setupRecyclerView
     * during onCreate.
     */
    private val viewModel: GalleryViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var galleryItemAdapter: ThumbnailAdapter
    private lateinit var binding: GalleryGridBinding

    private fun updateTitle(title: String?) {
        setTitle(title)
    }

    private fun updateGalleryItems(galleryItems: List<GalleryPicture>) {
        galleryItemAdapter.setPictures(galleryItems)
    }

    // Loads the itinerary's background image behind the grid.
    private fun loadScreenshotDrawable() {
        // Work runs on the io scheduler, but results come back on the main thread because onNext
        // writes into a view.
        itineraryHolder.getItineraryImage().backgroundSource(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                // Registering the subscription lets onDestroy cancel a load still in flight.
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(t: RequestBuilder<Drawable>) {
                    t.into(binding.galleryGridBackground)
                }
            })
    }

    private fun initScreen() {
        loadScreenshotDrawable()
        viewModel.setScreen(Screen.GALLERY)
        viewModel.loadPictures()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        // The non-null assertion holds because the action bar was set on the line above.
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.applyTransparency(window, binding.contentContainer)
    }

    private fun observeViewModel() {
        viewModel.title.observe(this) { updateTitle(it) }
        // The first value is a string resource id for the toast; the second is passed to the error
        // log.
        viewModel.error.observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logError(it.second)
        })
        viewModel.pictures.observe(this) { updateGalleryItems(it) }
        viewModel.openPicture.observe(this, EventObserver {
            GalleryActivity.start(this, itineraryHolder.itineraryId, it)
            // Finishing means Back from the picture viewer does not return to this grid.
            finish()
        })
    }

    private fun setupRecyclerView() {
        // The toolbar is set up here, before the adapter, as part of the grid setup.
        setupToolbar()

        galleryItemAdapter = ThumbnailAdapter(viewModel)
        binding.galleryGrid.adapter = galleryItemAdapter
        binding.galleryGrid.addItemDecoration(SpacingItemDecoration(this,
            R.dimen.vouchers_list_column_padding))
    }

    private fun shareGallery() {
        val subject = getString(R.string.gallery)
        ShareHelper.shareScreen(this, subject)
        // The label lambda maps the itinerary to its name and may give null when there is no
        // itinerary.
        viewModel.trackEventWithLabel(
            R.string.ga_event_category_share,
            R.string.ga_event_action_share_gallery_grid,
        ) { itinerary -> itinerary?.name }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GalleryGridBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // It must exist before setupRecyclerView and initScreen run, since the image subscription
        // adds itself to it.
        compositeDisposable = CompositeDisposable()
        setupRecyclerView()
        observeViewModel()
        // Runs after observeViewModel, so the observers are already attached when loading starts.
        initScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Disposing before super stops a pending background load from writing into a destroyed
        // view.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            shareGallery()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // This fires on every resume, so returning to this screen logs another screen view.
        viewModel.trackEvent(R.string.ga_event_category_screen_view,
            R.string.ga_gallery_activity_name)
    }
}
