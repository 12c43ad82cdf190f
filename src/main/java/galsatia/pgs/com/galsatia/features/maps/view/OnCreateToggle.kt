package galsatia.pgs.com.galsatia.features.maps.view

/** Passes the received flag on to the map activity's tracking setter. */
class OnCreateToggle(
    private val activity: MapActivity
) : (Boolean) -> Unit {
    /**
     * Lets this toggle be used wherever a (Boolean) -> Unit is expected.
     */
    override fun invoke(enabled: Boolean) {
        onToggle(enabled)
    }

    fun onToggle(enabled: Boolean) = activity.setTracking(enabled)
}
