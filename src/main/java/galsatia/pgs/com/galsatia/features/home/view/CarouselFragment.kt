package galsatia.pgs.com.galsatia.features.home.view

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CarouselAdapter
import carousel.ArcScaleTransformer
import carousel.CarouselScrollListener
import com.appex.oliverstravels.R
import com.pgssoft.carousel.CarouselLayoutManager
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary

/**
 * The carousel of the home screen (shown when the panels are swiped DOWN): the current trip with
 * its nested trips (or, for a nested trip, its parent and siblings). Tapping another trip opens it;
 * swiping down on the carousel of a nested trip calls the swipe-down listener.
 */
class CarouselFragment : Fragment() {

    // Created by MainActivity with its injected factory before this fragment asks for it.
    private val viewModel: MainViewModel by activityViewModels()
    private val transformer = ArcScaleTransformer()
    private var onSwipeDown: (() -> Unit)? = null
    private var nested = false
    private var items: List<CarouselItinerary> = emptyList()

    private val list: RecyclerView? get() = view?.findViewById(R.id.carousel_list)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_carousel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.carousel_list)
        recycler.layoutManager = CarouselLayoutManager(requireContext(), RecyclerView.VERTICAL)
        recycler.addOnScrollListener(CarouselScrollListener())
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = applyTransforms(recyclerView)
        })
        val detector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val child = recycler.findChildViewUnder(e.x, e.y) ?: return false
                openItem(recycler.getChildAdapterPosition(child))
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // A downward fling at the top of the list swipes the carousel away.
                if (nested && velocityY > 0 && !recycler.canScrollVertically(-1)) {
                    onSwipeDown?.invoke()
                    return true
                }
                return false
            }
        })
        recycler.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = detector.onTouchEvent(e)
        })
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            items = state.carouselItineraries.orEmpty()
            recycler.adapter = CarouselAdapter(items)
            scrollToCurrent()
        }
    }

    private fun applyTransforms(recyclerView: RecyclerView) {
        val middle = recyclerView.height / 2f
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val childMiddle = (child.top + child.bottom) / 2f
            // 0 at the centre, 1 one item height away.
            val fraction = if (child.height == 0) 0f else (childMiddle - middle) / child.height
            transformer.transformItem(child, fraction).applyTo(child)
        }
    }

    private fun openItem(position: Int) {
        val item = items.getOrNull(position) ?: return
        val current = viewModel.viewState.value?.itineraryData?.itinerary ?: return
        if (item.itinerary.id == current.id) return
        if (item.itinerary.isNested) {
            // A nested trip is opened with the trip it belongs to as its parent.
            val parentId = if (current.isNested) viewModel.parentItineraryId ?: current.id else current.id
            MainActivity.launchWithParent(requireContext(), item.itinerary.id, parentId)
        } else {
            viewModel.onBackPressed()
        }
    }

    private fun scrollToCurrent() {
        val currentId = viewModel.viewState.value?.itineraryData?.itinerary?.id ?: return
        val position = items.indexOfFirst { it.itinerary.id == currentId }
        if (position >= 0) list?.scrollToPosition(position)
    }

    /** The current trip is a nested one: the carousel shows its parent and siblings. */
    fun setupNested() {
        nested = true
        scrollToCurrent()
    }

    fun setOnSwipeDown(listener: () -> Unit) {
        onSwipeDown = listener
    }

    /** The carousel became visible. */
    fun onShown() {
        scrollToCurrent()
        list?.post { list?.let(::applyTransforms) }
    }

    /** The carousel was hidden: back to the current trip for the next time. */
    fun onHidden() = scrollToCurrent()
}
