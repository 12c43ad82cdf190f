/*
 * Forwards a flag to the activity's setTracking, whether called as a function or through onToggle.
 */
package galsatia.pgs.com.galsatia.features.maps.view

class MapClickToggle(private val activity: MapActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onToggle(enabled)
    }

    fun onToggle(enabled: Boolean): Unit = activity.setTracking(enabled)
}
