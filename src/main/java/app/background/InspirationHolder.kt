package app.background

import galsatia.pgs.com.galsatia.model.inspirations.Inspiration

class InspirationHolder {
    var inspiration: Inspiration? = null

    /**
     * Empty when no inspiration is set, so callers never get null.
     */
    val referenceCode: String get() = inspiration?.referenceCode ?: ""
}
