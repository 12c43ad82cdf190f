package app.files

/** Uri patterns used when sharing files. */
object UriPatterns {

    /** Content uris can be handed to other apps as they are; file paths go through the FileProvider. */
    @JvmStatic
    fun sharableUriPattern(): String = "^content://.+"
}
