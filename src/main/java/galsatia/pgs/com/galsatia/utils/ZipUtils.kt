package galsatia.pgs.com.galsatia.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/** Extracts zip archives (the POI icon bundle) into a directory. */
object ZipUtils {

    /**
     * Writes every entry of [zipFile] below [targetDirectory], creating sub-directories as needed.
     * An entry whose path would leave the target directory ("zip slip") aborts with IOException.
     */
    @Throws(IOException::class)
    fun unzip(zipFile: File, targetDirectory: File) {
        val root = targetDirectory.canonicalFile
        ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(root, entry.name).canonicalFile
                if (!target.path.startsWith(root.path + File.separator) && target != root) {
                    throw IOException("Zip entry outside of target directory: ${entry.name}")
                }
                if (entry.isDirectory) {
                    if (!target.isDirectory && !target.mkdirs()) throw IOException("Cannot create $target")
                } else {
                    val parent = target.parentFile
                    if (parent != null && !parent.isDirectory && !parent.mkdirs()) throw IOException("Cannot create $parent")
                    FileOutputStream(target).use { out -> zip.copyTo(out) }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }
}
