package app.booking

import app.entity.DbUserData

/**
 * The guest's own stay data for an itinerary (what the login forms collect): name, e-mail and the
 * stay dates in epoch millis (null while the stay has no dates). passcodeRequested: the guest asked
 * the operator for a passcode; passcodeSent: the passcode came with the booking (auto-login), so
 * none has to be entered.
 */
data class Booking(
        val name: String?,
        val email: String?,
        val startMillis: Long?,
        val endMillis: Long?,
        val passcodeRequested: Boolean,
        val passcodeSent: Boolean
) {
    val startDate: Long? get() = startMillis
    val endDate: Long? get() = endMillis
    val primaryMandatoryField: String? get() = name
    val secondaryMandatoryField: String? get() = email
}

fun DbUserData?.toBooking(): Booking? = this?.let {
    Booking(it.name, it.email, it.startTimestamp, it.endTimestamp, it.passcodeRequested, it.autoLogin)
}
