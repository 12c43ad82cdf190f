/*
 * Hands back the activity's ViewModelStore on each call, as a no-argument function value.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
