package injection

sealed class LoginState {
    /**
     * The property is open so each data class can redeclare exception as its own field.
     */
    sealed class Failure(open val exception: Throwable) : LoginState() {
        data class Other(
            override val exception: Throwable,
            val referenceCode: String?
        ) : Failure(exception)

        /**
         * Unlike Other, the reference code can never be null here.
         */
        data class UnsuccessfulLogin(
            override val exception: Throwable,
            val referenceCode: String
        ) : Failure(exception)
    }

    /**
     * The objects are singletons compared by identity; the data classes compare by field values.
     */
    sealed class Destination : LoginState() {

        object Idle : Destination()
        object Loading : Destination()
        object Dismissed : Destination()
        object Cancelled : Destination()
        object Opened : Destination()
        object Closed : Destination()

        data class Itinerary(
            val itineraryId: Long,
            val newlyLogged: Boolean
        ) : Destination()

        data class Inspiration(
            val referenceCode: String,
            val newlyLogged: Boolean
        ) : Destination()

        data class EndSettingsFlow(
            val itineraryId: Long,
            val passcodeRequested: Boolean
        ) : Destination()
    }
}
