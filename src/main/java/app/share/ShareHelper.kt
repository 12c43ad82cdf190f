/*
 * Builds Android share intents for text, images, PDFs and screenshots and opens the system
 * chooser. Files in app storage become content Uris through FileProvider, while Uris matching
 * UriPatterns.sharableUriPattern pass through unchanged. Single items use a ShareCompat builder,
 * and several PDFs use a hand-built ACTION_SEND_MULTIPLE intent. shareView renders a view to a PNG
 * under SHARED_DIR and shares that file. ShareUtils shares a store link to the app as plain text.
 */
package app.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import app.files.UriPatterns
import java.io.File

object ShareHelper {

    private fun toSharableUri(context: Context, uri: Uri): Uri {
        // Only the Uri's path is used, so a file Uri like the one shareView builds maps back to
        // its File; a Uri without a path throws NullPointerException.
        val path = uri.path ?: throw NullPointerException()
        val file = File(path)
        return getUriForInternalFile(context, file)
    }

    private fun getUriForInternalFile(context: Context, file: File): Uri {
        // FileProvider gives Uris only for files under the paths configured for this authority;
        // any other file makes it throw.
        return FileProvider.getUriForFile(context, "com.example.tripapp.files", file)
    }

    private fun createShareBuilder(activity: Activity, text: CharSequence?): ShareCompat.IntentBuilder {
        return ShareCompat.IntentBuilder.from(activity).apply {
            // TextUtils.isEmpty treats null and an empty string alike, so neither sets a text
            // extra.
            if (!TextUtils.isEmpty(text)) {
                this.setText(text)
            }
        }
    }

    fun shareImage(activity: Activity, sharingText: CharSequence?, internalUri: Uri) {
        createShareBuilder(activity, sharingText).apply {
            this.setType("image/*")
            this.setStream(toSharableUri(activity, internalUri))
            this.startChooser()
        }
    }

    fun shareFiles(activity: Activity, text: CharSequence?, internalUris: ArrayList<Uri>) {
        // At least one Uri is expected, since an empty list reaches internalUris[0] and throws;
        // more than one switches to the multiple-send intent.
        if (internalUris.size > 1) {
            shareMultiplePdfs(activity, text, internalUris)
        } else {
            sharePdf(activity, text, internalUris[0])
        }
    }

    private fun shareMultiplePdfs(activity: Activity, text: CharSequence?, uris: ArrayList<Uri>) {
        Intent().also {
            it.action = Intent.ACTION_SEND_MULTIPLE
            it.type = "application/pdf"
            // EXTRA_TEXT is put even when text is null or empty, unlike the builder-based shares.
            it.putExtra(Intent.EXTRA_TEXT, text)
            val items = ArrayList<Uri>()
            for (uri in uris) {
                // Uris matching the pattern are shared as they are, others are exposed through the FileProvider
                if (uri.toString().matches(UriPatterns.sharableUriPattern().toRegex())) {
                    items.add(uri)
                } else {
                    items.add(toSharableUri(activity, uri))
                }
            }
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, items)
            activity.startActivity(Intent.createChooser(it, null))
        }
    }

    fun sharePdf(activity: Activity, text: CharSequence?, uri: Uri) {
        createShareBuilder(activity, text).apply {
            this.setType("application/pdf")
            this.setStream(
                    when (uri.toString().matches(UriPatterns.sharableUriPattern().toRegex())) {
                        true -> uri
                        else -> toSharableUri(activity, uri)
                    }
            )
            this.startChooser()
        }
    }

    fun shareText(activity: Activity, text: CharSequence?) {
        createShareBuilder(activity, text).apply {
            this.setType("text/plain")
            this.startChooser()
        }
    }

    /** Shares a picture of the current screen with [text]. */
    fun share(activity: Activity, text: CharSequence?) {
        shareView(activity, activity.window.decorView.rootView, text)
    }

    fun shareScreen(activity: Activity, subject: CharSequence?) = share(activity, subject)

    /** Shares a picture of [view] with [text]; a view not laid out yet is shared as text only. */
    fun shareView(activity: Activity, view: View, text: CharSequence?) {
        // Bitmap.createBitmap throws on a zero width or height, hence the early exit.
        if (view.width <= 0 || view.height <= 0) {
            shareText(activity, text)
            return
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File(activity.filesDir, SHARED_DIR).apply { mkdirs() }
        // The same file name is used on every call, so each new screenshot overwrites the previous
        // one.
        val file = File(dir, "screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The pixels are already in the file, so the bitmap memory is freed before the chooser
        // opens.
        bitmap.recycle()
        shareImage(activity, text, Uri.fromFile(file))
    }

    /** Folder under filesDir for pictures made to be shared (must be in the FileProvider paths). */
    const val SHARED_DIR = "shared"
}

/** Sharing the app itself (store link). */
object ShareUtils {

    fun shareApp(activity: Activity, screenName: String?) {
        // The store link is built from the running package name.
        val link = "https://play.google.com/store/apps/details?id=" + activity.packageName
        val text = activity.getString(com.appex.oliverstravels.R.string.share_app_text, link)
        ShareCompat.IntentBuilder(activity)
            .setType("text/plain")
            .setSubject(screenName)
            .setText(text)
            .startChooser()
    }
}
