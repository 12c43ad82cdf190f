/*
 * Models login results as sealed hierarchies, so a when over them can be exhaustive. Failure
 * subtypes carry the error plus a reference code, and Destination holds stateless singletons and
 * navigation targets carrying an itinerary id or reference code.
 */
package injection

sealed class LoginState {
    /**
     * throwable is final, so a `when (failure.throwable)` smart-casts; each data class keeps its
     * own exception field.
     */
    sealed class Failure(val throwable: Throwable) : LoginState() {
        /**
         * Unlike UnsuccessfulLogin, the reference code here may be null.
         */
        data class Other(
            val exception: Throwable,
            val referenceCode: String?
        ) : Failure(exception)

        data class UnsuccessfulLogin(
            val exception: Throwable,
            val referenceCode: String
        ) : Failure(exception)
    }

    sealed class Destination : LoginState() {

        object Idle : Destination()
        object Loading : Destination()
        object Dismissed : Destination()
        object Cancelled : Destination()
        object Opened : Destination()
        object Closed : Destination()

        data class ItineraryLogin(
            val itineraryId: Long,
            val newlyLogged: Boolean
        ) : Destination()

        data class InspirationLogin(
            val referenceCode: String,
            val newlyLogged: Boolean
        ) : Destination()

        data class EndSettingsFlow(
            val itineraryId: Long,
            val passcodeRequested: Boolean
        ) : Destination()
    }
}
