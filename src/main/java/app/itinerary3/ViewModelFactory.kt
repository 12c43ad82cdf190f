package app.itinerary3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import injection.InstanceProvider

class ViewModelFactory<VM : ViewModel>(
    val viewModelProvider: InstanceProvider<VM>,
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass; the unchecked cast fails only where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        viewModelProvider.get() as T
}
