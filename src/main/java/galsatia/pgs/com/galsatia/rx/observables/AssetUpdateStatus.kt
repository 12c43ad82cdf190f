package galsatia.pgs.com.galsatia.rx.observables

/**
 * Status that indicates what of an asset needs to be updated
 */
enum class AssetUpdateStatus {
    NO_CHANGES,
    UPDATE_MODEL,
    UPDATE_ASSETS_FILES,
    /**
     * Both the model and the files changed. The two values above cover one part each.
     */
    UPDATE_MODEL_AND_ASSETS_FILES
}
