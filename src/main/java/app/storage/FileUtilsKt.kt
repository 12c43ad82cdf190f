/*
 * Holds file helpers for the app. The camera flow runs in three steps: createCameraIntent checks
 * the permission and creates the target file, the file's path is reported to the caller, then
 * startCameraIntent attaches a FileProvider Uri for that file and launches the capture.
 * saveBitmapToFile decodes a content Uri with Glide and writes it as a PNG into internal storage.
 * The remaining functions copy and delete files and take a file name from a download URL. The
 * extension and object forms only delegate to the top-level functions.
 */
package app.storage

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.itinerary4.DateFormats
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLDecoder
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Returns null without launching when createCameraIntent gives nothing. onFileCreated runs before
 * the launch, so the caller already holds the path when the capture result arrives.
 */
fun startCameraCapture(
    activity: Activity, resultLauncher: ActivityResultLauncher<Intent>,
    defaultFragment: Fragment? = null, onFileCreated: (String) -> Unit
): Unit? =
    createCameraIntent(activity, defaultFragment)?.let { (file, intent) ->
        onFileCreated(file.absolutePath)
        startCameraIntent(activity, resultLauncher, defaultFragment, file, intent)
    }

fun startCameraIntent(
    activity: Activity,
    resultLauncher: ActivityResultLauncher<Intent>,
    defaultFragment: Fragment?,
    file: File,
    intent: Intent
) {
    // getUriForFile throws if the file is not under a path configured for this authority.
    val imageUri: Uri =
        FileProvider.getUriForFile(activity, "com.example.tripapp.files", file)
    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
    activity.grantUriPermission(
        "com.example.android.fileprovider", imageUri,
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    )
    defaultFragment?.let {
        resultLauncher.launch(intent)
    } ?: resultLauncher.launch(intent)
}

/**
 * If the camera permission is missing, this requests it under code 9122 and returns null. The caller
 * has to start the capture again after the permission result.
 */
fun createCameraIntent(activity: Activity, defaultFragment: Fragment?): Pair<File, Intent>? {
    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
    ) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.CAMERA),
            9122
        )
        return null
    }

    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // resolveActivity returns null when no installed activity handles image capture; this case is
    // logged and no file is created.
    if (activity.packageManager.resolveActivity(intent, 0) == null) {
        LogUtils.logThrowable(Exception("No camera app to handle intent"))
        return null
    }
    // When a fragment is given, its host activity supplies the external files directory.
    val localDefaultFragment = defaultFragment?.requireActivity() ?: activity
    val storageDir: File = File(
        localDefaultFragment.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
        activity.getString(R.string.app_name)
    ).apply {
        mkdirs()
    }
    val timestamp: String = DateFormats.fileTimestampFormat.print(System.currentTimeMillis())
    // createTempFile inserts a unique part between the prefix and ".jpg", so two captures with the
    // same timestamp still get different files.
    val file = File.createTempFile(
        "tripapp-journal-${timestamp}_",
        ".jpg",
        storageDir)
    return file to intent
}

@SuppressLint("CheckResult")
fun saveBitmapToFile(context: Context, contentUri: Uri, pDisplayMetrics: DisplayMetrics): String? {
    var bitmap: Bitmap? = null
    try {
        // The image is scaled to at most the screen size and skips both Glide caches. get() blocks
        // the calling thread until loading ends, so this function has to run off the main thread.
        val futureTarget = Glide.with(context).asBitmap()
            .load(contentUri)
            .apply(
                RequestOptions()
                    .override(pDisplayMetrics.widthPixels, pDisplayMetrics.heightPixels)
                    .skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
            )
            .submit()
        bitmap = futureTarget.get()
    } catch (exception: Exception) {
        // Any load failure, including interruption while waiting, gives null.
        return null
    }
    bitmap ?: return null

    var out: FileOutputStream? = null
    val savedPath = try {
        // Every call writes the same fixed file, so each new pick replaces the previous one.
        val path = "PICKER"
        val fileName = "picked.png"

        val dir = File(context.filesDir, path)
        ensureDirectory(dir)

        val file = File(dir, fileName)
        // An existing file is deleted and recreated, so the PNG is written into an empty file.
        if (!file.exists()) {
            file.createNewFile()
        } else {
            file.delete()
            file.createNewFile()
        }

        out = FileOutputStream(file)
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        LogUtils.logDebug(MapFilePaths::class.java, "file saved " + file.absolutePath)
        file.absolutePath
    } catch (e: IOException) {
        LogUtils.logThrowable(e)
        return null
    } finally {
        // The stream is closed on both success and failure; a failure to close is only logged and
        // does not change the returned path.
        try {
            out?.close()
        } catch (e: IOException) {
            LogUtils.logThrowable(e)
        }
    }
    return if (TextUtils.isEmpty(savedPath)) null else savedPath
}

fun ensureDirectory(path: File) {
    if (!path.exists()) {
        path.mkdirs()
    }
}

@Throws(IOException::class)
fun copyFile(src: File, dst: File) {
    // use closes both streams even when the transfer throws; transferTo is asked for the whole
    // source length, starting at offset 0.
    FileInputStream(src).use { inStream ->
        FileOutputStream(dst).use { outStream ->
            val inChannel = inStream.channel
            val outChannel = outStream.channel
            inChannel.transferTo(0, inChannel.size(), outChannel)
        }
    }
}

/**
 * Children are deleted before their directory because File.delete fails on a non-empty directory.
 * listFiles returns null for a plain file, which ends the recursion.
 */
fun deleteRecursively(fileOrDirectory: File) {
    val children = fileOrDirectory.listFiles()
    if (children != null) {
        for (child in children) {
            deleteRecursively(child)
        }
    }
    fileOrDirectory.delete()
}

fun listFilesOrEmpty(path: String): Array<File> {
    // listFiles gives null when the path is missing or is not a directory, and that becomes an
    // empty array.
    return File(path).listFiles() ?: emptyArray()
}

fun closeQuietly(closeable: OutputStream?) {
    try {
        closeable?.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

/**
 * Example: "files/a%20b/photo.jpg?x=1" decodes to "files/a b/photo.jpg?x=1", the query is then cut
 * off, and the text after the last slash, "photo.jpg", is returned. Null or empty input comes back
 * unchanged.
 */
fun extractFileName(downloadUrl: String?): String? {
    var downloadUrl = downloadUrl
    if (downloadUrl.isNullOrEmpty()) return downloadUrl
    // URLDecoder also turns '+' into a space.
    downloadUrl = URLDecoder.decode(downloadUrl, "UTF-8")
    // If there is a query string strip it
    downloadUrl = stripQuery(downloadUrl)
    return downloadUrl?.substring(downloadUrl.lastIndexOf("/") + 1)
}

fun stripQuery(download_url: String?): String? {
    var download_url = download_url
    if (download_url.isNullOrEmpty()) return download_url
    // Cutting at the last '?' keeps any earlier ones, so "a?b?c" becomes "a?b".
    if (download_url.contains("?")) {
        download_url = download_url.substring(
            0, download_url.lastIndexOf(
                "?"
            )
        )
    }
    return download_url
}

fun deleteFileIfExists(path: String?): Boolean {
    // Returns true only if the file existed and was deleted; null, empty or missing paths give
    // false.
    return if (path != null && !TextUtils.isEmpty(path)) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        } else false
    } else false
}

/** Extension forms used by callers. */
@JvmName("ensureDirectoryExt")
fun File.ensureDirectory() = ensureDirectory(this)

@JvmName("extractFileNameExt")
fun String?.extractFileName(): String? = extractFileName(this)

@JvmName("startCameraCaptureExt")
fun Activity.startCameraCapture(
    resultLauncher: ActivityResultLauncher<Intent>,
    defaultFragment: Fragment? = null, onFileCreated: (String) -> Unit
): Unit? = startCameraCapture(this, resultLauncher, defaultFragment, onFileCreated)

/** Object form of the file helpers (FileUtils.fileNameFromUrl / deleteFile). */
object FileUtils {
    @JvmStatic
    fun fileNameFromUrl(url: String?): String? = extractFileName(url)

    @JvmStatic
    fun deleteFile(path: String?): Boolean = deleteFileIfExists(path)
}
