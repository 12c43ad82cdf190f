package app.itinerary3

import android.content.Context
import android.graphics.Typeface
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Tiny in memory cache of Typefaces.
 * Typefaces are loaded from the '/fonts' folder in asset.
 */
object FontCache {
    private val typefaceCache = HashMap<String, Typeface?>()

    /**
     * Attempts to load [fontFileName] from /fonts file in assets.
     * Only loads file if already present in the /fonts folder.
     */
    fun loadFont(context: Context, fontFileName: String) : Typeface? {
        var result : Typeface? = null
        // Blank names return null without touching the cache or assets.
        if(fontFileName.isNotBlank()) {
            result = typefaceCache.get(fontFileName)
            if (result == null) {
                // Try loading it from asset
                val fontFiles = context.assets.list("fonts/")
                if (fontFiles != null && fontFiles.contains(fontFileName)) {
                    // On an exception the error is logged and result stays null.
                    try {
                        result = Typeface.createFromAsset(context.assets,"fonts/${fontFileName}")
                    } catch (ex: Exception) {
                        LogUtils.logThrowable(ex)
                    }

                    // Save the results whether success or failure
                    typefaceCache[fontFileName] = result
                }
            }
        }
        return result
    }
}
