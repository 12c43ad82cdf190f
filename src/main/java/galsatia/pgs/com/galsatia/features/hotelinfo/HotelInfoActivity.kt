/*
 * Shows a hotel's details screen: it inflates the binding, sets up a transparent toolbar, loads a
 * background image through an Rx stream and binds the HotelInfo that HotelInfoViewModel publishes.
 * onCreate must create compositeDisposable before subscribeImages or any address click, since both
 * add to it, and onDestroy disposes it. The view model's LiveData drive the screen: title sets the
 * window title, hotelInfo fills the views, errors show a toast and a log entry, and itineraryId
 * events open FeaturesActivity. Share and screen-view analytics go back through the view model.
 */
package galsatia.pgs.com.galsatia.features.hotelinfo

import io.reactivex.schedulers.Schedulers

import io.reactivex.disposables.CompositeDisposable

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.disposables.Disposable

import app.maps.FeatureAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import app.binding.HotelInfoBinding
import details.LocationDetails
import app.share.ShareHelper
import app.ui.ToolbarUtils
import app.model.hotel.HotelInfo
import javax.inject.Inject
import app.util.FileOpener.openUrl
import app.rx.BaseObserver
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity
import galsatia.pgs.com.galsatia.features.maps.model.NestedItinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class HotelInfoActivity : WindowDecorActivity() {

    private lateinit var binding: HotelInfoBinding

    private lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<HotelInfoViewModel>
    /**
     * Resolved on the first read of viewModel, in observeViewModel during onCreate, so the
     * injected factory must be set before then or the lateinit property throws.
     */
    private val viewModelLazy = viewModels<HotelInfoViewModel> { viewModelInjectionFactory }
    private val viewModel: HotelInfoViewModel
        get() = viewModelLazy.value

    companion object {
        /**
         * Builds an intent carrying the itinerary id via ItineraryIdActivity.putItineraryId and
         * starts this screen from any Context.
         */
        fun start(context: Context, itineraryId: Long) {
            val intent = Intent(context, HotelInfoActivity::class.java).apply {
                ItineraryIdActivity.putItineraryId(this, itineraryId)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HotelInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // Created before subscribeImages and before any hotel data is bound, because the image
        // subscription and the address click handler both add to it; earlier access would throw on
        // the lateinit.
        compositeDisposable = CompositeDisposable()
        observeViewModel()
        subscribeImages()
        viewModel.trackScreen(Screen.HOTEL_INFO)
        viewModel.loadHotelInfo()
    }

    /**
     * Builds the background request on the io scheduler and applies it to the view on the main
     * thread; the subscription goes into compositeDisposable so onDestroy stops it.
     */
    private fun subscribeImages() {
        itineraryHolder.getItineraryImage().backgroundSource(true, this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<RequestBuilder<Drawable>>() {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(requestBuilder: RequestBuilder<Drawable>) {
                    requestBuilder.into(binding.hotelInfoBackground)
                }
            })
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        ToolbarUtils.setupActionBar(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun observeViewModel() {
        viewModel.title.observe(this) { setTitle(it) }
        viewModel.hotelInfo.observe(this) { bindHotelInfo(it) }
        // Each error carries a string resource id for the toast and the throwable for logging.
        viewModel.errors.observe(this, EventObserver { pair ->
            Toast.makeText(this, getString(pair.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(pair.second)
        })
        viewModel.itineraryId.observe(this, EventObserver { itineraryId ->
            FeaturesActivity.start(this, itineraryId, itineraryId)
        })
    }

    /**
     * A null or blank link hides the icon with GONE; otherwise the icon is shown and opens the
     * link.
     */
    private fun bindSocialLink(view: ImageView, link: String?) {
        val visible = !link.isNullOrBlank()
        if (visible) {
            view.setOnClickListener { openUrl(this, link) }
        }
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun bindHotelInfo(hotelInfo: HotelInfo) {
        Glide.with(this).load(hotelInfo.logoImagePath).into(binding.inclideLogo.imageView)
        binding.hotelInfoIntro.text = hotelInfo.intro
        binding.hotelInfoAddress.text = hotelInfo.address
        // The click handler reads the activity's own itineraryId, not hotelInfo.itineraryId,
        // because the local of that name is declared further down; the returned disposable joins
        // compositeDisposable.
        hotelInfo.locationId?.let {
            val itineraryItemId = it.toInt()
            binding.hotelInfoAddress.setOnClickListener {
                compositeDisposable.add(LocationDetails.openDetails(
                    this,
                    itineraryHolder.currentItinerary,
                    itineraryId,
                    itineraryItemId
                ))
            }
        }
        // Phone and email bind only when present, so a null value leaves that view's text and
        // click handler as they were; a tap sends ACTION_VIEW with a tel: or mailto: URI.
        hotelInfo.phoneNumber?.let { phoneNumber ->
            binding.hotelInfoPhone.text = phoneNumber
            binding.hotelInfoPhone.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel:${phoneNumber}")))
            }
        }
        hotelInfo.email?.let { email ->
            binding.hotelInfoEmail.text = email
            binding.hotelInfoEmail.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:${email}")))
            }
        }
        hotelInfo.website?.takeIf { !it.isNullOrBlank() }?.let { url ->
            // The website is shown without its scheme
            binding.hotelInfoWebsite.text = url.replace(Regex("^(http[s]?://)"), "")
            binding.hotelInfoWebsite.setOnClickListener {
                openUrl(this, hotelInfo.website)
            }
        }
        bindSocialLink(binding.hotelInfoFacebook, hotelInfo.facebookUrl)
        bindSocialLink(binding.hotelInfoInstagram, hotelInfo.instagramUrl)
        bindSocialLink(binding.hotelInfoTwitter, hotelInfo.twitterUrl)

        val features = hotelInfo.features
        val itineraryId = hotelInfo.itineraryId

        // Bound only when features and itineraryId are both non-null. The view model is the
        // adapter's first argument; it implements FeatureListener, and its onItinerarySelected
        // event is what observeViewModel turns into FeaturesActivity.start.
        if (features != null && itineraryId != null) {
            val nestedItinerary = NestedItinerary(
                itineraryId,
                null,
                hotelInfo.nestedFullDescription,
                emptyList(),
                features
            )
            binding.hotelInfoFeatures.adapter = FeatureAdapter(
                viewModel,
                nestedItinerary,
                true
            )
            binding.hotelInfoNestedLongDescription.visibility =
                hotelInfo.nestedFullDescription?.let { View.VISIBLE } ?: View.GONE
            binding.hotelInfoNestedLongDescription.text = hotelInfo.nestedFullDescription
        }
    }

    /**
     * Shares under the hotel_info title, then logs a share event labelled with the current
     * itinerary's name, or null when there is none.
     */
    private fun shareScreenshot() {
        val title = getString(R.string.hotel_info)
        ShareHelper.share(this, title)
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_hotel_info) { itinerary ->
            itinerary?.name
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs another screen view with the
        // default null label.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_hotel_info_activity_name
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the background image stream and any location-details disposables; under RxJava,
        // anything added afterwards is disposed at once.
        compositeDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true consumes the share action; every other item goes to the superclass.
        if (item.itemId == R.id.action_share) {
            shareScreenshot()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
