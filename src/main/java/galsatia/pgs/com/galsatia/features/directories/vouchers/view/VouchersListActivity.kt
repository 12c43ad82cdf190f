/*
 * Lists the vouchers of one itinerary, whose id reaches the activity in the launching intent
 * through start. onCreate sets up the toolbar, creates the disposable container, registers
 * LiveData observers for vouchers, title, errors and navigation, and attaches the adapter before
 * asking for data. The header image is loaded with RxJava, and its subscription is kept in
 * compositeDisposable, which onDestroy disposes.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.binding.VouchersListBinding
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary2.openTarget
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.vouchers.SpacingItemDecoration
import app.vouchers.VouchersAdapter
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import app.ui.ToolbarUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import app.rx.SimpleObserver
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VouchersListViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class VouchersListActivity : ItineraryIdActivity() {

    companion object Launcher {
        fun start(context: Context, itineraryId: Long) {
            val intent = Intent(context, VouchersListActivity::class.java)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: VouchersListBinding

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<VouchersListViewModel>
    /**
     * Created lazily with the injected factory, so viewModelInjectionFactory must already be
     * injected when viewModel is first accessed.
     */
    private val viewModel: VouchersListViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var itemAdapter: VouchersAdapter
    /**
     * Collects the Rx subscriptions of this activity so that onDestroy can dispose all of them at
     * once.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    private fun loadHeaderImage() {
        // The image source is resolved on the IO scheduler, and the resulting Glide request is
        // applied on the main thread, where views may be touched.
        itineraryHolder.getItineraryImage().backgroundSource(true, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(binding.vouchersListBackground)
                    }
                })
    }

    private fun initData() {
        loadHeaderImage()
        viewModel.loadVouchers(itineraryId)
        viewModel.loadTitle(Screen.VOUCHERS)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        // The !! throws if there is no action bar, which setSupportActionBar on the line above
        // supplies.
        val actionBar = supportActionBar!!
        ToolbarUtils.setupActionBar(actionBar)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun registerObservers() {
        with(viewModel) {
            // LiveData delivers to these observers only once the activity is at least started, so
            // itemAdapter, assigned later in onCreate, is ready before the first list arrives.
            getVouchers().observe(this@VouchersListActivity, Observer { list ->
                itemAdapter.setVouchers(list)
            })

            getTitle().observe(this@VouchersListActivity, Observer { title ->
                this@VouchersListActivity.title = title
            })

            // Each error event shows its string resource as a short toast and logs the throwable.
            getErrors().observe(this@VouchersListActivity, EventObserver { (message, throwable) ->
                Toast.makeText(this@VouchersListActivity, getString(message), Toast.LENGTH_SHORT).show()
                LogUtils.logThrowable(throwable)
            })

            getNavigation().observe(this@VouchersListActivity, EventObserver { target ->
                target.openTarget(this@VouchersListActivity)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VouchersListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()

        // Must be created before initData, because loadHeaderImage adds its subscription here in
        // onSubscribe.
        compositeDisposable = CompositeDisposable()

        registerObservers()

        itemAdapter = VouchersAdapter(viewModel)
        val spacing = SpacingItemDecoration(this, R.dimen.vouchers_list_column_padding)
        binding.vouchersList.addItemDecoration(spacing)
        binding.vouchersList.adapter = itemAdapter

        initData()
    }

    override fun onDestroy() {
        // Disposing stops a header image load that is still running, so its result is no longer
        // applied to the binding.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so each return to this screen is reported again as a screen view.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_voucher_list_activity_name)
    }
}
