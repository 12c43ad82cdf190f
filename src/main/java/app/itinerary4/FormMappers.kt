/*
 * Turns filled-in form data into a database row for an itinerary and into a network request.
 */
package app.itinerary4

import app.entity.DbUserData
import injection.FormData
import galsatia.pgs.com.galsatia.components.network.model.FormRequest

/**
 * Dates are stored as epoch millis, and absent dates stay null.
 */
fun FormData.toCreateRequest(itineraryId: Long, isPasscodeRequired: Boolean) =
    DbUserData(
        itineraryId = itineraryId,
        name = name,
        email = email,
        startDate = startDate?.millis,
        endDate = endDate?.millis,
        isPasscodeRequired = isPasscodeRequired
    )

/**
 * Dates are sent as dd-MM-yyyy text, with a two-digit day and month.
 */
fun FormData.toFormRequest() = FormRequest(
    name = name,
    email = email,
    startDate = startDate?.let { DateFormats.shortDateFormat.print(it) },
    endDate = endDate?.let { DateFormats.shortDateFormat.print(it) },
    operatorCode = operatorCode
)
