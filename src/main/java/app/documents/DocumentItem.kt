package app.documents

/**
 * An attachment button of a directory entry, voucher or daily activity (built from a stored
 * Button in ItemSync): a downloaded file (filePath), a web page (webpageUrl), or both.
 */
data class DocumentItem(
        val id: Long,
        val label: String,
        val segue: String,
        val iconPath: String,
        val lastUpdate: Long,
        val filePath: String?,
        val webpageUrl: String?,
        val ownerId: Long
) {
    val title: String get() = label
    /** What the button opens: the file name, else the web address. */
    val subtitle: String? get() = filePath?.substringAfterLast('/') ?: webpageUrl
    /** The local file, null until downloaded. */
    val path: String? get() = filePath
    val localPath: String? get() = filePath
    val url: String? get() = webpageUrl
    /** Opened when there is no web page: the local file. */
    val fallbackUrl: String? get() = filePath
}
