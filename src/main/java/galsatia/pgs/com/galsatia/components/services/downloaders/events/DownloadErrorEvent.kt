package galsatia.pgs.com.galsatia.components.services.downloaders.events

/**
 * Carries the failure kind, the download type and a message that may be null.
 */
class DownloadErrorEvent
/**
 * Creates a download error event.
 * @param errorType The error that has occurred.
 * @param downloadType The type of download that has just finished.
 */
constructor(
        /**
         * The error that has occurred during the download process.
         */
        val errorType: ErrorType,
        /**
         * The type of download that has just finished.
         */
        val downloadType: String,
        /**
         * The error message.
         */
        val message: String?
) {

    /**
     * An enumeration that represents the possible types of failure during the download task.
     */
    enum class ErrorType {
        /**
         * Consumers branch on these values, so renaming one changes their behaviour.
         */
        GENERAL,
        NETWORK,
        OUT_OF_MEMORY
    }
}
