package galsatia.pgs.com.galsatia.components.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The in-app browser's WebView: JavaScript, DOM storage and geolocation on (pages ask through the
 * chrome client), pinch zoom without the on-screen zoom buttons, pages fitted to the screen width.
 */
@SuppressLint("SetJavaScriptEnabled")
class CustomWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    init {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
        }
    }
}
