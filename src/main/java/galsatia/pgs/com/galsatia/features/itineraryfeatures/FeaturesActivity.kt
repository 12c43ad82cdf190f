/*
 * Shows the feature sections of a nested itinerary. start() puts the nested itinerary id and the
 * itinerary id on the launch intent. onCreate registers the view model observers, attaches the
 * section adapter to the list and then asks the view model to load features for the nested id.
 * Each emitted section list replaces the adapter's content, and each error event shows a short
 * toast and logs the throwable.
 */
package galsatia.pgs.com.galsatia.features.itineraryfeatures

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.itinerary.ui.ItineraryIdActivity
import app.features.overview.FeatureSectionAdapter
import app.features.overview.FeaturesViewModel
import app.resources.ResourceIds
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import javax.inject.Inject

class FeaturesActivity : ItineraryIdActivity() {

    companion object {
        private const val EXTRA_NESTED_ITINERARY_ID = "EXTRA_NESTED_ITINERARY_ID"

        /**
         * Both ids travel on one intent: the nested id under this class's own extra key, and the
         * itinerary id through the base class helper so ItineraryIdActivity can read it back.
         */
        fun start(context: Context, nestedItineraryId: Long, itineraryId: Long) {
            val intent = Intent(context, FeaturesActivity::class.java)
            intent.putExtra(EXTRA_NESTED_ITINERARY_ID, nestedItineraryId)
            ItineraryIdActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<FeaturesViewModel>

    private val viewModel: FeaturesViewModel by viewModels { viewModelInjectionFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_features)
        registerObservers()
        featuresSectionsAdapter = FeatureSectionAdapter()
        findViewById<RecyclerView>(ResourceIds.featuresList).adapter = featuresSectionsAdapter
        // If the extra is absent, getLongExtra returns 0, so loadFeatures is called with 0 rather
        // than failing.
        viewModel.loadFeatures(intent.getLongExtra(EXTRA_NESTED_ITINERARY_ID, 0))
    }

    private fun registerObservers() {
        viewModel.getFeatures().observe(this) {
            featuresSectionsAdapter.updateSections(it)
        }
        // EventObserver wraps the handler, and each error carries a string resource id in first
        // and a throwable in second: the first becomes the toast text and the second is logged.
        viewModel.getErrors().observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
    }

    private lateinit var featuresSectionsAdapter: FeatureSectionAdapter
}
