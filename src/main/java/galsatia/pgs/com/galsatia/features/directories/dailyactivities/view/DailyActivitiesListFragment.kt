/*
 * Shows the activities for one day of a list in a RecyclerView, where the day index comes from the
 * fragment arguments. newInstance stores that index, and onViewCreated reads it lazily as
 * `position`. It then asks the activity-scoped view model for that day's activities and passes
 * them to the adapter together with the index and the total number of days. The view binding
 * exists only between onCreateView and onDestroyView.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.binding.DailyActivitiesListBinding
import app.dailyactivities.DailyActivitiesAdapter
import app.dailyactivities.SpacingItemDecoration
import com.appex.oliverstravels.R
import app.base.BaseFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivitiesListViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DailyActivitiesListFragment : BaseFragment() {
    private var _binding: DailyActivitiesListBinding? = null
    /**
     * Valid only while the view exists, because onDestroyView resets the backing field to null;
     * touching it outside that window throws.
     */
    private val binding get() = _binding!!
    private val viewModel: DailyActivitiesListViewModel by activityViewModels()
    /**
     * Falls back to -1 when there are no arguments or the key is missing, so a fragment not made
     * through newInstance asks the view model for day -1.
     */
    private val position: Int by lazy { arguments?.getInt(PARAM_POSITION, -1) ?: -1 }
    private lateinit var itemAdapter: DailyActivitiesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DailyActivitiesListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        // The adapter receives the shared view model, so it works with the same state the host
        // activity and sibling fragments see.
        itemAdapter = DailyActivitiesAdapter(viewModel)
        val context = requireActivity()
        binding.dailyActivitiesList.addItemDecoration(
            SpacingItemDecoration(
                context,
                R.dimen.activities_list_column_padding
            )
        )
        binding.dailyActivitiesList.adapter = itemAdapter
        // When the view model returns null for this day, setItems is skipped and the list stays
        // empty.
        viewModel.getActivitiesForDay(position)?.let { activities ->
            itemAdapter.setItems(activities, position, viewModel.getActivitiesByDay().value?.size ?: -1)
        }
        TransparencyTool.setupTransparency(view = binding.fragmentContentContainer)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val PARAM_POSITION = "param_position"

        fun newInstance(dayNumber: Int) = DailyActivitiesListFragment().apply {
            arguments = Bundle().apply {
                putInt(
                    PARAM_POSITION,
                    dayNumber
                )
            }
        }
    }
}
