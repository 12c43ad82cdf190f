/*
 * Destinations opened outside item screens: a web page or a PDF.
 */
package app.itinerary2

sealed class ExternalTarget : OpenTarget() {
    data class WebPage(val title: String, val url: String) : ExternalTarget()
    data class Pdf(val title: String, val path: String?) : ExternalTarget()
}
