/*
 * Holds one shared Inspiration in memory and reads its reference code, empty when unset.
 */
package app.background

import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InspirationHolder @Inject constructor() {
    var inspiration: Inspiration? = null

    val referenceCode: String get() = inspiration?.referenceCode ?: ""
}
