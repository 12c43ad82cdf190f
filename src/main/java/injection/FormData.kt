/*
 * Holds form input; both dates may be null, and the other fields are required.
 */
package injection

import org.joda.time.DateTime

data class FormData(
    val name: String,
    val email: String,
    val startDate: DateTime?,
    val endDate: DateTime?,
    val operatorCode: String
)
