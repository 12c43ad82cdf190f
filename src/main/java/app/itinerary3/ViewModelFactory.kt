/*
 * Adapts an injected Provider to ViewModelProvider.Factory: create returns the provider's result
 * cast to the requested type, ignoring modelClass.
 */
package app.itinerary3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

class ViewModelFactory<VM : ViewModel> @Inject constructor(
    val viewModelProvider: Provider<VM>,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        viewModelProvider.get() as T
}
