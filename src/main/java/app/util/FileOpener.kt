package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import galsatia.pgs.com.galsatia.components.webview.WebViewActivity
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.io.File

/**
 * Opens documents and links: web pages in the in-app browser, other schemes (mailto:, tel:, geo:
 * …) through the system, local PDFs in the PDF viewer and other local files through ACTION_VIEW
 * via the FileProvider.
 */
object FileOpener {

    /** Must match the FileProvider declared in the manifest (same as app.share.ShareHelper). */
    const val FILE_PROVIDER_AUTHORITY = "com.example.tripapp.files"

    /** Opens [target] (web url, content/file uri or local path); [extra] is a title or a fallback url. */
    @JvmStatic
    @JvmOverloads
    fun open(context: Context, target: String?, extra: String? = null) {
        when {
            isWebUrl(target) -> openUrl(context, target!!, extra)
            isLocalFile(target) -> openLocalFile(context, target!!, extra)
            isWebUrl(extra) -> openUrl(context, extra!!, null)
            !target.isNullOrBlank() && Uri.parse(target).scheme != null -> viewUri(context, Uri.parse(target), null)
            else -> LogUtils.logWarningGeneral("FileOpener: nothing to open for '$target'")
        }
    }

    /** Opens the downloaded file at [path] if it exists, else the url among the arguments. */
    @JvmStatic
    fun openFile(context: Context, path: String?, url: String?) {
        when {
            isLocalFile(path) -> openLocalFile(context, path!!, null)
            isWebUrl(path) -> openUrl(context, path!!, null)
            isWebUrl(url) -> openUrl(context, url!!, null)
            isLocalFile(url) -> openLocalFile(context, url!!, null)
            else -> LogUtils.logWarningGeneral("FileOpener: no file at '$path' and no url")
        }
    }

    @JvmStatic
    fun openDocument(context: Context, path: String?, url: String?) = openFile(context, path, url)

    /** Opens a web page in the in-app browser; links of other schemes go to the system. */
    @JvmStatic
    @JvmOverloads
    fun openUrl(context: Context, url: String?, title: String? = null) {
        if (url.isNullOrBlank()) return
        if (isWebUrl(url)) {
            WebViewActivity.startActivity(context, url, title ?: "")
        } else {
            viewUri(context, Uri.parse(url), null)
        }
    }

    @JvmStatic
    fun openWebpage(context: Context, url: String?, title: String?) = openUrl(context, url, title)

    private fun openLocalFile(context: Context, target: String, title: String?) {
        val uri = Uri.parse(target)
        val path = if (uri.scheme == "file") uri.path ?: target else target
        val file = File(path)
        val mime = mimeTypeOf(file.name)
        if (mime == "application/pdf" && uri.scheme != "content") {
            MainPdfActivity.start(context, title ?: file.name, file.name, file.path)
            return
        }
        val contentUri = if (uri.scheme == "content") uri
        else FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
        viewUri(context, contentUri, mime)
    }

    private fun viewUri(context: Context, uri: Uri, mime: String?) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            if (mime != null) setDataAndType(uri, mime) else data = uri
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.logThrowable(e)
        }
    }

    private fun mimeTypeOf(name: String): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())

    private fun isWebUrl(value: String?): Boolean =
        value != null && (value.startsWith("http://", true) || value.startsWith("https://", true))

    private fun isLocalFile(value: String?): Boolean {
        if (value.isNullOrBlank()) return false
        val uri = Uri.parse(value)
        return when (uri.scheme) {
            "content" -> true
            "file" -> uri.path?.let { File(it).exists() } ?: false
            null -> File(value).exists()
            else -> false
        }
    }
}

/** Top-level form of [FileOpener.openFile]. */
fun openFile(context: Context, path: String?, url: String?) = FileOpener.openFile(context, path, url)

/** Top-level form of [FileOpener.openUrl]. */
fun openUrl(context: Context, url: String?, title: String? = null) = FileOpener.openUrl(context, url, title)
