/*
 * Inflates a loader layout and, once its view exists, passes a user id read from string resources
 * to the shared LoginViewModel through loadUserId, the same call OperatorCodeFragment makes when
 * its option flag is off.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.appex.oliverstravels.R

class LoaderFragment : Fragment() {

    private val viewModel by activityViewModels<LoginViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_login_loader, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads the user id built into the app resources
        val userId = getString(R.string.hardcoded_user_id)
        // onViewCreated runs each time the view is recreated, so the load is requested again on
        // each recreation.
        viewModel.loadUserId(userId)
    }
}
