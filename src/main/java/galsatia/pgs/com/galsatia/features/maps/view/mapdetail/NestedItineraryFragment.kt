/*
 * Displays a nested itinerary read from the LocationItem in the fragment's arguments: a gallery of
 * images, short and full descriptions and a features list, with the gallery and the list hidden
 * when empty. Touches on the full description, the container and the features list all take the
 * same path. On touch down, the view found under nestedScrollView is passed to clickListener, the
 * view's click is performed, and the touch is left unconsumed. Without the argument, the inflated
 * layout is returned unfilled and no touch listeners are set.
 */
package galsatia.pgs.com.galsatia.features.maps.view.mapdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.appex.oliverstravels.R
import app.gallery.GalleryAdapter
import app.maps.FeatureAdapter
import galsatia.pgs.com.galsatia.components.GalleryView
import galsatia.pgs.com.galsatia.features.maps.MapViewModel
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class NestedItineraryFragment : BaseFragment() {

    var clickListener: ((View) -> Unit)? = null

    private val viewModel: MapViewModel by activityViewModels()
    /**
     * Attached to the gallery only when the itinerary has images.
     */
    private val adapter = GalleryAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.nested_itinerary_view, container, false)

        arguments?.getParcelable<MapDetailItem.LocationItem>(NESTED_ITINERARY_ARGS)?.nestedItinerary?.let { nestedItinerary ->
            if (nestedItinerary.images.isNotEmpty()) {
                view.findViewById<GalleryView>(R.id.nested_itinerary_view_images).setAdapter(adapter)
                adapter.setPictures(nestedItinerary.images)
            } else {
                view.findViewById<GalleryView>(R.id.nested_itinerary_view_images).visibility = View.GONE
            }

            view.findViewById<TextView>(R.id.nested_itinerary_view_short_description).text =
                nestedItinerary.shortDescription.orEmpty()
            if (nestedItinerary.features.isNotEmpty()) {
                view.findViewById<RecyclerView>(R.id.nested_itinerary_view_features).apply {
                    val featureAdapter = FeatureAdapter(viewModel, nestedItinerary)
                    // Inside apply, adapter resolves to the RecyclerView's own adapter, not the
                    // fragment's gallery adapter field.
                    adapter = featureAdapter
                }
            } else {
                view.findViewById<RecyclerView>(R.id.nested_itinerary_view_features).visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.nested_itinerary_view_description).apply {
                text = nestedItinerary.fullDescription.orEmpty()
                setOnTouchListener { v, event -> onTextTouch(v, event) }
            }

            view.findViewById<LinearLayout>(R.id.nested_itinerary_view_container).apply {
                setOnTouchListener { v, event -> onLayoutTouch(v, event) }
            }

            // The features list gets this touch listener even when it was hidden above.
            view.findViewById<RecyclerView>(R.id.nested_itinerary_view_features).apply {
                setOnTouchListener { v, event -> onRecyclerTouch(v, event) }
            }
        }
        return view
    }

    // On touch down, the enclosing scroll view is handed to the listener; the touch itself is not consumed.
    private fun onTextTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // The scroll view is looked up from the fragment's root view on each touch; if no
            // listener is set, nothing is sent.
            MotionEvent.ACTION_DOWN -> clickListener?.invoke(requireView().findViewById(R.id.nestedScrollView))
        }
        view.performClick()
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }

    private fun onLayoutTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> clickListener?.invoke(requireView().findViewById(R.id.nestedScrollView))
        }
        view.performClick()
        return false
    }

    private fun onRecyclerTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> clickListener?.invoke(requireView().findViewById(R.id.nestedScrollView))
        }
        view.performClick()
        return false
    }

    companion object {
        /**
         * Key under which the caller must put the LocationItem parcelable.
         */
        const val NESTED_ITINERARY_ARGS = "NESTED_ITINERARY_ARGS"
    }
}
